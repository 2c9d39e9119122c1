package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ToastUtils;

/**
 * Lets the anchor write the notice of room "uid"; the text goes back to the room as "content".
 */
public class LiveChatNoticeActivity extends MyActivity {

    private EditText contentEdit;

    @Override
    protected void initViews() {
        showTitleOnly("房间公告");
        contentEdit = (EditText) findViewById(R.id.et_content);
    }

    public void onClickSubmit(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入公告内容");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("content", content));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_chat_notice);
    }
}
