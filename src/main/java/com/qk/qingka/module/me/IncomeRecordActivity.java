package com.qk.qingka.module.me;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.IncomeRecordAdapter;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 提现记录（分页，按最后一条的时间往后取）。
 */
public class IncomeRecordActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private XListView listView;
    private IncomeRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_income_record);
    }

    @Override
    protected void initViews() {
        showTitleOnly("提现记录");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new IncomeRecordAdapter(activity);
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
                        final int count = dataManager.orderRecords.size();
                        final boolean ok = dataManager.loadOrderRecords(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    if (count == dataManager.orderRecords.size()) {
                                        ToastUtils.show("无更多内容");
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        adapter.setItems(dataManager.orderRecords);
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
        return dataManager.loadOrderRecords(false) ? dataManager.orderRecords : null;
    }

    @Override
    protected void bindData(Object data) {
        if (dataManager.orderRecords.size() == 0) {
            showError(null, 0, "还没有提现记录");
            return;
        }
        closeLoading(null);
        adapter.setItems(dataManager.orderRecords);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }
}
