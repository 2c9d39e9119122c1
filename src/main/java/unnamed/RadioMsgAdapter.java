/*
 * List adapter that shows WalletMsg rows in the item_radio_msg layout: icon, plain content text,
 * formattedTime and a divider hidden on the last row. It has no tap handling and reads neither
 * info nor type, whereas WalletMsgAdapter renders content with links built from info.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class RadioMsgAdapter extends BaseListAdapter {

    /**
     * Held by reference from setItems; a null list counts as empty in getCount and getItem.
     */
    private List<WalletMsg> items;

    public RadioMsgAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setItems(List<WalletMsg> items) {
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
        final RadioMsgViewHolder viewHolder;
        if (convertView == null) {
            // Inflated once per new row; the holder is stored as the tag for reuse.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_radio_msg, parent, false);
            viewHolder = new RadioMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RadioMsgViewHolder) convertView.getTag();
        }
        WalletMsg message = items.get(position);

        // No fallback icon: an empty iconUrl goes to the loader unchanged.
        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon, message.iconUrl);
        viewHolder.contentText.setText(message.content);
        viewHolder.timeText.setText(message.formattedTime);
        // With 2 items, position 1 is last and hides the divider; VISIBLE is set explicitly for
        // recycled rows.
        viewHolder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class RadioMsgViewHolder {
        SimpleDraweeView icon;
        TextView contentText;
        TextView timeText;
        View lineView;

        private RadioMsgViewHolder() {
        }
    }
}
