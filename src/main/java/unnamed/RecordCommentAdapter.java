/*
 * Renders ReplyItem comments as rows of item_record_comment and wires the actions on each row.
 * Avatar and name open the author's profile, and the praise icon sends a praise request and plays
 * an animation. The reply button arms a reply, and the reference line opens either the program or
 * the comment thread. Reply state is shared with the owning screen: the reply button stores the
 * tapped comment in replyTarget, sets the hint of the EditText passed in and shows the Dialog
 * passed in. The screen then reads getReplyTarget to know what to answer and calls clearReply to
 * reset it. Praise state lives on the ReplyItem itself, so it survives row recycling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.qk.qingka.module.record.RecordCommentUserActivity;

import java.util.List;

public class RecordCommentAdapter extends BaseListAdapter {
    /**
     * Null until setComments; getCount then returns 0.
     */
    private List<ReplyItem> comments;
    /**
     * Supplied by the caller; this adapter only changes its hint and its text.
     */
    private EditText replyInput;
    private Dialog replyDialog;
    /**
     * The comment the next reply answers. It is null after construction and after clearReply.
     */
    private ReplyItem replyTarget;

    public RecordCommentAdapter(MyActivity activity, Dialog dialog, EditText input) {
        this.mActivity = activity;
        this.replyDialog = dialog;
        this.replyInput = input;
    }

    public void setComments(List<ReplyItem> comments2) {
        this.comments = comments2;
    }

    /**
     * Resets both the target and the typed text so a later send does not answer the old comment.
     */
    public void clearReply() {
        this.replyTarget = null;
        this.replyInput.setText("");
    }

    public ReplyItem getReplyTarget() {
        return this.replyTarget;
    }

    @Override
    public int getCount() {
        if (this.comments != null) {
            return this.comments.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (comments != null) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_record_comment, parent, false);
            holder = new CommentViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authBadge = convertView.findViewById(R.id.v_auth);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.dhFanView = (TextView) convertView.findViewById(R.id.tv_dhfan);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.replyButton = convertView.findViewById(R.id.v_reply);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.refView = (TextView) convertView.findViewById(R.id.tv_ref);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this bind's comment. They are attached again
        // on every bind, so a recycled row never acts on its previous comment.
        final ReplyItem comment = this.comments.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, comment.head);
        holder.authBadge.setVisibility(comment.authState == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(comment.name);
        // Both branches set visibility because a recycled row may arrive in either state.
        if (TextUtils.isEmpty(comment.fansName)) {
            holder.dhFanView.setVisibility(View.GONE);
        } else {
            holder.dhFanView.setText(comment.fansName);
            holder.dhFanView.setVisibility(View.VISIBLE);
        }
        holder.timeView.setText(DateUtils.formatDateOrRelative(comment.tms));
        holder.praiseIcon.setImageResource(comment.praised ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
        // Converts emoticon codes in the content to spans; a null result falls back to the raw
        // content.
        CharSequence msg = EmoticonSpans.buildSpannable(this.mActivity, comment.content);
        TextView textView = holder.contentView;
        if (msg == null) {
            msg = comment.content;
        }
        textView.setText(msg);
        // An empty reference shows a fixed prefix with the program name. Otherwise a fixed prefix
        // plus the referenced text goes through the same emoticon conversion and fallback.
        if (TextUtils.isEmpty(comment.reference)) {
            holder.refView.setText("评论我的节目《" + comment.programName + "》");
        } else {
            String str = "回复我的评论：" + comment.reference;
            CharSequence msg2 = EmoticonSpans.buildSpannable(this.mActivity, str);
            TextView textView2 = holder.refView;
            if (msg2 == null) {
                msg2 = str;
            }
            textView2.setText(msg2);
        }
        // Effectively final copy so the anonymous listeners can reach this row's holder, which
        // stays with the view when it is recycled.
        final CommentViewHolder holder2 = holder;
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemUtils.hideKeyboard(RecordCommentAdapter.this.mActivity);
                AppNavigator.openProfileWithName((Context) RecordCommentAdapter.this.mActivity, comment.uid, comment.name);
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemUtils.hideKeyboard(RecordCommentAdapter.this.mActivity);
                AppNavigator.openProfileWithName((Context) RecordCommentAdapter.this.mActivity, comment.uid, comment.name);
            }
        });
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Already praised comments ignore the tap, so enable below is always true: a tap
                // can set praise but never remove it. checkNetwork is called with true and gates
                // the request on connectivity.
                if (!comment.praised && SystemUtils.checkNetwork(RecordCommentAdapter.this.mActivity, true)) {
                    SystemUtils.hideKeyboard(RecordCommentAdapter.this.mActivity);
                    final boolean enable = !comment.praised;
                    // Set before the request runs, so a rebind during the request already shows
                    // the praised icon.
                    comment.praised = enable;
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            ProgramApi.getInstance().praiseComment(comment.id, enable);
                        }
                    });
                    // Grow the icon, then shrink it back and show the new state
                    AnimationSet anims = new AnimationSet(true);
                    // Scales to 1.5x around the icon centre. fillAfter keeps it enlarged until the
                    // 150 ms shrink starts.
                    anims.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                    // 200 ms grow; the new icon is set only when the 150 ms shrink starts, 350 ms
                    // in total.
                    anims.setDuration(200);
                    anims.setInterpolator(new LinearInterpolator());
                    anims.setFillAfter(true);
                    anims.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            AnimationSet anims = new AnimationSet(true);
                            anims.addAnimation(new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                            anims.setDuration(150);
                            anims.setInterpolator(new LinearInterpolator());
                            anims.setFillAfter(false);
                            holder2.praiseIcon.startAnimation(anims);
                            // enable is captured from the click, so the drawable shown after the
                            // grow step matches the state just written to comment.praised.
                            holder2.praiseIcon.setImageResource(enable ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    holder2.praiseIcon.startAnimation(anims);
                }
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stored before the dialog shows so its send action, through getReplyTarget, sees
                // this comment.
                RecordCommentAdapter.this.replyTarget = comment;
                RecordCommentAdapter.this.replyInput.setHint("回复@" + comment.name + "：");
                RecordCommentAdapter.this.replyDialog.show();
            }
        });
        holder.refView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same empty-reference test as the text above, so the tap matches what
                // the line says. It opens the program screen with the comment's program fields, or
                // the thread screen with this comment's id under "id".
                if (TextUtils.isEmpty(comment.reference)) {
                    AppNavigator.openProgram(RecordCommentAdapter.this.mActivity, comment.uid, comment.name, comment.head, comment.programId, 0, comment.audioUrl, comment.programName, comment.programUrl, comment.programDur);
                } else {
                    RecordCommentAdapter.this.mActivity.startActivity(new Intent(RecordCommentAdapter.this.mActivity, RecordCommentUserActivity.class).putExtra("id", comment.id));
                }
            }
        });
        return convertView;
    }

    static class CommentViewHolder {
        SimpleDraweeView avatar;
        View authBadge;
        TextView contentView;
        TextView dhFanView;
        TextView nameView;
        ImageView praiseIcon;
        TextView refView;
        View replyButton;
        TextView timeView;

        private CommentViewHolder() {
        }
    }
}
