/*
 * Shared base for a list that belongs to one radio owner. checkIntent reads the owner's uid, name,
 * head and fans name and validates the uid; initViews titles the page and attaches the subclass's
 * adapter; refresh(null) runs the subclass's loadInBackground. bindData then shows the empty tip
 * for an empty list, or hands the items to setAdapterItems and redraws.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.RadioHomeManager;

/**
 * 电台主人的一张列表（全部专辑、专辑里的节目）的共同部分。extras: "uid", "name", "head",
 * "fans_name" 是电台主人。子类给出标题、适配器、读取（loadInBackground）和把列表交给适配器。
 */
public abstract class RadioOwnerListActivity<T> extends MyActivity {
    protected RadioHomeManager model = RadioHomeManager.getInstance();
    protected long uid;
    protected String name;
    protected String head;
    protected String fansName;
    private final String emptyTip;
    private BaseAdapter adapter;

    /**
     * The tip is fixed per subclass through its no-argument constructor.
     */
    protected RadioOwnerListActivity(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    /** 页面标题 */
    protected abstract String getPageTitle();

    /** 新建本列表的适配器 */
    protected abstract BaseAdapter createAdapter();

    /** 把读到的列表交给适配器 */
    protected abstract void setAdapterItems(List<T> items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_special_list);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        fansName = intent.getStringExtra("fans_name");
        // A missing uid reads as 0; the intent check's result is whatever checkValidId returns for
        // it.
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly(getPageTitle());
        // createAdapter must run before bindData, since setAdapterItems works on the adapter the
        // subclass stores here.
        adapter = createAdapter();
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<T> items = (List<T>) data;
        // An empty list shows emptyTip as an error and leaves the adapter as it was.
        if (items.size() == 0) {
            showError(null, 0, emptyTip);
            return;
        }
        closeLoading(null);
        setAdapterItems(items);
        adapter.notifyDataSetChanged();
    }
}
