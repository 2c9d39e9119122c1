package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.RadioHomeManager;
import unnamed.SpecialItem;
import unnamed.SpecialListAdapter;

/**
 * 电台的全部专辑。extras: "uid", "name", "head", "fans_name" 是电台主人，行点击后原样带给
 * SpecialProgramActivity。
 */
public class SpecialActivity extends MyActivity {
    private RadioHomeManager model = RadioHomeManager.getInstance();
    private long uid;
    private String name;
    private String head;
    private String fansName;
    private ListView listView;
    private SpecialListAdapter adapter;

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
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("专辑");
        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new SpecialListAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    /**
     * id 0 asks for every special of the owner uid.
     */
    @Override
    protected Object loadInBackground() {
        return model.getSpecialItems(0, uid);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<SpecialItem> items = (List<SpecialItem>) data;
        if (items.size() == 0) {
            showError(null, 0, "还没有专辑");
            return;
        }
        closeLoading(null);
        adapter.setData(uid, name, head, fansName, items);
        adapter.notifyDataSetChanged();
    }
}
