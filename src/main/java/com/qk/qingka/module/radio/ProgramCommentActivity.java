/*
 * Shows a program's comments and lets the user post a comment or a reply. Pull-to-refresh and
 * load-more each call the shared ProgramApi inside TimedExecutor, then post to handler to rebind
 * the list from the model's fields. Sending reads the adapter's reply target and submits the text.
 * On success it clears the input and starts a refresh, so the new comment arrives through the
 * normal refresh path.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.FansComment;
import unnamed.OnValueChangedListener;
import unnamed.ProgramApi;
import unnamed.ProgramCommentAdapter;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 节目评论：ProgramApi.comments 为评论列表（loadComments / loadMoreComments），fansName 为铁杆粉丝团名。
 * "id" 为节目，"uid" 为节目主人。评论或回复经 program/comment 提交（ProgramApi.sendComment）。
 */
public class ProgramCommentActivity extends MyActivity implements XListView.OnXListViewListener, OnValueChangedListener {

    /**
     * Both ids default to 0 when the extra is missing; checkIntent always returns true, so the
     * screen opens either way.
     */
    private long programId;
    private long ownerUid;
    private XListView listView;
    private EditText inputBox;
    private TextView countView;
    private ProgramCommentAdapter adapter;
    /**
     * Loads return only a success flag; the comments, count and fan name are read from this shared
     * instance's fields afterwards.
     */
    private ProgramApi model = ProgramApi.getInstance();

    @Override
    protected boolean checkIntent(Intent intent) {
        programId = intent.getLongExtra("id", 0);
        ownerUid = intent.getLongExtra("uid", 0);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_program_comment);
    }

    @Override
    protected void initViews() {
        showTitleOnly("评论");
        inputBox = (EditText) findViewById(R.id.et_comment);
        countView = (TextView) findViewById(R.id.tv_count);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a successful bind finds at least one comment.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        listView.startRefresh();
    }

    /**
     * The adapter is created on the first bind, after a successful load, with the fansName the
     * model holds then; later binds keep that adapter and only swap in the comments.
     */
    private void bindComments() {
        if (adapter == null) {
            adapter = new ProgramCommentAdapter(this, this, inputBox, countView, model.fansName, ownerUid);
            listView.setAdapter(adapter);
        }
        // The total comes from model.commentCount, not the list size, so 35 comments with 20
        // loaded shows "35条评论".
        countView.setText(model.commentCount + "条评论");
        adapter.setComments(model.comments);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(model.comments.size() > 0);
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // A failed load leaves the list as it was but still stops the loading indicator.
                final boolean loaded = model.loadComments(programId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            bindComments();
                        }
                        listView.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // A null list counts as 0, so the snapshot never throws before any load.
                final int before = model.comments != null ? model.comments.size() : 0;
                final boolean loaded = model.loadMoreComments(programId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful call that adds nothing counts as the end; with 20 comments
                        // before and 20 after, the user sees the toast and load-more is switched
                        // off.
                        if (loaded && model.comments.size() > before) {
                            bindComments();
                        } else {
                            ToastUtils.show("没有更多评论");
                            listView.setPullLoadEnable(false);
                        }
                        listView.stopLoading();
                    }
                });
            }
        });
    }

    public void onClickSend(View view) {
        // Trimming makes whitespace-only input count as empty.
        final String content = inputBox.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入评论内容");
            return;
        }
        if (!SystemUtils.checkNetwork(this, true)) {
            return;
        }
        // With no adapter (nothing loaded yet) or no reply target, refId is 0 and the text is sent
        // as a top-level comment.
        FansComment target = adapter != null ? adapter.getReplyTarget() : null;
        final long refId = target != null ? target.id : 0;
        showLoadingMessage("正在提交，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Any positive return value counts as success.
                final boolean ok = model.sendComment(programId, refId, 0, content, 0) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading message is hidden on failure too; the input is kept then, so
                        // the user can send again.
                        hideLoading();
                        if (ok) {
                            SystemUtils.hideKeyboard(ProgramCommentActivity.this);
                            if (adapter != null) {
                                adapter.resetInput();
                            } else {
                                inputBox.setText("");
                            }
                            // The list is reloaded from the server rather than updated locally.
                            listView.startRefresh();
                        }
                    }
                });
            }
        });
    }

    /** The adapter reports a tap on the fan tag as (0, 0): open the fan list of the owner. */
    @Override
    public void onValueChanged(int value, int which) {
        startActivity(new Intent(this, FansActivity.class).putExtra("uid", ownerUid));
    }
}
