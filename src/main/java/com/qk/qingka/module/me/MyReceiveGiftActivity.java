package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.gift.GiftShopActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.AppNavigator;
import unnamed.GiftMessage;
import unnamed.OnValueChangedListener;
import unnamed.RecordGiftAdapter;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 我收到的礼物。先显示缓存，再从服务端刷新；行内按钮回赠礼物，点整行打开送礼人资料。
 */
public class MyReceiveGiftActivity extends MyActivity implements OnValueChangedListener {
    private ShowManager dataManager = ShowManager.getInstance();
    private XListView listView;
    private RecordGiftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_my_receive_gift);
    }

    @Override
    protected void initViews() {
        showTitleOnly("我的礼物");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new RecordGiftAdapter(activity, this);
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
                        final boolean more = dataManager.loadMoreCourses();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // loadMoreCourses is false for an empty page as well as a failure.
                                if (more) {
                                    adapter.setGifts(dataManager.dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show("无更多内容");
                                    listView.setPullLoadEnable(false);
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
        if (dataManager.loadCachedCourses() && dataManager.dataList.size() > 0) {
            adapter.setGifts(dataManager.dataList);
            adapter.notifyDataSetChanged();
        }
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return dataManager.loadCourses() ? dataManager.dataList : null;
    }

    @Override
    protected void bindData(Object data) {
        if (dataManager.dataList.size() == 0) {
            showError(null, 0, "还没有收到礼物");
            return;
        }
        closeLoading(null);
        adapter.setGifts(dataManager.dataList);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }

    @Override
    protected void onCleanup() {
        dataManager.dataList = null;
    }

    /**
     * value 1: 回赠按钮；value 2: 整行
     */
    @Override
    public void onValueChanged(int position, int value) {
        GiftMessage gift = dataManager.dataList.get(position);
        if (value == 1) {
            startActivity(new Intent(activity, GiftShopActivity.class).putExtra("uid", gift.uid).putExtra("name", gift.name)
                    .putExtra("head", gift.headUrl).putExtra("sex", gift.gender));
        } else if (value == 2) {
            AppNavigator.openProfileWithName(activity, gift.uid, gift.name);
        }
    }
}
