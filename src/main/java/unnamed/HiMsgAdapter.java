/*
 * List adapter for HiMsg rows: each row shows avatar, name, preformatted time and content, plus a
 * divider on every row except the last. There is no click handling and no fallback icon, so the
 * image loader gets head as is, even when it is empty.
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

public class HiMsgAdapter extends BaseListAdapter {

    /**
     * Held by reference from setItems; getCount and getItem treat null as an empty list.
     */
    private List<HiMsg> items;

    public HiMsgAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setItems(List<HiMsg> items) {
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
        final HiMsgViewHolder viewHolder;
        // Views are looked up only for a new row; a recycled row returns its holder through the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_hi_msg, parent, false);
            viewHolder = new HiMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HiMsgViewHolder) convertView.getTag();
        }

        HiMsg hiMsg = items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon, hiMsg.head);
        viewHolder.nameText.setText(hiMsg.name);
        // Every row shows its time, unlike the grouped headers of the system-message adapters.
        viewHolder.timeText.setText(hiMsg.formattedTime);
        viewHolder.contentText.setText(hiMsg.content);
        // getCount() - 1 is the last index: with 3 items, positions 0 and 1 keep the divider and
        // position 2 hides it. VISIBLE is set explicitly because recycled rows keep their old
        // state.
        viewHolder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class HiMsgViewHolder {
        SimpleDraweeView icon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        View lineView;

        private HiMsgViewHolder() {
        }
    }
}
