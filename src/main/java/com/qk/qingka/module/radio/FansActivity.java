/*
 * Shows a radio owner's fans as a paged list. loadInBackground gets the first FansPage for uid,
 * bindData keeps it in fansPage, and its fans list is what the base class shows. loadNextPage asks
 * RadioHomeManager.loadFans to extend that same page. FansListAdapter reports row actions to
 * onValueChanged. These either change the follow state through AppNavigator.setFollow, updating
 * the row on its callbacks, or open the fan's profile.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.qk.qingka.R;
import com.qk.qingka.module.me.PagedListActivity;

import java.util.List;

import unnamed.AppNavigator;
import unnamed.FanItem;
import unnamed.FansListAdapter;
import unnamed.FansPage;
import unnamed.OnValueChangedListener;
import unnamed.RadioHomeManager;
import unnamed.RelationRepository;

/**
 * 电台粉丝列表。extra "uid" 是电台主人。行内按钮关注/取消关注，点整行打开资料页。
 */
public class FansActivity extends PagedListActivity<FanItem> implements OnValueChangedListener {
    private RadioHomeManager model = RadioHomeManager.getInstance();
    private long uid;
    private FansPage fansPage;
    private FansListAdapter adapter;

    public FansActivity() {
        super(R.layout.activity_fans_list, "粉丝", "还没有粉丝");
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        return checkValidId(uid);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // this receives both the row button and whole-row taps from the adapter.
        adapter = new FansListAdapter(activity, this);
        return adapter;
    }

    @Override
    protected Object loadInBackground() {
        return model.getFanList(uid);
    }

    @Override
    protected void bindData(Object data) {
        // Stored before super.bindData, so getRows and loadNextPage see this page.
        fansPage = (FansPage) data;
        super.bindData(data);
    }

    @Override
    protected int loadNextPage() {
        if (model.loadFans(fansPage)) {
            return PAGE_ADDED;
        }
        // loadFans marks the end with hasMore after an empty page.
        return fansPage.hasMore ? PAGE_EMPTY : PAGE_FAILED;
    }

    @Override
    protected boolean canLoadMore() {
        return !fansPage.hasMore;
    }

    @Override
    protected List<FanItem> getRows() {
        return fansPage.fans;
    }

    @Override
    protected void setAdapterRows(List<FanItem> rows) {
        adapter.setItems(rows);
    }

    /**
     * value 1: 关注按钮；value 2: 整行
     */
    @Override
    public void onValueChanged(int position, int value) {
        // The row's item is captured, so the callbacks update that object in place before
        // redrawing.
        final FanItem item = fansPage.fans.get(position);
        if (value == 1) {
            // A followState of 1 or less asks to follow; anything higher asks to unfollow.
            AppNavigator.setFollow(activity, item.uid, item.followState <= 1, new Runnable() {
                @Override
                public void run() {
                    // 3 when RelationRepository reports a mutual follow, otherwise 2.
                    item.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                    adapter.notifyDataSetChanged();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The second callback marks the row as not followed.
                    item.followState = 1;
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (value == 2) {
            AppNavigator.openProfileWithName(activity, item.uid, item.name);
        }
    }
}
