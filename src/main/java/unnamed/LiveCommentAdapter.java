/*
 * Backs a list of preview comments for a live broadcast, rendering each row with an avatar, name,
 * optional fan tag, praise count, time, emoticon-rendered text and one action link. The caller
 * supplies the comment list through setComments, and the input box, count label and empty view
 * through the constructor. Row actions open dialogs through handleAction. Its confirmed requests
 * run through TimedExecutor and, on success, call removeComment, which moves to the UI thread to
 * update the list, the shared comment count in the live detail, the count label and the empty
 * view.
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

public class LiveCommentAdapter extends BaseListAdapter {

    /**
     * Receives onValueChanged(0, 0) when a row's fan tag is tapped; that is the only call made on
     * it here.
     */
    private OnValueChangedListener actionListener;

    /**
     * True when the signed-in user is the live's anchor; it decides whether other users' comments
     * get a report link.
     */
    private boolean isHost;

    private EditText inputBox;

    /**
     * Shared with the caller: removeComment decrements its commentCount in place, and its fanTag
     * labels rows from fans.
     */
    private LivePreviewDetail liveInfo;

    private TextView countText;

    private View emptyView;

    /**
     * Set by the caller through setComments and mutated directly by removeComment, so the caller's
     * list shrinks too. Null means an empty adapter.
     */
    private List<LivePreviewComment> comments;

    public LiveCommentAdapter(MyActivity activity, OnValueChangedListener listener, EditText editText,
                              TextView textView, View v, LivePreviewDetail live) {
        mActivity = activity;
        actionListener = listener;
        inputBox = editText;
        emptyView = v;
        countText = textView;
        liveInfo = live;
        // Computed once here, so a later change of signed-in user is not picked up until a new
        // adapter is built.
        isHost = liveInfo.anchorUid == UserSession.getUserId();
        // Clears the box and sets its hint, so editText must be non-null.
        resetInput();
    }

    /**
     * Dispatches a row action by code. 0 confirms and deletes, 1 reports, 2 and 3 file complaints,
     * and 4 opens the disable-account dialog. Every background task ends with cancelProgress
     * whatever the result. A successful 0, 2 or 3 removes the comment locally, while a report
     * leaves it in place.
     */
    private void handleAction(final int id, final LivePreviewComment comment) {
        switch (id) {
            case 0:
                new PromptDialog(mActivity, true, null, "是否删除？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast("正在删除...");
                        // The server call runs in the TimedExecutor task, and the row disappears
                        // only when deleteComment returns true.
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveRoomManager.getInstance().deleteComment(comment.id)) {
                                    removeComment(comment);
                                }
                                cancelProgress();
                            }
                        });
                    }
                }, true).show();
                break;
            case 1:
                DialogHelper.showReportDialog(mActivity, "举报", new OnResultListener() {
                    @Override
                    public void onResult(String text, int index) {
                        showToast("正在提交...");
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveRoomManager.getInstance().reportComment(comment.id, text)) {
                                    ToastUtils.show("提交成功");
                                }
                                cancelProgress();
                            }
                        });
                    }
                }).show();
                break;
            case 2:
                DialogHelper.showReportDialog(mActivity, "禁言", new OnResultListener() {
                    @Override
                    public void onResult(String text, int index) {
                        showToast("正在禁言...");
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // Cases 2 and 3 make the same call with the reason text picked in
                                // the dialog and differ only in the third argument, 1 here versus
                                // 3 below.
                                if (RelationRepository.getInstance().submitComplaint(comment.uid, 2, 1, text, 0, comment.id)) {
                                    ToastUtils.show("禁言成功");
                                    removeComment(comment);
                                }
                                cancelProgress();
                            }
                        });
                    }
                }).show();
                break;
            case 3:
                DialogHelper.showReportDialog(mActivity, "永久封号", new OnResultListener() {
                    @Override
                    public void onResult(String text, int index) {
                        showToast("正在封号...");
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                if (RelationRepository.getInstance().submitComplaint(comment.uid, 2, 3, text, 0, comment.id)) {
                                    ToastUtils.show("封号成功");
                                    removeComment(comment);
                                }
                                cancelProgress();
                            }
                        });
                    }
                }).show();
                break;
            case 4:
                // The click listener is this dialog's only link back to the adapter, so the
                // comment is removed whenever the dialog invokes it.
                DialogHelper.showDisableAccountDialog(mActivity, comment.uid, 2, comment.id, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeComment(comment);
                    }
                });
                break;
        }
    }

    /**
     * Three of the four callers run inside TimedExecutor tasks, so the list, label and
     * notification are changed together on the UI thread. The count is clamped at zero:
     * commentCount 1 becomes 0, the label shows 0 and the empty view becomes visible, while 0
     * stays 0. The label follows the live detail's total minus removals, not comments.size().
     */
    private void removeComment(final LivePreviewComment comment) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List.remove(Object) drops the first element equal to this comment; the captured
                // instance came from this list, so it matches.
                comments.remove(comment);
                if (liveInfo.commentCount > 0) {
                    liveInfo.commentCount--;
                }
                countText.setText("已有" + liveInfo.commentCount + "条评论");
                emptyView.setVisibility(liveInfo.commentCount > 0 ? View.GONE : View.VISIBLE);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the reference without copying or notifying, so a notifyDataSetChanged call is needed
     * afterwards for the list to redraw.
     */
    public void setComments(List<LivePreviewComment> items) {
        comments = items;
    }

    public void resetInput() {
        inputBox.setText("");
        inputBox.setHint("想让主播聊点啥");
    }

    @Override
    public int getCount() {
        // Null comments count as zero rows, so the list can be attached before data arrives.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a comment above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the tag, so each view state set below has to be
        // reset in the opposite branch, as the fan tag does.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_preview_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_head);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.tagText = convertView.findViewById(R.id.tv_dhfan);
            holder.praiseIcon = convertView.findViewById(R.id.iv_praise);
            holder.praiseCountText = convertView.findViewById(R.id.tv_praise);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.contentText = convertView.findViewById(R.id.tv_content);
            holder.actionText = convertView.findViewById(R.id.tv_action);
            holder.dividerView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only reached when getCount is positive, so comments is non-null here.
        final LivePreviewComment comment = comments.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, comment.avatarUrl);
        holder.nameText.setText(comment.nickname);
        // The tag shows only when the commenter is a fan and the live has a non-empty fan tag.
        // Otherwise it is hidden, so a recycled row loses it.
        if (comment.isFan && !TextUtils.isEmpty(liveInfo.fanTag)) {
            holder.tagText.setText(liveInfo.fanTag);
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onValueChanged(0, 0);
                }
            });
        } else {
            holder.tagText.setVisibility(View.GONE);
        }
        holder.praiseIcon.setImageResource(comment.praised ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
        holder.praiseCountText.setTextColor(comment.praised ? 0xFFFFD600 : 0xFF999999);
        holder.praiseCountText.setText(Integer.toString(comment.praiseCount));
        // Counts above 10000 are shown in units of ten thousand with two decimals and a suffix, so
        // 12345 becomes 1.23 plus the suffix. Exactly 10000 stays as the plain number. The full
        // count is written first, so zero and negative counts also show the plain number.
        if (comment.praiseCount > 10000) {
            holder.praiseCountText.setText(String.format("%.2f", comment.praiseCount / 10000.0) + "万");
        } else if (comment.praiseCount > 0) {
            holder.praiseCountText.setText(Integer.toString(comment.praiseCount));
        }
        holder.timeText.setText(DateUtils.formatDateOrRelative(comment.tms));
        // Falls back to the raw text when no spannable is built.
        CharSequence spannable = EmoticonSpans.buildSpannable(mActivity, comment.content);
        holder.contentText.setText(spannable != null ? spannable : comment.content);

        // Both the avatar and the name hide the keyboard and then open the commenter's profile.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideKeyboard(mActivity);
                AppNavigator.openProfileWithName((Context) mActivity, comment.uid, comment.nickname);
            }
        });
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideKeyboard(mActivity);
                AppNavigator.openProfileWithName((Context) mActivity, comment.uid, comment.nickname);
            }
        });
        // A final copy, so the animation callback can reach this row's views.
        final ViewHolder holderRef = holder;
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise only goes one way: an already-praised comment ignores taps, so follow
                // below is always true and the count only grows.
                if (comment.praised) {
                    return;
                }
                AppLog.logMessage("click_live_new_trailer_praise");
                // State changes only when checkNetwork passes, so a tap without network leaves the
                // count untouched.
                if (SystemUtils.checkNetwork(mActivity, true)) {
                    SystemUtils.hideKeyboard(mActivity);
                    final boolean follow = !comment.praised;
                    // Local state is updated before the request is queued, so the row shows the
                    // praise without waiting for praiseComment.
                    comment.praised = follow;
                    comment.praiseCount += (follow ? 1 : -1);
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomManager.getInstance().praiseComment(comment.id);
                        }
                    });
                    // Grows the icon from 1.0 to 1.5 times around its centre over 200 ms.
                    // fillAfter keeps it enlarged until the end callback starts the shrink.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                            1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.setDuration(200L);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setFillAfter(true);
                    animationSet
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {
                                    // Shrinks it from 1.5 back to 1.0 over 150 ms without fill, so
                                    // the icon ends at normal size. The new icon, colour and count
                                    // are applied only at this point.
                                    AnimationSet animationSet = new AnimationSet(
                                            true);
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                                            1.5f, 1.0f, 1.5f, 1.0f,
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                    animationSet.addAnimation(scaleAnimation);
                                    animationSet.setDuration(150L);
                                    animationSet.setInterpolator(new LinearInterpolator());
                                    animationSet.setFillAfter(false);
                                    holderRef.praiseIcon.startAnimation(animationSet);
                                    holderRef.praiseIcon.setImageResource(follow ? R.drawable.ic_comment_praise_s : R.drawable.ic_comment_praise_n);
                                    holderRef.praiseCountText.setTextColor(follow ? 0xFFFFD600 : 0xFF999999);
                                    // Writes the plain count, so a count above 10000 shows in full
                                    // until the row is bound again.
                                    holderRef.praiseCountText.setText(Integer.toString(comment.praiseCount));
                                }
                            });
                    holderRef.praiseIcon.startAnimation(animationSet);
                }
            }
        });

        // Four exclusive cases are checked in order. Login mode gets the full menu, the
        // commenter's own comment gets delete, a non-host sees nothing, and only the host reaches
        // report.
        if (UserSession.isLoginMode()) {
            holder.actionText.setText("操作");
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> actions = new ArrayList<>();
                    actions.add("删除");
                    actions.add("禁言");
                    actions.add("永久封号");
                    actions.add("禁用账号");
                    DialogHelper.showListDialog(mActivity, true, 0, actions, new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(int type, int value) {
                            // Menu positions 0 to 3 map to action codes 0, 2, 3 and 4, skipping 1;
                            // the type argument is not used.
                            switch (value) {
                                case 0:
                                    handleAction(0, comment);
                                    break;
                                case 1:
                                    handleAction(2, comment);
                                    break;
                                case 2:
                                    handleAction(3, comment);
                                    break;
                                case 3:
                                    handleAction(4, comment);
                                    break;
                            }
                        }
                    }).show();
                }
            });
        } else if (comment.uid == UserSession.getUserId()) {
            holder.actionText.setText("删除");
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(0, comment);
                }
            });
        } else if (!isHost) {
            // INVISIBLE rather than GONE keeps the link's layout space in this row.
            holder.actionText.setVisibility(View.INVISIBLE);
        } else {
            holder.actionText.setText("举报");
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(1, comment);
                }
            });
        }
        // Hides the divider on the last row only: with 5 items it is hidden at position 4.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView tagText;
        ImageView praiseIcon;
        TextView praiseCountText;
        TextView contentText;
        TextView timeText;
        TextView actionText;
        View dividerView;
    }
}
