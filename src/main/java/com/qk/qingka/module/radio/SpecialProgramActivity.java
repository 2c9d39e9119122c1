package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.ProgramInfo;
import unnamed.RadioHomeManager;
import unnamed.RadioProgramAdapter;

/**
 * 专辑里的节目。extras: "id" 专辑, "title" 专辑名, "uid"/"name"/"head"/"fans_name" 电台主人。
 */
public class SpecialProgramActivity extends MyActivity {
    private RadioHomeManager model = RadioHomeManager.getInstance();
    private long id;
    private String title;
    private long uid;
    private String name;
    private String head;
    private String fansName;
    private ListView listView;
    private RadioProgramAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_special_program);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        id = intent.getLongExtra("id", 0);
        title = intent.getStringExtra("title");
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        fansName = intent.getStringExtra("fans_name");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly(TextUtils.isEmpty(title) ? "专辑" : title);
        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new RadioProgramAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return model.getLiveProgramList(uid, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<ProgramInfo> programs = (List<ProgramInfo>) data;
        if (programs.size() == 0) {
            showError(null, 0, "专辑里还没有节目");
            return;
        }
        closeLoading(null);
        adapter.setPrograms(uid, name, head, fansName, programs);
        adapter.notifyDataSetChanged();
    }
}
