/*
 * List adapter for BlackcardMsg rows whose icon falls back to system account 10010 and whose taps
 * use message.value as a numeric id. Binding matches the sibling adapters: no tail for type 0, and
 * a time header on the first row or after a gap over 180000 from the previous row. Type 1 loads a
 * profile through ProfileManager inside TimedExecutor, clears the progress, and only when a
 * profile comes back opens ChatActivity via runOnUiThread. Types 2 to 4 parse value and open a
 * radio page, a profile or a purchase screen directly.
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
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;

import java.util.List;

public class DhfanMsgAdapter extends BaseListAdapter {

    private List<BlackcardMsg> items;
    private String defaultIcon;

    public DhfanMsgAdapter(MyActivity activity) {
        mActivity = activity;
        // Fallback icon read once here; null when system account 10010 has no icon.
        SysInfo info = ChatDatabase.getSystemAccount(10010L);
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
        final DhfanMsgViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_dhfan_msg, parent, false);
            viewHolder = new DhfanMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentView = convertView.findViewById(R.id.v_content);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tailView = convertView.findViewById(R.id.v_tail);
            viewHolder.tailText = (TextView) convertView.findViewById(R.id.tv_tail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DhfanMsgViewHolder) convertView.getTag();
        }
        final BlackcardMsg message = items.get(position);

        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon,
                TextUtils.isEmpty(message.iconUrl) ? defaultIcon : message.iconUrl);
        viewHolder.contentText.setText(message.content);
        // Tail hidden for type 0 and explicitly shown otherwise, because recycled rows keep their
        // last visibility.
        if (message.type == 0) {
            viewHolder.tailView.setVisibility(View.GONE);
        } else {
            viewHolder.tailText.setText(message.tail);
            viewHolder.tailView.setVisibility(View.VISIBLE);
        }
        // Example: previous entry 2000000 and this one 2200000 differ by 200000 > 180000, so the
        // time shows; at 2100000 it is hidden.
        if (position == 0 || items.get(position - 1).timestamp + 3 * 60 * 1000 < message.timestamp) {
            viewHolder.timeText.setText(message.editTime);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty tail disables every action, including the profile load of type 1.
                if (!TextUtils.isEmpty(message.tail)) {
                    switch (message.type) {
                        case 0:
                            //纯消息，不处理
                            break;
                        case 1:
                            // Paired with cancelProgress inside the task, which runs whether or
                            // not a profile came back.
                            showProgress();
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    // value is parsed as a long, so it must be a decimal string
                                    // such as "12345".
                                    final ProfileDetail up = ProfileManager.getInstance().loadUserInfo(Long.valueOf(message.value), true);
                                    cancelProgress();
                                    // A null result opens nothing, and no message is shown to the
                                    // user.
                                    if (up != null) {
                                        // startActivity goes through runOnUiThread because this
                                        // code runs inside the TimedExecutor task; up is final so
                                        // the posted runnable can read it.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.startActivity(new Intent(mActivity, ChatActivity.class)
                                                        .putExtra("uid", up.uid)
                                                        .putExtra("name", up.nickname)
                                                        .putExtra("head", up.avatarUrl));
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        case 2://跳转到指定电台
                            // The parsed value is sent under the "uid" extra.
                            mActivity.startActivity(new Intent(mActivity, RadioInfoActivity.class)
                                    .putExtra("uid", Long.valueOf(message.value)));
                            break;
                        case 3:
                            // Types 3 and 4 parse value the same way; types above 4 do nothing.
                            AppNavigator.openProfile(mActivity, Long.valueOf(message.value));
                            break;
                        case 4:
                            mActivity.startActivity(new Intent(mActivity, DHFanBuyActivity.class)
                                    .putExtra("uid", Long.valueOf(message.value)));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    static class DhfanMsgViewHolder {
        SimpleDraweeView icon;
        View contentView;
        TextView contentText;
        View tailView;
        TextView tailText;
        TextView timeText;

        private DhfanMsgViewHolder() {
        }
    }
}
