/*
 * Paged list of devoted-fan purchase records built on PagedListActivity. Its rows are
 * ShowManager.purchases. loadPayRecords(false) loads the first page and loadPayRecords(true) the
 * next one, and every adapter update gets that shared list.
 */
package com.qk.qingka.module.me;

import android.widget.BaseAdapter;

import com.qk.qingka.R;

import java.util.List;

import unnamed.IncomeBuyAdapter;
import unnamed.IncomeBuyItem;

/**
 * 铁杆粉丝购买记录（分页，按最后一条的时间往后取）。
 */
public class IncomeBuyActivity extends PagedListActivity<IncomeBuyItem> {
    private IncomeBuyAdapter adapter;

    public IncomeBuyActivity() {
        super(R.layout.activity_income_buy, "铁粉记录", "还没有铁粉购买记录");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new IncomeBuyAdapter(activity);
        return adapter;
    }

    @Override
    protected Object loadInBackground() {
        // Returns null when loading fails. On success the base bindData reads the rows through
        // getRows, not from this return value.
        return dataManager.loadPayRecords(false) ? dataManager.purchases : null;
    }

    @Override
    protected int loadNextPage() {
        // The size before the call decides the outcome. For example, 20 rows before and 20 after
        // gives PAGE_EMPTY, while 20 growing to 35 gives PAGE_ADDED.
        int count = dataManager.purchases.size();
        if (!dataManager.loadPayRecords(true)) {
            return PAGE_FAILED;
        }
        return count == dataManager.purchases.size() ? PAGE_EMPTY : PAGE_ADDED;
    }

    @Override
    protected List<IncomeBuyItem> getRows() {
        return dataManager.purchases;
    }

    @Override
    protected void setAdapterRows(List<IncomeBuyItem> rows) {
        adapter.setItems(rows);
    }
}
