/*
 * Provides the loading flow shared by single-list screens. initViews sets the title and installs
 * the subclass's adapter, and initData loads the items once through TimedExecutor behind a loading
 * dialog. Subclasses supply the adapter, the load and the hand-off of the list to the adapter.
 */
package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.TimedExecutor;

/**
 * 直播里的一张列表（房管、我的预告、周榜）的共同部分：进页时读一次，读到就交给适配器。
 * 子类给出标题、适配器、列表的读取和把列表交给适配器。
 */
public abstract class LiveItemsActivity<T> extends MyActivity {

    private final String title;
    /**
     * Kept as a BaseAdapter only to call notifyDataSetChanged after setAdapterItems.
     */
    private BaseAdapter adapter;

    protected LiveItemsActivity(String title) {
        this.title = title;
    }

    /** 新建本列表的适配器 */
    protected abstract BaseAdapter createAdapter();

    /** 读列表（不在主线程），失败为 null */
    protected abstract List<T> loadItems();

    /** 把列表交给适配器 */
    protected abstract void setAdapterItems(List<T> items);

    @Override
    protected void initViews() {
        showTitleOnly(title);
        adapter = createAdapter();
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<T> list = loadItems();
                // The loading dialog is dismissed before the result reaches the UI, whether or not
                // the load succeeded.
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list means the load failed; the list then stays as created and no
                        // error is shown.
                        if (list != null) {
                            setAdapterItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_items);
    }
}
