/*
 * List adapter that renders BlackcardMsg rows from a list passed to setItems and kept by
 * reference, not copied. getView reuses row views through a holder stored as the view tag, fills
 * icon, content, an optional tail and a time header, and sets a click handler. A tap opens
 * BlackcardCenterActivity only when the row has a non-empty tail and type 1; all other rows ignore
 * taps.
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
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;

import java.util.List;

public class BlackcardMsgAdapter extends BaseListAdapter {

    private List<BlackcardMsg> items;
    /**
     * Fallback icon for rows without their own iconUrl; stays null when system account 10012 has
     * no icon.
     */
    private String defaultIcon;

    public BlackcardMsgAdapter(MyActivity activity) {
        mActivity = activity;
        // Read once at construction, so a later change to that account's icon is not seen by this
        // adapter.
        SysInfo info = ChatDatabase.getSystemAccount(10012L);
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
        final BlackcardMsgViewHolder viewHolder;
        // Child views are looked up only for a freshly inflated row; a recycled row brings its
        // holder back through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_blackcard_msg, parent, false);
            viewHolder = new BlackcardMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentView = convertView.findViewById(R.id.v_content);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tailView = convertView.findViewById(R.id.v_tail);
            viewHolder.tailText = (TextView) convertView.findViewById(R.id.tv_tail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BlackcardMsgViewHolder) convertView.getTag();
        }
        final BlackcardMsg message = items.get(position);

        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon,
                TextUtils.isEmpty(message.iconUrl) ? defaultIcon : message.iconUrl);
        viewHolder.contentText.setText(message.content);
        // Type 0 rows carry no tail. The else branch sets VISIBLE explicitly because a recycled
        // row may still have GONE from a previous type 0 row.
        if (message.type == 0) {
            viewHolder.tailView.setVisibility(View.GONE);
        } else {
            viewHolder.tailText.setText(message.tail);
            viewHolder.tailView.setVisibility(View.VISIBLE);
        }
        // Shows the time on the first row, or when this row is more than 3 × 60 × 1000 = 180000
        // after the previous entry: previous 1000000 with current 1180001 shows it, current
        // 1180000 hides it. The check reads the previous list entry, so it depends on the list's
        // order.
        if (position == 0 || items.get(position - 1).timestamp + 3 * 60 * 1000 < message.timestamp) {
            viewHolder.timeText.setText(message.editTime);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so a recycled row never keeps the previous message's
        // action; message is final so the listener reads this row's data.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null tail disables the tap for every type.
                if (!TextUtils.isEmpty(message.tail)) {
                    switch (message.type) {
                        case 0:
                            //纯消息，不处理
                            break;
                        case 1:
                            mActivity.startActivity(new Intent(mActivity, BlackcardCenterActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    static class BlackcardMsgViewHolder {
        SimpleDraweeView icon;
        View contentView;
        TextView contentText;
        View tailView;
        TextView tailText;
        TextView timeText;

        private BlackcardMsgViewHolder() {
        }
    }
}
