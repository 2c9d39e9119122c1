/*
 * Lists the user's purchased content. initData calls loadAsync with an empty-state icon and
 * message. The list is fetched through ShowManager in loadInBackground and shown through a
 * BuyCourseAdapter in bindData.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.BuyCourseAdapter;
import unnamed.ShowManager;

public class BuyCourseActivity extends MyActivity {

    private ListView listView;
    private ShowManager user = ShowManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_buy_course);
    }

    @Override
    protected void initViews() {
        showTitleOnly("已购");

        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initData() {
        loadAsync(null, false, R.drawable.ic_buy_no
                , "还没有购买任何内容\n去发现页面找找感兴趣的内容吧");
    }

    @Override
    protected Object loadInBackground() {
        return user.fetchCourseList();
    }

    @Override
    protected void bindData(Object data) {
        // Assumes the fetched object is a List. A fresh adapter is created and set on every bind
        // instead of updating an existing one.
        List list = (List) data;
        BuyCourseAdapter adapter = new BuyCourseAdapter(activity);
        adapter.setItems(list);
        listView.setAdapter(adapter);
    }
}
