/*
 * Lists the programs the user has listened to, read from ShowManager.getFilteredPrograms, and lets
 * the user erase them all. The list is re-read and a new adapter is built in every onResume, so
 * returning to the screen picks up new history. A null or empty result shows the empty-state
 * message instead. The clean button asks for confirmation before clearing.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.PromptDialog;
import unnamed.ChatDatabase;
import unnamed.HistoryAdapter;
import unnamed.ProgramInfo;
import unnamed.ShowManager;

public class HistoryActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private ListView listView;
    private List<ProgramInfo> records;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_public_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        records = dataManager.getFilteredPrograms();
        if (records == null || records.size() == 0) {
            showError(null, 0, "收听过的节目出现在这里");
        } else {
            adapter = new HistoryAdapter(activity);
            adapter.setItems(records);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initViews() {
        showTitle("历史", R.drawable.btn_clean);
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void onClickTopRight(View v) {
        // There is nothing to clear in two cases: no adapter means onResume never found records,
        // and an empty list means it was already cleared.
        if (adapter == null || records == null || records.size() <= 0) {
            return;
        }
        new PromptDialog(this, true, null, "确认删除所有收听历史？",
                "取消", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored records first, then the in-memory list the adapter shows, so
                // the visible list empties without a reload. The empty message then covers the
                // list.
                ChatDatabase.clearProgramRecords();
                records.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "收听过的节目出现在这里");
            }
        }, true).show();
    }
}
