/*
 * Shared base for list screens that grow only by pulling up to load more. initViews sets up the
 * XListView with refresh and load-more both off and installs the adapter from createAdapter.
 * initData calls refresh(null), and bindData shows either the empty tip or the rows and only then
 * turns load-more on. A load-more pull runs loadNextPage through TimedExecutor.executeTimed and
 * handles the result in a runnable posted to handler. showRows reads getRows each time and hands
 * the whole list to setAdapterRows.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 只能上拉加载更多的列表页（提现记录、铁粉记录、我的礼物、最近访客、电台粉丝）的共同部分。
 * 子类给出适配器、第一页（loadInBackground）与下一页的读取、目前的全部行和把行交给适配器。
 */
public abstract class PagedListActivity<T> extends MyActivity {
    /** loadNextPage 的结果：失败、没有更多、加了一页 */
    protected static final int PAGE_FAILED = -1;
    protected static final int PAGE_EMPTY = 0;
    protected static final int PAGE_ADDED = 1;

    protected ShowManager dataManager = ShowManager.getInstance();
    private final int layoutId;
    private final String title;
    private final String emptyTip;
    protected XListView listView;
    /**
     * Kept so showRows can call notifyDataSetChanged after subclasses swap the rows.
     */
    private BaseAdapter adapter;

    protected PagedListActivity(int layoutId, String title, String emptyTip) {
        this.layoutId = layoutId;
        this.title = title;
        this.emptyTip = emptyTip;
    }

    /** 新建本列表的适配器 */
    protected abstract BaseAdapter createAdapter();

    /** 读下一页（不在主线程），返回 PAGE_FAILED / PAGE_EMPTY / PAGE_ADDED */
    protected abstract int loadNextPage();

    /** 目前的全部行 */
    protected abstract List<T> getRows();

    /** 把行交给适配器 */
    protected abstract void setAdapterRows(List<T> rows);

    /** 第一页显示后是否打开上拉加载 */
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(layoutId);
    }

    @Override
    protected void initViews() {
        showTitleOnly(title);
        listView = (XListView) findViewById(R.id.xlistview);
        // Both stay off until bindData has rows, so load-more cannot start against an empty list.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final int result = loadNextPage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // PAGE_FAILED neither disables load-more nor redraws, so the user
                                // can pull again to retry.
                                if (result == PAGE_EMPTY) {
                                    ToastUtils.show("无更多内容");
                                    listView.setPullLoadEnable(false);
                                } else if (result == PAGE_ADDED) {
                                    showRows();
                                }
                                // Runs for all three results, so the footer never stays in its
                                // loading state.
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    /**
     * data is ignored; the rows are always taken from getRows.
     */
    @Override
    protected void bindData(Object data) {
        // With zero rows the empty tip is shown and load-more stays off.
        if (getRows().size() == 0) {
            showError(null, 0, emptyTip);
            return;
        }
        closeLoading(null);
        showRows();
        // Subclasses that override canLoadMore to return false keep this a single-page list.
        listView.setPullLoadEnable(canLoadMore());
    }

    /** 把目前的全部行交给适配器并刷新 */
    protected void showRows() {
        setAdapterRows(getRows());
        adapter.notifyDataSetChanged();
    }
}
