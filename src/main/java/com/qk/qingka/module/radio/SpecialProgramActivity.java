/*
 * Lists the programs of one album, fetched with getLiveProgramList by owner uid and album id, on
 * top of the base owner-list page.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.List;

import unnamed.ProgramInfo;
import unnamed.RadioProgramAdapter;

/**
 * 专辑里的节目。extras: "id" 专辑, "title" 专辑名, "uid"/"name"/"head"/"fans_name" 电台主人。
 */
public class SpecialProgramActivity extends RadioOwnerListActivity<ProgramInfo> {
    private long id;
    private String title;
    private RadioProgramAdapter adapter;

    public SpecialProgramActivity() {
        super("专辑里还没有节目");
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // The album extras are read before the base check, which validates only the owner uid; a
        // missing album id reads as 0 and passes.
        id = intent.getLongExtra("id", 0);
        title = intent.getStringExtra("title");
        return super.checkIntent(intent);
    }

    @Override
    protected String getPageTitle() {
        // A null or empty album title falls back to 专辑.
        return TextUtils.isEmpty(title) ? "专辑" : title;
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new RadioProgramAdapter(activity);
        return adapter;
    }

    @Override
    protected Object loadInBackground() {
        return model.getLiveProgramList(uid, id);
    }

    @Override
    protected void setAdapterItems(List<ProgramInfo> items) {
        adapter.setPrograms(uid, name, head, fansName, items);
    }
}
