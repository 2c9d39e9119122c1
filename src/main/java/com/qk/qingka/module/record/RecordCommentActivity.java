/*
 * Lists comments that others left on the user's programs and comments, held in the shared
 * RecordRepository list, with a reply dialog. Cached comments bind first, then a pull-refresh
 * fetches the newest page and load-more appends later ones. Each runs on a background task whose
 * result is bound through the handler. Replies go through the adapter, which keeps the comment
 * being answered, and sendReply posts them with ProgramApi.
 */
package com.qk.qingka.module.record;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.ProgramApi;
import unnamed.RecordCommentAdapter;
import unnamed.RecordRepository;
import unnamed.ReplyItem;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * @ClassName: RecordCommentActivity
 * @Description: 评论记录（系统账号 10009）：别人对我的节目和评论的评论，可回复。
 */
public class RecordCommentActivity extends MyActivity implements XListView.OnXListViewListener {

    private XListView commentList;
    private RecordCommentAdapter commentAdapter;
    private RecordRepository commentManager;
    private Dialog replyDialog;
    private EditText replyInput;

    public RecordCommentActivity() {
        this.commentManager = RecordRepository.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_record_comment);
    }

    @Override
    protected void initViews() {
        showTitleOnly("评论");
        replyDialog = new Dialog(this, R.style.DialogTheme);
        replyDialog.setContentView(R.layout.dialog_record_reply);
        replyDialog.setCancelable(true);
        replyInput = (EditText) replyDialog.findViewById(R.id.et_reply);
        replyDialog.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        commentList = (XListView) findViewById(R.id.xlistview);
        commentList.setPullRefreshEnable(true);
        commentList.setPullLoadEnable(false);
        // The adapter gets the dialog and its input so rows can use them; getReplyTarget and
        // clearReply read and reset the target it keeps.
        commentAdapter = new RecordCommentAdapter(this, replyDialog, replyInput);
        commentList.setAdapter(commentAdapter);
        commentList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        if (commentManager.loadCachedComments()) {
            bindComments();
        }
        commentList.startRefresh();
        // Clears the count kept for system account 10009 once the page opens.
        RecordRepository.getInstance().clearNum(10009L);
    }

    @Override
    protected void onCleanup() {
        // The comment list lives on the singleton repository, so it is dropped when this page
        // cleans up.
        commentManager.comments = null;
    }

    private void bindComments() {
        try {
            // An empty list shows a toast and turns paging off; a non-empty one turns it on. Any
            // exception while binding is printed and the rows stay as they were.
            if (commentManager.comments.size() == 0) {
                ToastUtils.show("还没有收到评论");
                commentList.setPullLoadEnable(false);
                return;
            }
            commentAdapter.setComments(commentManager.comments);
            commentAdapter.notifyDataSetChanged();
            commentList.setPullLoadEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is posted as a comment on the replied comment's program (program/comment), with
     * the replied comment's id as its reference.
     */
    private void sendReply() {
        final ReplyItem target = commentAdapter.getReplyTarget();
        final String content = replyInput.getText().toString().trim();
        // With no target there is nothing to answer, so the dialog just closes.
        if (target == null) {
            replyDialog.dismiss();
            return;
        }
        // Content is trimmed first, so a reply of only spaces is refused and the dialog stays
        // open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入回复内容");
            return;
        }
        if (!SystemUtils.checkNetwork(this, true)) {
            return;
        }
        showLoadingMessage("正在提交，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // A positive return counts as sent; on any other result the loading is hidden and
                // the dialog stays open with its text.
                final boolean ok = ProgramApi.getInstance().sendComment(target.programId, target.id, 0, content, 0) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (ok) {
                            ToastUtils.show("回复成功");
                            // The target is cleared before the dialog closes, so the next reply
                            // needs a new target.
                            commentAdapter.clearReply();
                            replyDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean hasComment = commentManager.refreshComments();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasComment) {
                            bindComments();
                        } else {
                            // A refresh that finds no comments turns paging off but keeps the rows
                            // already shown.
                            commentList.setPullLoadEnable(false);
                        }
                        commentList.stopLoading();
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
                final boolean hasComment = commentManager.loadMoreComments();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasComment) {
                            // The whole shared list is rebound after load-more; when nothing more
                            // comes, paging stays off until a non-empty bind turns it on again.
                            commentAdapter.setComments(commentManager.comments);
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show("没有更多记录");
                            commentList.setPullLoadEnable(false);
                        }
                        commentList.stopLoading();
                    }
                });
            }
        });
    }
}
