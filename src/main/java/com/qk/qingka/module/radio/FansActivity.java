package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.AppNavigator;
import unnamed.FanItem;
import unnamed.FansListAdapter;
import unnamed.FansPage;
import unnamed.OnValueChangedListener;
import unnamed.RadioHomeManager;
import unnamed.RelationRepository;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 电台粉丝列表。extra "uid" 是电台主人。行内按钮关注/取消关注，点整行打开资料页。
 */
public class FansActivity extends MyActivity implements OnValueChangedListener {
    private RadioHomeManager model = RadioHomeManager.getInstance();
    private long uid;
    private FansPage fansPage;
    private XListView listView;
    private FansListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_fans_list);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("粉丝");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new FansListAdapter(activity, this);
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
                        final boolean added = model.loadFans(fansPage);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (added) {
                                    adapter.setItems(fansPage.fans);
                                    adapter.notifyDataSetChanged();
                                } else if (fansPage.hasMore) {
                                    // loadFans marks the end with hasMore after an empty page.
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
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return model.getFanList(uid);
    }

    @Override
    protected void bindData(Object data) {
        fansPage = (FansPage) data;
        if (fansPage.fans.size() == 0) {
            showError(null, 0, "还没有粉丝");
            return;
        }
        closeLoading(null);
        adapter.setItems(fansPage.fans);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(!fansPage.hasMore);
    }

    /**
     * value 1: 关注按钮；value 2: 整行
     */
    @Override
    public void onValueChanged(int position, int value) {
        final FanItem item = fansPage.fans.get(position);
        if (value == 1) {
            AppNavigator.setFollow(activity, item.uid, item.followState <= 1, new Runnable() {
                @Override
                public void run() {
                    item.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                    adapter.notifyDataSetChanged();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    item.followState = 1;
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (value == 2) {
            AppNavigator.openProfileWithName(activity, item.uid, item.name);
        }
    }
}
