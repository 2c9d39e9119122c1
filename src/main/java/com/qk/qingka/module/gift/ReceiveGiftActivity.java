/*
 * Shows the props a user received as one text row each, loaded from giftManager.getPropList for
 * the "uid" extra. checkIntent returns checkValidId's result, and initData calls refresh(null).
 * bindData turns the list into a plain ArrayAdapter, or shows an error message when the list is
 * empty.
 */
package com.qk.qingka.module.gift;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GiftManager;
import unnamed.PropItem;

/**
 * 某位用户收到的礼物（名称和数量）。extra "uid"。
 */
public class ReceiveGiftActivity extends MyActivity {
    private GiftManager giftManager = GiftManager.getInstance();
    private long uid;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_receive_gift);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("收到的礼物");
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return giftManager.getPropList(uid);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<PropItem> items = (List<PropItem>) data;
        // An empty list shows the error view with its message and leaves the list without an
        // adapter; closeLoading is not reached on this path.
        if (items.size() == 0) {
            showError(null, 0, "还没有收到礼物");
            return;
        }
        closeLoading(null);
        List<String> rows = new ArrayList<String>();
        for (PropItem item : items) {
            // For example, name "Rose" with count 3 gives "Rose ×3".
            rows.add(item.name + " ×" + item.count);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
