/*
 * Binds a list of FansComment objects to recycled comment rows and handles what a user can do with
 * each one: praise it, reply through a shared input box, open the author's profile, or delete or
 * moderate it. getView fills a cached CommentViewHolder for each row and attaches click listeners
 * that capture that row's comment. Moderation goes through handleAction, which shows a dialog and
 * runs the server call inside a TimedExecutor runnable. On success it hands the comment to
 * removeComment, which edits the list and the shared comment count on the UI thread. The reply
 * target and the input box state are shared by row clicks, resetInput and getReplyTarget, and
 * getCount reports zero until setComments supplies a list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class ProgramCommentAdapter extends BaseListAdapter {
    /**
     * Receives onValueChanged(0, 0) when a fan badge is tapped; the shown code uses it for nothing
     * else.
     */
    private OnValueChangedListener actionListener;
    /**
     * Shared comment input owned by the screen; row clicks set its hint and the reply target, and
     * resetInput clears both.
     */
    private EditText inputBox;
    /**
     * Shows the running total from ProgramApi's commentCount and is rewritten after each removal.
     */
    private TextView commentCountView;
    /**
     * Must be a mutable list because removeComment removes from it in place; null means the
     * adapter shows no rows.
     */
    private List<FansComment> comments;
    /**
     * Text for the fan badge; when it is empty the badge stays hidden even for fans.
     */
    private String refHint;
    /**
     * Fixed at construction by comparing the owner uid with the signed-in user, so a later account
     * change is not picked up.
     */
    private boolean isProgramOwner;
    /**
     * Comment being replied to, or null for a new top-level comment; it is set only when a row is
     * clicked while the input box is empty.
     */
    private FansComment replyTarget;

    /**
     * resetInput runs last and writes to inputBox, so inputBox must not be null.
     */
    public ProgramCommentAdapter(MyActivity activity, OnValueChangedListener listener, EditText inputBox, TextView commentCountView, String refHint, long ownerUid) {
        mActivity = activity;
        actionListener = listener;
        this.inputBox = inputBox;
        this.commentCountView = commentCountView;
        this.refHint = refHint;
        this.isProgramOwner = ownerUid == UserSession.getUserId();
        resetInput();
    }

    /**
     * Maps an action code to a flow: 0 confirms and deletes, 1 reports, 2 mutes, 3 bans
     * permanently, and 4 opens the disable-account dialog; any other code does nothing. Codes 1 to
     * 3 only choose a title and a result listener, then break to the shared report dialog at the
     * end. Codes 0 and 4 return after showing their own dialog.
     */
    private void handleAction(int action, final FansComment comment) {
        MyActivity activity;
        String title;
        OnResultListener listener;
        switch (action) {
            case 0:
                new PromptDialog(this.mActivity, true, null, "是否删除？", "取消", "确定", new View.OnClickListener() {
                    public void onClick(View v) {
                        ProgramCommentAdapter.this.showToast("正在删除...");
                        // The server call runs inside the executor runnable. The row is removed
                        // only if the delete succeeds, but cancelProgress runs either way.
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                if (LiveRoomManager.getInstance().deleteComment(comment.id)) {
                                    ProgramCommentAdapter.this.removeComment(comment);
                                }
                                ProgramCommentAdapter.this.cancelProgress();
                            }
                        });
                    }
                }, true).show();
                return;
            case 1:
                activity = this.mActivity;
                title = "举报";
                listener = new OnResultListener() {
                    // content is the text entered in the report dialog and is sent with the
                    // comment id; a report removes nothing from the list.
                    public void onResult(final String content, int rescode) {
                        ProgramCommentAdapter.this.showToast("正在提交...");
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                if (LiveRoomManager.getInstance().reportComment(comment.id, content)) {
                                    ToastUtils.show("提交成功");
                                }
                                ProgramCommentAdapter.this.cancelProgress();
                            }
                        });
                    }
                };
                break;
            case 2:
                activity = this.mActivity;
                title = "禁言";
                listener = new OnResultListener() {
                    public void onResult(final String content, int rescode) {
                        ProgramCommentAdapter.this.showToast("正在禁言...");
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                // Same complaint call as the ban below except for its third
                                // argument; on success the comment is removed from the list.
                                if (RelationRepository.getInstance().submitComplaint(comment.uid, 3, 1, content, 0, comment.id)) {
                                    ToastUtils.show("禁言成功");
                                    ProgramCommentAdapter.this.removeComment(comment);
                                }
                                ProgramCommentAdapter.this.cancelProgress();
                            }
                        });
                    }
                };
                break;
            case 3:
                activity = this.mActivity;
                title = "永久封号";
                listener = new OnResultListener() {
                    public void onResult(final String content, int rescode) {
                        ProgramCommentAdapter.this.showToast("正在封号...");
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                if (RelationRepository.getInstance().submitComplaint(comment.uid, 3, 3, content, 0, comment.id)) {
                                    ToastUtils.show("封号成功");
                                    ProgramCommentAdapter.this.removeComment(comment);
                                }
                                ProgramCommentAdapter.this.cancelProgress();
                            }
                        });
                    }
                };
                break;
            case 4:
                // This dialog does the work itself and calls back only so the comment can be
                // dropped from the list.
                DialogHelper.showDisableAccountDialog(this.mActivity, comment.uid, 3, comment.id, new View.OnClickListener() {
                    public void onClick(View v) {
                        ProgramCommentAdapter.this.removeComment(comment);
                    }
                });
                return;
            default:
                return;
        }
        // Only codes 1, 2 and 3 reach this line, so activity, title and listener are always
        // assigned here.
        DialogHelper.showReportDialog(activity, title, listener).show();
    }

    /**
     * Posts the edit to the UI thread so it can be called from the executor runnables, since
     * Android expects adapter data and notifyDataSetChanged to change there. The shared count is
     * lowered but never below zero: a count of 1 makes the label read 已有0条评论, and a count of 0
     * stays at 0.
     */
    private void removeComment(final FansComment comment) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                ProgramCommentAdapter.this.comments.remove(comment);
                if (ProgramApi.getInstance().commentCount > 0) {
                    ProgramApi.getInstance().commentCount--;
                }
                ProgramCommentAdapter.this.commentCountView.setText("已有" + ProgramApi.getInstance().commentCount + "条评论");
                ProgramCommentAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the caller's list by reference without notifying, so call notifyDataSetChanged
     * afterwards; later removals also change the caller's list.
     */
    public void setComments(List<FansComment> comments) {
        this.comments = comments;
    }

    /**
     * Clears the reply target along with the text so the next send is a new comment, then restores
     * the default hint.
     */
    public void resetInput() {
        this.replyTarget = null;
        this.inputBox.setText("");
        this.inputBox.setHint("记录这一刻纷飞的思绪");
    }

    /**
     * Null unless a row click has set a target since the last resetInput.
     */
    public FansComment getReplyTarget() {
        return this.replyTarget;
    }

    /**
     * Zero while no list is set, so getView is not called before setComments.
     */
    public int getCount() {
        return this.comments != null ? this.comments.size() : 0;
    }

    /**
     * Returns null when there is no list; a position out of range still throws from the list.
     */
    public Object getItem(int position) {
        return this.comments != null ? this.comments.get(position) : null;
    }

    /**
     * The row position doubles as the id, so ids shift when a comment is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because rows are recycled, every bound view is set on both sides of each branch; otherwise
     * it would keep an earlier comment's state. Listeners are replaced on each bind and capture
     * this row's comment.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = View.VISIBLE;
        CommentViewHolder holder;
        // A new row is inflated and its views looked up once, then cached in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_program_comment, parent, false);
            holder = new CommentViewHolder();
            holder.headView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authView = convertView.findViewById(R.id.v_auth);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.vipView = (TextView) convertView.findViewById(R.id.tv_vip);
            holder.vipYearView = convertView.findViewById(R.id.v_vip_year);
            holder.fanView = (TextView) convertView.findViewById(R.id.tv_dhfan);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.praiseText = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentLayout = convertView.findViewById(R.id.v_content);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.refLayout = convertView.findViewById(R.id.v_ref);
            holder.refView = (TextView) convertView.findViewById(R.id.tv_ref);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        final FansComment comment = this.comments.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.headView, comment.head);
        holder.authView.setVisibility(comment.authType == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(comment.name);
        // vipState 0 hides both badges, 1 shows the level on the expired background, 2 shows it on
        // the normal background, and 3 also shows the yearly marker. Any other value leaves both
        // badges as the recycled row had them.
        switch (comment.vipState) {
            case 0:
                holder.vipView.setVisibility(View.GONE);
                holder.vipYearView.setVisibility(View.GONE);
                break;
            case 1:
                holder.vipView.setText("VIP" + comment.vipLevel);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip_expired);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.GONE);
                break;
            case 2:
                holder.vipView.setText("VIP" + comment.vipLevel);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.GONE);
                break;
            case 3:
                holder.vipView.setText("VIP" + comment.vipLevel);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.VISIBLE);
                break;
        }
        // The badge shows only for a fan when hint text exists, and its click listener is attached
        // only in that case.
        if (!comment.isFan || TextUtils.isEmpty(this.refHint)) {
            holder.fanView.setVisibility(View.GONE);
        } else {
            holder.fanView.setText(this.refHint);
            holder.fanView.setVisibility(View.VISIBLE);
            holder.fanView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProgramCommentAdapter.this.actionListener.onValueChanged(0, 0);
                }
            });
        }
        // The icon and text color follow isPraised; the same icon pair and color pair are applied
        // again when the praise animation ends.
        holder.praiseIcon.setImageResource(comment.isPraised ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
        holder.praiseText.setTextColor(comment.isPraised ? -10752 : -6710887);
        holder.praiseText.setText(Integer.toString(comment.praiseCount));
        holder.timeView.setText(DateUtils.formatDateOrRelative(comment.time));
        // A comment that is not a reply shows its content alone. A reply shows a prefixed line
        // plus the quoted original: refName Ann and content hi give the main line 回复@Ann：hi. When
        // buildSpannable returns null, the plain string is used instead.
        if (TextUtils.isEmpty(comment.refName)) {
            CharSequence content = EmoticonSpans.buildSpannable(this.mActivity, comment.content);
            TextView textView = holder.contentView;
            if (content == null) {
                content = comment.content;
            }
            textView.setText(content);
            holder.refLayout.setVisibility(View.GONE);
        } else {
            String text1 = "回复@" + comment.refName + "：" + comment.content;
            CharSequence content2 = EmoticonSpans.buildSpannable(this.mActivity, text1);
            if (content2 == null) {
                content2 = text1;
            }
            holder.contentView.setText(content2);
            String text2 = "@" + comment.refName + "：" + comment.refContent;
            content2 = EmoticonSpans.buildSpannable(this.mActivity, text2);
            if (content2 == null) {
                content2 = text2;
            }
            holder.refView.setText(content2);
            holder.refLayout.setVisibility(View.VISIBLE);
        }
        // Head and name taps both hide the keyboard before opening the author's profile.
        holder.headView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemUtils.hideKeyboard(ProgramCommentAdapter.this.mActivity);
                AppNavigator.openProfileWithName((Context) ProgramCommentAdapter.this.mActivity, comment.uid, comment.name);
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemUtils.hideKeyboard(ProgramCommentAdapter.this.mActivity);
                AppNavigator.openProfileWithName((Context) ProgramCommentAdapter.this.mActivity, comment.uid, comment.name);
            }
        });
        final CommentViewHolder holderRef = holder;
        // A tap counts only while the comment is not yet praised, so praise cannot be undone here.
        // The model is updated before the server call and does not wait for its result, so a count
        // of 4 shows 5 right away.
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!comment.isPraised) {
                    AppLog.logMessage("click_program_comments_praise");
                    if (SystemUtils.checkNetwork(ProgramCommentAdapter.this.mActivity, true)) {
                        SystemUtils.hideKeyboard(ProgramCommentAdapter.this.mActivity);
                        // Inside this branch isPraised is false, so praise is always true and the
                        // count always rises by one.
                        final boolean praise = !comment.isPraised;
                        comment.isPraised = praise;
                        FansComment liveRoomInfo3 = comment;
                        liveRoomInfo3.praiseCount = praise ? liveRoomInfo3.praiseCount + 1 : liveRoomInfo3.praiseCount - 1;
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                ProgramApi.getInstance().praiseComment(comment.id, praise);
                            }
                        });
                        // Grows the icon to 1.5 times its size around its center over 200 ms and
                        // keeps it enlarged. The end listener then shrinks it back over 150 ms,
                        // and only then swaps in the praised icon, the color and the new count.
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                        animationSet.setDuration(200);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.setFillAfter(true);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                AnimationSet animationSet = new AnimationSet(true);
                                animationSet.addAnimation(new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                                animationSet.setDuration(150);
                                animationSet.setInterpolator(new LinearInterpolator());
                                animationSet.setFillAfter(false);
                                holderRef.praiseIcon.startAnimation(animationSet);
                                holderRef.praiseIcon.setImageResource(praise ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
                                holderRef.praiseText.setTextColor(praise ? -10752 : -6710887);
                                holderRef.praiseText.setText(Integer.toString(comment.praiseCount));
                            }
                        });
                        holderRef.praiseIcon.startAnimation(animationSet);
                    }
                }
            }
        });
        // Tapping a row starts a reply, except on the user's own comment.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (comment.uid != UserSession.getUserId()) {
                    // Top-left of the input box in window pixels; only the y value is tested. If
                    // 150 dp is 450 px on a 1920 px screen, a box whose top lies above y 1470
                    // makes the tap do nothing.
                    int[] location = new int[]{0, 0};
                    ProgramCommentAdapter.this.inputBox.getLocationInWindow(location);
                    // 输入框不在屏幕底部时忽略点击
                    if (location[1] < ScreenInfo.screenHeight - ScreenInfo.dpToPx(150)) {
                        return;
                    }
                    // A target is set only while the box is empty, so typed text and an earlier
                    // target are kept; the keyboard is shown either way.
                    if (ProgramCommentAdapter.this.inputBox.length() == 0) {
                        ProgramCommentAdapter.this.inputBox.setHint("回复@" + comment.name + "：");
                        ProgramCommentAdapter.this.replyTarget = comment;
                    }
                    SystemUtils.showKeyboard(ProgramCommentAdapter.this.inputBox);
                }
            }
        });
        // Login mode gets the full moderation menu. Otherwise the author may delete their own
        // comment, and the program owner may report others. Everyone else gets INVISIBLE,
        // which keeps the row layout width, unlike GONE.
        if (UserSession.isLoginMode()) {
            holder.actionView.setText("操作");
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<String> dataList = new ArrayList<>();
                    dataList.add("删除");
                    dataList.add("禁言");
                    dataList.add("永久封号");
                    dataList.add("禁用账号");
                    DialogHelper.showListDialog(ProgramCommentAdapter.this.mActivity, true, 0, dataList, new OnValueChangedListener() {
                        public void onValueChanged(int number, int position) {
                            // List positions 0 to 3 map to action codes 0, 2, 3 and 4, so report
                            // (code 1) is not offered in this menu.
                            switch (position) {
                                case 0:
                                    ProgramCommentAdapter.this.handleAction(0, comment);
                                    return;
                                case 1:
                                    ProgramCommentAdapter.this.handleAction(2, comment);
                                    return;
                                case 2:
                                    ProgramCommentAdapter.this.handleAction(3, comment);
                                    return;
                                case 3:
                                    ProgramCommentAdapter.this.handleAction(4, comment);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }).show();
                }
            });
        } else if (comment.uid == UserSession.getUserId()) {
            holder.actionView.setText("删除");
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProgramCommentAdapter.this.handleAction(0, comment);
                }
            });
        } else {
            if (!this.isProgramOwner) {
                holder.actionView.setVisibility(View.INVISIBLE);
            } else {
                holder.actionView.setText("举报");
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ProgramCommentAdapter.this.handleAction(1, comment);
                    }
                });
            }
        }
        // The divider is hidden only on the last row. i starts at VISIBLE on every
        // bind.
        View view = holder.lineView;
        if (position == getCount() - 1) {
            i = View.GONE;
        }
        view.setVisibility(i);
        return convertView;
    }

    /**
     * Holds the views found once per inflated row, so rebinding avoids repeated findViewById
     * calls; it is stored as the row's tag.
     */
    static class CommentViewHolder {
        SimpleDraweeView headView;
        View authView;
        TextView nameView;
        TextView vipView;
        View vipYearView;
        TextView fanView;
        ImageView praiseIcon;
        TextView praiseText;
        TextView timeView;
        TextView actionView;
        View contentLayout;
        TextView contentView;
        View refLayout;
        TextView refView;
        View lineView;

        private CommentViewHolder() {
        }
    }
}
