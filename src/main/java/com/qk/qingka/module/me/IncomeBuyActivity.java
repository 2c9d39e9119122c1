package com.qk.qingka.module.me;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.IncomeBuyAdapter;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 铁杆粉丝购买记录（分页，按最后一条的时间往后取）。
 */
public class IncomeBuyActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private XListView listView;
    private IncomeBuyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_income_buy);
    }

    @Override
    protected void initViews() {
        showTitleOnly("铁粉记录");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new IncomeBuyAdapter(activity);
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
                        final int count = dataManager.purchases.size();
                        final boolean ok = dataManager.loadPayRecords(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    if (count == dataManager.purchases.size()) {
                                        ToastUtils.show("无更多内容");
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        adapter.setItems(dataManager.purchases);
                                        adapter.notifyDataSetChanged();
                                    }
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
        return dataManager.loadPayRecords(false) ? dataManager.purchases : null;
    }

    @Override
    protected void bindData(Object data) {
        if (dataManager.purchases.size() == 0) {
            showError(null, 0, "还没有铁粉购买记录");
            return;
        }
        closeLoading(null);
        adapter.setItems(dataManager.purchases);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }
}
