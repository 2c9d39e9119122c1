package com.qk.qingka.module.me;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.Visitor;
import unnamed.VisitorAdapter;

/**
 * 最近访客。非会员（memType 2、3 才是会员）看到的访客是模糊的，点开会提示开通会员。
 */
public class VisitorActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private XListView listView;
    private VisitorAdapter adapter;
    private List<Visitor> visitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_visitor);
    }

    @Override
    protected void initViews() {
        showTitleOnly("最近访客");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new VisitorAdapter(activity);
        // memberTypes: 0 非会员, 1 过期会员, 2 普通会员, 3 年费会员
        adapter.setBlurred(UserSession.getProfile().memType < 2);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final List<Visitor> more = dataManager.loadMoreItems(visitors);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The same list back means an empty page; null means a failure.
                                if (more == visitors) {
                                    ToastUtils.show("无更多内容");
                                    listView.setPullLoadEnable(false);
                                } else if (more != null) {
                                    visitors = more;
                                    adapter.setVisitors(visitors);
                                    adapter.notifyDataSetChanged();
                                }
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return dataManager.fetchVisitors();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        visitors = (List<Visitor>) data;
        if (visitors.size() == 0) {
            showError(null, 0, "还没有人看过你的资料");
            return;
        }
        closeLoading(null);
        adapter.setVisitors(visitors);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }
}
