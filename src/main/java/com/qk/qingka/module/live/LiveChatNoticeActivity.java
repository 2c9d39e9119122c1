/*
 * Keeps a per-room list of notice texts in AppSettings and lets the anchor pick, edit, delete or
 * add them. The list read in initViews is the one given to NoticeAdapter and the one written back
 * after each change, so changes show after notifyDataSetChanged. The editing field links the
 * adapter's edit action to onClickSubmit, holding the row to overwrite or -1 to append.
 */
package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.NoticeAdapter;
import unnamed.OnValueChangedListener;
import unnamed.ToastUtils;

/**
 * The anchor's notice texts of room "uid" (AppSettings.getLiveChatNotice), listed by NoticeAdapter:
 * send gives the text back to the room as "content", edit puts it in the input, delete removes it.
 * The input adds a text, or saves the one being edited.
 */
public class LiveChatNoticeActivity extends MyActivity {

    private long roomId;
    private EditText contentEdit;
    private NoticeAdapter adapter;
    /**
     * Never null after initViews; shared with the adapter and saved whole after each change.
     */
    private List<String> notices;
    /** Row being edited, -1 when the input adds a new text */
    private int editing = -1;

    @Override
    protected boolean checkIntent(Intent intent) {
        // The room id comes from the "uid" extra and is 0 when missing; this method always returns
        // true.
        roomId = intent.getLongExtra("uid", 0L);
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("房间公告");
        contentEdit = (EditText) findViewById(R.id.et_content);
        notices = AppSettings.getLiveChatNotice(roomId);
        // When no saved list exists, a fresh empty one is used, so adding works on first use.
        if (notices == null) {
            notices = new ArrayList<>();
        }
        adapter = new NoticeAdapter(activity, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int position, int code) {
                // Codes from the adapter: 0 returns the text to the caller, 1 loads it into the
                // input, 2 deletes it; any other code does nothing.
                switch (code) {
                    case 0:
                        // The picked text goes back as the "content" result and the screen closes.
                        setResult(RESULT_OK, new Intent().putExtra("content", notices.get(position)));
                        finish();
                        break;
                    case 1:
                        editing = position;
                        contentEdit.setText(notices.get(position));
                        break;
                    case 2:
                        notices.remove(position);
                        // Reset after a delete because removal shifts later rows, so a kept index
                        // could point at another text or past the end.
                        editing = -1;
                        AppSettings.setLiveChatNotice(roomId, notices);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        adapter.setItems(notices);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    public void onClickSubmit(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入公告内容");
            return;
        }
        // For example, editing 2 overwrites row 2, while editing -1 appends to the end.
        if (editing >= 0) {
            notices.set(editing, content);
        } else {
            notices.add(content);
        }
        // Clearing editing and the input afterwards makes the next submit an add again.
        editing = -1;
        contentEdit.setText("");
        AppSettings.setLiveChatNotice(roomId, notices);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_chat_notice);
    }
}
