/*
 * Provides the shared flow behind the system-account message lists: a ListView backed by one
 * `items` list, the account's unread count cleared on entry, messages loaded through the
 * subclass's `loadMsgs`, and a top-right action that clears them after confirmation. Subclasses
 * pass the title and account uid to the constructor and implement `createAdapter`, `loadMsgs` and
 * `cleanMsgs`. `bindData` refills `items` in place, so the adapter built in `initViews` keeps
 * showing the same list object.
 */
package com.qk.qingka.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.ToastUtils;

/**
 * 系统账号消息列表（打招呼、我的钱袋、消息中心、我的电台、铁杆粉丝、黑卡先生、足球宝贝）的共同部分：
 * 列表、进入即已读、从库里读、清空。子类给出标题、账号、适配器和所读/所清的表。
 */
public abstract class SystemMsgActivity<T> extends MyActivity {

    private final String title;
    private final long accountUid;
    protected ListView listView;
    /**
     * Created in `initViews`. Both `bindData` and the clear handler call `notifyDataSetChanged` on
     * it, so both assume `initViews` has already run.
     */
    private BaseListAdapter adapter;
    /** 交给适配器的那一个列表：每次读库后换成新内容，清空时清掉 */
    protected final List<T> items = new ArrayList<T>();

    protected SystemMsgActivity(String title, long accountUid) {
        this.title = title;
        this.accountUid = accountUid;
    }

    /** 新建本列表的适配器，显示 items */
    protected abstract BaseListAdapter createAdapter(List<T> items);

    /** 从库里读消息 */
    protected abstract List<T> loadMsgs();

    /** 清空库里的消息 */
    protected abstract void cleanMsgs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_system_msg);
    }

    @Override
    protected void initViews() {
        showTitle(title, "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        // The adapter gets the very list that `bindData` and the clear handler modify, so
        // `notifyDataSetChanged` is enough and no new adapter has to be set.
        adapter = createAdapter(items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(accountUid);
    }

    @Override
    protected Object loadInBackground() {
        return loadMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items.clear();
        // The unchecked cast holds only when `data` is the `List<T>` returned by `loadMsgs`; a
        // null here makes `addAll` throw.
        items.addAll((List<T>) data);
        adapter.notifyDataSetChanged();
        // An empty result shows the no-messages state instead of an empty list. Otherwise the
        // loading view is closed.
        if (items.size() == 0) {
            showError(null, 0, "还没有消息");
        } else {
            closeLoading(null);
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // With nothing to clear, no confirmation dialog is shown.
        if (items.size() == 0) {
            return;
        }
        new PromptDialog(this, true, null, "清空全部消息吗？", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears storage first, then empties the in-memory list and shows the empty state
                // directly, without reloading from storage.
                cleanMsgs();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}
