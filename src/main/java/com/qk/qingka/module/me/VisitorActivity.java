/*
 * Lists recent visitors on top of PagedListActivity. loadInBackground fetches the first page and
 * bindData keeps it in visitors. loadNextPage asks dataManager for more and replaces visitors with
 * the longer list that comes back. The adapter blurs rows when the logged-in profile's memType is
 * below 2.
 */
package com.qk.qingka.module.me;

import android.widget.BaseAdapter;

import com.qk.qingka.R;

import java.util.List;

import unnamed.UserSession;
import unnamed.Visitor;
import unnamed.VisitorAdapter;

/**
 * 最近访客。非会员（memType 2、3 才是会员）看到的访客是模糊的，点开会提示开通会员。
 */
public class VisitorActivity extends PagedListActivity<Visitor> {
    private VisitorAdapter adapter;
    private List<Visitor> visitors;

    public VisitorActivity() {
        super(R.layout.activity_visitor, "最近访客", "还没有人看过你的资料");
    }

    @Override
    protected BaseAdapter createAdapter() {
        // memType is read when the adapter is made: 0 or 1 gives blurred rows, 2 or 3 clear ones.
        adapter = new VisitorAdapter(activity);
        // memberTypes: 0 非会员, 1 过期会员, 2 普通会员, 3 年费会员
        adapter.setBlurred(UserSession.getProfile().memType < 2);
        return adapter;
    }

    @Override
    protected Object loadInBackground() {
        return dataManager.fetchVisitors();
    }

    @Override
    protected int loadNextPage() {
        List<Visitor> more = dataManager.loadMoreItems(visitors);
        // The same list back means an empty page; null means a failure.
        if (more == visitors) {
            return PAGE_EMPTY;
        }
        if (more == null) {
            return PAGE_FAILED;
        }
        visitors = more;
        return PAGE_ADDED;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        // Stored before super.bindData, so getRows returns this page when the base class reads the
        // rows.
        visitors = (List<Visitor>) data;
        super.bindData(data);
    }

    @Override
    protected List<Visitor> getRows() {
        return visitors;
    }

    @Override
    protected void setAdapterRows(List<Visitor> rows) {
        adapter.setVisitors(rows);
    }
}
