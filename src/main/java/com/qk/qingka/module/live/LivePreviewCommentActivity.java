/*
 * Shows one preview's anchor, title and comment count, lists its comments and lets the user post a
 * new one. load fetches the detail through TimedExecutor and, on the UI thread, redraws the
 * header. It then builds a fresh LiveCommentAdapter bound to the input, the count text, the empty
 * view and the detail itself. A sent comment and every adapter callback both call load again, so
 * each change rebuilds the screen from a new detail instead of patching the list.
 */
package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.LivePreviewDetail;
import unnamed.ImageUtils;
import unnamed.LiveCommentAdapter;
import unnamed.LiveRoomManager;
import unnamed.OnValueChangedListener;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * A live preview ("id") with its anchor and comments (LiveRoomManager.loadPreviewDetail); the user can
 * write a comment, which is sent through LiveRoomManager.sendUserAction and the list reloaded.
 */
public class LivePreviewCommentActivity extends MyActivity {

    private long id;
    /**
     * Latest detail from load; replaced, never merged, on each reload.
     */
    private LivePreviewDetail detail;
    private LiveCommentAdapter adapter;
    private ListView listView;
    private EditText inputEdit;
    private TextView countText;
    private View emptyView;

    @Override
    protected boolean checkIntent(Intent intent) {
        id = intent.getLongExtra("id", 0L);
        // The return value follows checkValidId; a missing extra gives 0.
        return checkValidId(id);
    }

    @Override
    protected void initViews() {
        showTitleOnly("直播预告");
        listView = (ListView) findViewById(R.id.lv_list);
        inputEdit = (EditText) findViewById(R.id.et_content);
        countText = (TextView) findViewById(R.id.tv_count);
        emptyView = findViewById(R.id.v_empty);
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final LivePreviewDetail result = LiveRoomManager.getInstance().loadPreviewDetail(id);
                // The loading dialog is dismissed before the result is checked, so a failed load
                // ends with no dialog and the previous screen.
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null detail leaves the header and list as they were.
                        if (result == null) {
                            return;
                        }
                        detail = result;
                        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), detail.head);
                        ((TextView) findViewById(R.id.tv_name)).setText(detail.name);
                        ((TextView) findViewById(R.id.tv_title_live)).setText(detail.title);
                        countText.setText("已有" + detail.commentCount + "条评论");
                        // The empty view shows only when commentCount is 0 or less; it goes by the
                        // count field, not the list size.
                        emptyView.setVisibility(detail.commentCount > 0 ? View.GONE : View.VISIBLE);
                        // A new adapter is built on each load; its callback ignores both arguments
                        // and just reloads.
                        adapter = new LiveCommentAdapter(activity, new OnValueChangedListener() {
                            @Override
                            public void onValueChanged(int value, int errorCode) {
                                load();
                            }
                        }, inputEdit, countText, emptyView, detail);
                        adapter.setComments(detail.comments);
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    public void onClickSend(View view) {
        final String text = inputEdit.getText().toString().trim();
        // Blank text is refused before any request is made.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("请输入评论");
            return;
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The comment is sent for the preview id with action 1 and 0; only a true result
                // clears the input and reloads, so a failed send keeps the text.
                if (LiveRoomManager.getInstance().sendUserAction(id, 1, 0, text)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputEdit.setText("");
                            load();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_preview_comment);
    }
}
