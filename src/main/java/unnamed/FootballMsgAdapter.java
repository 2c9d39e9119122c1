/*
 * List adapter for BlackcardMsg rows with a fallback icon from system account 10013, the same tail
 * and time-header rules as the sibling adapters, and a single tap action. Unlike the others, the
 * click handler does not check the tail: any type 1 row enters a live room for message.uid, even
 * one with an empty tail.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class FootballMsgAdapter extends BaseListAdapter {

    private List<BlackcardMsg> items;
    private String defaultIcon;

    public FootballMsgAdapter(MyActivity activity) {
        mActivity = activity;
        // Read once at construction; defaultIcon stays null if the account has no icon.
        SysInfo info = ChatDatabase.getSystemAccount(10013L);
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
        final FootballMsgViewHolder viewHolder;
        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_football_msg, parent, false);
            viewHolder = new FootballMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentView = convertView.findViewById(R.id.v_content);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tailView = convertView.findViewById(R.id.v_tail);
            viewHolder.tailText = (TextView) convertView.findViewById(R.id.tv_tail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FootballMsgViewHolder) convertView.getTag();
        }
        final BlackcardMsg message = items.get(position);

        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon,
                TextUtils.isEmpty(message.iconUrl) ? defaultIcon : message.iconUrl);
        viewHolder.contentText.setText(message.content);
        // Type 0 hides the tail; other types set VISIBLE explicitly to undo a recycled row's GONE.
        if (message.type == 0) {
            viewHolder.tailView.setVisibility(View.GONE);
        } else {
            viewHolder.tailText.setText(message.tail);
            viewHolder.tailView.setVisibility(View.VISIBLE);
        }
        // First row always shows the time; later rows only when more than 180000 after the
        // previous entry, e.g. previous 0 and current 180001.
        if (position == 0 || items.get(position - 1).timestamp + 3 * 60 * 1000 < message.timestamp) {
            viewHolder.timeText.setText(message.editTime);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        // Set on every bind so recycled rows act on their current message.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (message.type) {
                    case 0:
                        //纯消息，不处理
                        break;
                    case 1:
                        // message.uid is set only by the seven-argument BlackcardMsg constructor;
                        // rows built with the eight-argument one pass 0 here.
                        AppNavigator.enterLiveRoom(mActivity, message.uid, null);
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    static class FootballMsgViewHolder {
        SimpleDraweeView icon;
        View contentView;
        TextView contentText;
        View tailView;
        TextView tailText;
        TextView timeText;

        private FootballMsgViewHolder() {
        }
    }
}
