/*
 * Lists received gifts on top of PagedListActivity. initData first shows cached rows from
 * loadCachedCourses when there are any, then runs the base refresh, whose loadInBackground calls
 * loadCourses. The rows live in ShowManager.dataList, which onCleanup sets to null. The adapter
 * reports taps through onValueChanged with a position into dataList: value 1 opens
 * GiftShopActivity for the sender and value 2 opens the sender's profile.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.qk.qingka.R;
import com.qk.qingka.module.gift.GiftShopActivity;

import java.util.List;

import unnamed.AppNavigator;
import unnamed.GiftMessage;
import unnamed.OnValueChangedListener;
import unnamed.RecordGiftAdapter;

/**
 * 我收到的礼物。先显示缓存，再从服务端刷新；行内按钮回赠礼物，点整行打开送礼人资料。
 */
public class MyReceiveGiftActivity extends PagedListActivity<GiftMessage> implements OnValueChangedListener {
    private RecordGiftAdapter adapter;

    public MyReceiveGiftActivity() {
        super(R.layout.activity_my_receive_gift, "我的礼物", "还没有收到礼物");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new RecordGiftAdapter(activity, this);
        return adapter;
    }

    @Override
    protected void initData() {
        // && stops after a failed cache load, so the size is read only when loading succeeded. An
        // empty cache shows nothing here and leaves it to the refresh.
        if (dataManager.loadCachedCourses() && dataManager.dataList.size() > 0) {
            showRows();
        }
        super.initData();
    }

    @Override
    protected Object loadInBackground() {
        return dataManager.loadCourses() ? dataManager.dataList : null;
    }

    @Override
    protected int loadNextPage() {
        // loadMoreCourses is false for an empty page as well as a failure.
        return dataManager.loadMoreCourses() ? PAGE_ADDED : PAGE_EMPTY;
    }

    @Override
    protected List<GiftMessage> getRows() {
        return dataManager.dataList;
    }

    @Override
    protected void setAdapterRows(List<GiftMessage> rows) {
        adapter.setGifts(rows);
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
        // position indexes the same dataList that was handed to the adapter through setGifts.
        GiftMessage gift = dataManager.dataList.get(position);
        if (value == 1) {
            // The uid, name, head and gender extras name the sender as the recipient in the gift
            // shop.
            startActivity(new Intent(activity, GiftShopActivity.class).putExtra("uid", gift.uid).putExtra("name", gift.name)
                    .putExtra("head", gift.headUrl).putExtra("sex", gift.gender));
        } else if (value == 2) {
            AppNavigator.openProfileWithName(activity, gift.uid, gift.name);
        }
    }
}
