/*
 * Lists every album of one radio owner, using the base class for the extras, the loading and the
 * empty tip 还没有专辑.
 */
package com.qk.qingka.module.radio;

import android.widget.BaseAdapter;

import java.util.List;

import unnamed.SpecialItem;
import unnamed.SpecialListAdapter;

/**
 * 电台的全部专辑。extras: "uid", "name", "head", "fans_name" 是电台主人，行点击后原样带给
 * SpecialProgramActivity。
 */
public class SpecialActivity extends RadioOwnerListActivity<SpecialItem> {
    private SpecialListAdapter adapter;

    public SpecialActivity() {
        super("还没有专辑");
    }

    @Override
    protected String getPageTitle() {
        return "专辑";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is kept in a typed field so setAdapterItems can pass the owner details along
        // with the items.
        adapter = new SpecialListAdapter(activity);
        return adapter;
    }

    /**
     * id 0 asks for every special of the owner uid.
     */
    @Override
    protected Object loadInBackground() {
        return model.getSpecialItems(0, uid);
    }

    @Override
    protected void setAdapterItems(List<SpecialItem> items) {
        adapter.setData(uid, name, head, fansName, items);
    }
}
