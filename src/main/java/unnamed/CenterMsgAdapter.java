/*
 * List adapter for BlackcardMsg rows that binds like the sibling system-message adapters (fallback
 * icon from system account 10005, no tail for type 0, time header after a 180000 gap) but has the
 * widest tap dispatch. A tap on a row with a non-empty tail routes by type to the VIP center with
 * the current user's id, name and avatar, to VIP purchase, to a titled web page, to the live
 * effect screen, or, for type 5, to a moderation menu built from the JSON in info. Menu choices 1
 * to 3 ask for confirmation in a PromptDialog and then call submitComplaint through TimedExecutor
 * with action codes 1, 2 or 3; choice 4 opens a separate disable-account dialog.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.me.LiveEffectActivity;
import com.qk.qingka.module.pay.VipBuyActivity;
import com.qk.qingka.module.pay.VipCenterActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterMsgAdapter extends BaseListAdapter {

    private List<BlackcardMsg> items;
    /**
     * Fallback icon read once in the constructor from system account 10005; null if that account
     * has no icon.
     */
    private String defaultIcon;

    public CenterMsgAdapter(MyActivity activity) {
        this.mActivity = activity;
        SysInfo info = ChatDatabase.getSystemAccount(10005L);
        if (!TextUtils.isEmpty(info.iconUrl)) {
            defaultIcon = info.iconUrl;
        }
    }

    public void setItems(List<BlackcardMsg> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CenterMsgViewHolder viewHolder;
        // Views are inflated and looked up only when there is no recycled row; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_center_msg, parent, false);
            viewHolder = new CenterMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentView = convertView.findViewById(R.id.v_content);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tailView = convertView.findViewById(R.id.v_tail);
            viewHolder.tailText = (TextView) convertView.findViewById(R.id.tv_tail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CenterMsgViewHolder) convertView.getTag();
        }
        final BlackcardMsg message = items.get(position);

        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon,
                TextUtils.isEmpty(message.iconUrl) ? defaultIcon : message.iconUrl);
        viewHolder.contentText.setText(message.content);
        // Type 0 hides the tail; the else branch sets VISIBLE explicitly because a recycled row
        // may still be GONE.
        if (message.type == 0) {
            viewHolder.tailView.setVisibility(View.GONE);
        } else {
            viewHolder.tailText.setText(message.tail);
            viewHolder.tailView.setVisibility(View.VISIBLE);
        }
        // Time header appears on the first row or after a gap over 180000 from the previous entry:
        // previous 500000 with current 680000 stays hidden, since 680000 is not less than 680000,
        // while 680500 shows it.
        if (position == 0 || items.get(position - 1).timestamp + 3 * 60 * 1000 < message.timestamp) {
            viewHolder.timeText.setText(message.editTime);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        // Rebuilt on every bind so a recycled row gets this message's action.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tail check applies to every type, type 5 included, so a moderation row with
                // JSON in info but an empty tail does nothing on tap.
                if (!TextUtils.isEmpty(message.tail)) {
                    // Types with no case here, such as 6 or -1, do nothing.
                    switch (message.type) {
                        case 0:
                            //纯消息，不处理
                            break;
                        case 1:
                            // Extras are read from UserSession at tap time, so they reflect the
                            // signed-in profile then, not when the row was bound.
                            mActivity.startActivity(new Intent(mActivity, VipCenterActivity.class)
                                    .putExtra("uid", UserSession.getUserId())
                                    .putExtra("name", UserSession.getProfile().nickname)
                                    .putExtra("head", UserSession.getProfile().avatarUrl));
                            break;
                        case 2:
                            mActivity.startActivity(new Intent(mActivity, VipBuyActivity.class));
                            break;
                        case 3:
                            // Type 3 opens message.value through the web launcher and passes the
                            // tail along with it.
                            WebLauncher.getInstance().openWebWithTitle(mActivity, message.value, message.tail);
                            break;
                        case 4:
                            mActivity.startActivity(new Intent(mActivity, LiveEffectActivity.class)); // live effect
                            break;
                        case 5:
                            // Type 5 carries a JSON object in info. A missing "uid" throws
                            // JSONException, which is caught, and no menu appears. "scene" and
                            // "id" default to 0 when absent.
                            if (!TextUtils.isEmpty(message.info)) {
                                try {
                                    JSONObject obj = new JSONObject(message.info);
                                    // getLong also throws when uid is present but not numeric, for
                                    // example "abc", which ends in the same catch.
                                    final long uid = obj.getLong("uid");
                                    final int scene = obj.optInt("scene");
                                    final long id = obj.optLong("id");
                                    // The order of these labels is the index the switch below acts
                                    // on: 0 view profile, 1 mute, 2 lift mute, 3 permanent ban, 4
                                    // disable account. Reordering them without the switch would
                                    // run the wrong action. This local list hides the adapter's
                                    // items field inside this block only.
                                    List<String> items = new ArrayList<>();
                                    items.add("查看资料");
                                    items.add("禁言");
                                    items.add("解除禁言");
                                    items.add("永久封号");
                                    items.add("禁用账号");

                                    DialogHelper.showListDialog(mActivity, true, 0, items, new OnValueChangedListener() {
                                        @Override
                                        public void onValueChanged(int oldValue, int newValue) {
                                            PromptDialog dialog;
                                            // newValue is treated as the index into the labels.
                                            // Cases 0 and 4 act directly and return; cases 1 to 3
                                            // only build a confirmation dialog and break, so the
                                            // shared dialog.show() after the switch displays it.
                                            // Any other value returns with nothing shown.
                                            switch (newValue) {
                                                case 0:
                                                    AppNavigator.openProfile(mActivity, uid);
                                                    return;
                                                case 1:
                                                    // On confirm: a toast, then submitComplaint with
                                                    // action code 1 and the uid, scene and id taken from
                                                    // info. A success toast follows only when it returns
                                                    // true, and cancelProgress runs either way.
                                                    dialog = new PromptDialog(mActivity, true, null, "确定对被举报用户禁言？", "取消", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showToast("正在禁言...");
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (RelationRepository.getInstance().submitComplaint(uid, scene, 1, null, 0, id)) {
                                                                        ToastUtils.show("禁言成功");
                                                                    }
                                                                    cancelProgress();
                                                                }
                                                            });
                                                        }
                                                    }, true);
                                                    break;
                                                case 2:
                                                    // Same flow as the mute case, with action code 2.
                                                    dialog = new PromptDialog(mActivity, true, null, "确定对被举报用户解除禁言？", "取消", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showToast("正在解除禁言...");
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (RelationRepository.getInstance().submitComplaint(uid, scene, 2, null, 0, id)) {
                                                                        ToastUtils.show("已解除禁言");
                                                                    }
                                                                    cancelProgress();
                                                                }
                                                            });
                                                        }
                                                    }, true);
                                                    break;
                                                case 3:
                                                    // Same flow again, with action code 3.
                                                    dialog = new PromptDialog(mActivity, true, null, "确定对被举报用户永久封号？", "取消", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showToast("正在封号...");
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (RelationRepository.getInstance().submitComplaint(uid, scene, 3, null, 0, id)) {
                                                                        ToastUtils.show("封号成功");
                                                                    }
                                                                    cancelProgress();
                                                                }
                                                            });
                                                        }
                                                    }, true);
                                                    break;
                                                case 4:
                                                    // The disable-account flow builds its own dialog, so
                                                    // this case returns before dialog.show().
                                                    DialogHelper.showDisableAccountDialog(mActivity, uid, scene, id, null);
                                                    return;
                                                default:
                                                    return;
                                            }
                                            // Reached only after cases 1 to 3, each of which
                                            // assigns dialog; every other path has already
                                            // returned.
                                            dialog.show();
                                        }
                                    }).show();
                                } catch (JSONException e) {
                                    // A malformed info string only prints the stack trace, and the
                                    // tap then has no visible effect.
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    static class CenterMsgViewHolder {
        SimpleDraweeView icon;
        View contentView;
        TextView contentText;
        View tailView;
        TextView tailText;
        TextView timeText;

        private CenterMsgViewHolder() {
        }
    }
}
