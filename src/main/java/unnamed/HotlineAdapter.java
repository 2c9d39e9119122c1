/*
 * Renders a list of hotline hosts into item_hotline rows and turns taps into call or reminder
 * requests. setItems hands over the list, and getView binds each HotlineItem into a recycled
 * ViewHolder, showing either the call button or the reminder prompt depending on status. Both
 * buttons go through requestHotline, which asks CallManager for fresh call info. On the UI thread
 * it then brings the item's price and status in line with the reply, and either opens the charge
 * dialog, starts the call or marks the reminder as set. Row taps open the host's profile. The
 * items edited in requestHotline are the same objects the list holds, so notifyDataSetChanged
 * redraws from them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.ChargeActivity;

import java.util.List;

public class HotlineAdapter extends BaseListAdapter {

    /**
     * Keeps the hosting activity in the inherited mActivity field, which is later used for
     * inflation, dialogs, navigation and posting work back to the UI thread.
     */
    public HotlineAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Stores the caller's list by reference without copying it or notifying, so the caller must
     * call notifyDataSetChanged for the change to show. requestHotline later edits these same item
     * objects.
     */
    public void setItems(List<HotlineItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id belongs to a slot, not to a host, and changes when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder kept in the view's tag, so every field below must be set on each bind to replace
        // what the previous item left behind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            convertView = inflater.inflate(R.layout.item_hotline, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authView = convertView.findViewById(R.id.v_auth);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.stateDot = convertView.findViewById(R.id.v_state);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_intro);
            holder.noScoreView = convertView.findViewById(R.id.v_score_no);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_score);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
            holder.costText = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.promptText = (TextView) convertView.findViewById(R.id.tv_prompt);
            holder.callButton = convertView.findViewById(R.id.v_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HotlineItem item = items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, item.avatarUrl);
        holder.authView.setVisibility(item.auth == 1 ? View.VISIBLE : View.GONE);
        holder.nameText.setText(item.name);
        // Statuses 0, 1 and 2 each get their own label text and dot background drawable.
        switch (item.status) {
            case 0:
                holder.stateText.setText("忙碌");
                holder.stateDot.setBackgroundResource(R.drawable.shape_hotline_point_0);
                break;
            case 1:
                holder.stateText.setText("休息中");
                holder.stateDot.setBackgroundResource(R.drawable.shape_hotline_point_1);
                break;
            case 2:
                holder.stateText.setText("空闲");
                holder.stateDot.setBackgroundResource(R.drawable.shape_hotline_point_2);
                break;
        }
        // Only status 2 shows the call button and hides the prompt. Every other status hides the
        // call button and shows the reminder prompt, so each row shows just one of the two.
        if (item.status == 2) {
            holder.promptText.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logMessage("click_discover_hotline_tocall");
                    requestHotline(item);
                }
            });
        } else {
            holder.callButton.setVisibility(View.GONE);
            // An already set reminder shows the prompt greyed out. Its listener is replaced with
            // one that does nothing, so a recycled row cannot keep the previous item's reminder
            // action.
            if (item.remindSet) {
                holder.promptText.setText("已设置");
                holder.promptText.setTextColor(0xFF999999);
                holder.promptText.setBackgroundResource(R.drawable.shape_hotline_prompt_s);
                holder.promptText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                // Status 0 offers a reminder for when the host becomes free, and any other
                // non-idle status offers one for when the host comes online. Both requests go
                // through requestHotline.
                holder.promptText.setText(item.status == 0 ? "空闲提醒" : "上线提醒");
                holder.promptText.setTextColor(0xFF000000);
                holder.promptText.setBackgroundResource(R.drawable.shape_hotline_prompt_n);
                holder.promptText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logMessage("click_discover_hotline_remind");
                        requestHotline(item);
                    }
                });
            }
            holder.promptText.setVisibility(View.VISIBLE);
        }
        holder.introText.setText(item.intro);
        // A score of exactly 0 means unrated: the placeholder shows and the stars and number are
        // hidden. Otherwise a score of 4.5 sets the bar to 4.5 and the text to "4.5".
        if (item.score == 0.0f) {
            holder.noScoreView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.scoreText.setVisibility(View.GONE);
        } else {
            holder.noScoreView.setVisibility(View.GONE);
            holder.ratingBar.setRating(item.score);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.scoreText.setText(Float.toString(item.score));
            holder.scoreText.setVisibility(View.VISIBLE);
        }
        // chargeMode 0 shows all-day hours, and any other mode shows the time range. For example,
        // price 10, mode 1, start 20:00 and end 23:00 give "10金币/分钟 | 接听时间：20:00-23:00".
        holder.costText.setText(item.pricePerMin + "金币/分钟 | 接听时间：" +
                (item.chargeMode == 0 ? "全天" : (item.startTime + "-" + item.endTime)));
        // The listener is set again on every bind so that it captures the item currently shown in
        // this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName((Context) mActivity, item.uid, item.name);
            }
        });
        return convertView;
    }

    /**
     * Shows a wait toast, then runs the CallManager lookup through TimedExecutor. UI changes are
     * posted back with runOnUiThread, because they must run on the UI thread.
     */
    private void requestHotline(final HotlineItem item) {
        showToast("请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Sends the status shown in the list along with the uid. A null reply means the
                // lookup failed, and then only the progress indicator is cancelled.
                final CallStatus callStatus = CallManager.getInstance().getCallInfo(item.uid, item.status);
                if (callStatus != null) {
                    // Only when the call will go ahead (idle before and now, and enough gold) is
                    // the callee's head image fetched through BitmapLoader. This happens before
                    // the progress is dismissed and the call starts.
                    if (callStatus.status == 2 && item.status == 2 && UserSession.gold >= callStatus.price) {
                        BitmapLoader.getBitmap(mActivity, callStatus.route.head, true);
                    }
                    dismissProgress();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = null;
                            // The reply's price replaces the listed one, so the row and the gold
                            // check below use the same price.
                            if (item.pricePerMin != callStatus.price) {
                                item.pricePerMin = callStatus.price;
                                notifyDataSetChanged();
                            }
                            // A changed status takes priority: the row is redrawn and the user is
                            // told, but no call or reminder follows, so the user must tap again.
                            // For example, listed 2 and reply 1 turns the row into a reminder
                            // prompt.
                            if (item.status != callStatus.status) {
                                item.status = callStatus.status;
                                notifyDataSetChanged();
                                msg = "状态已发生更改";
                            } else if (item.status == 2) {
                                if (UserSession.gold < callStatus.price) {
                                    new PromptDialog(mActivity, true, null,
                                            "亲，金币不足，怎么聊呢？\n" +
                                                    "对方设置通话" + callStatus.price + "金币/分钟",
                                            "取消", "获取金币", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mActivity.startActivity(new Intent(mActivity, ChargeActivity.class));
                                        }
                                    }, true).show();
                                } else {
                                    CallManager.getInstance().startCall(0, callStatus);
                                }
                            } else {
                                // When the status is unchanged and not idle, the reply counts as a
                                // successful reminder request, and the row switches to the greyed
                                // set state.
                                item.remindSet = true;
                                notifyDataSetChanged();
                                msg = "设置成功";
                            }
                            // A toast appears only in the two branches that set msg. The dialog
                            // and call branches show nothing here.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(msg);
                            }
                        }
                    });
                } else {
                    cancelProgress();
                }
            }
        });
    }

    /**
     * Backing list, which stays null until setItems is called.
     */
    private List<HotlineItem> items;

    /**
     * Caches a row's child views in the convertView tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {

        SimpleDraweeView avatar;
        View authView;
        TextView nameText;
        View stateDot;
        TextView stateText;
        TextView introText;
        View noScoreView;
        RatingBar ratingBar;
        TextView scoreText;
        TextView costText;
        TextView promptText;
        View callButton;

        private ViewHolder() {
        }

    }
}
