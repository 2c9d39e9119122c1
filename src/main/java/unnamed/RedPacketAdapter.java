/*
 * List adapter that shows red packets, each row with a title, a formatted time and a claim state.
 * The caller supplies the list through setPackets. Rows with type 0 show an enabled claim button
 * that reports the row position to the OnValueChangedListener given at construction, and other
 * types show a disabled "已领取" label.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class RedPacketAdapter extends BaseListAdapter {

    private List<RedPacket> packets;

    private OnValueChangedListener callback;

    public RedPacketAdapter(MyActivity a, OnValueChangedListener callback) {
        mActivity = a;
        this.callback = callback;
    }

    /**
     * Stores the given list itself; a null list makes getCount return 0 and getItem return null.
     */
    public void setPackets(List<RedPacket> packets) {
        this.packets = packets;
    }

    @Override
    public int getCount() {
        return packets != null ? packets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return packets != null ? packets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder stored as the tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_share_red_packet, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.lineView = convertView.findViewById(R.id.v_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RedPacket p = packets.get(position);
        holder.titleView.setText(p.title);
        holder.timeView.setText(DateUtils.formatDateTime(p.timestamp));
        if (p.type == 0) {
            holder.stateView.setEnabled(true);
            holder.stateView.setText("领取");
            // The claim click calls onValueChanged with the row position and 0; position is final,
            // so each bound listener keeps the position of the row it was bound for.
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onValueChanged(position, 0);
                }
            });
        } else {
            holder.stateView.setEnabled(false);
            holder.stateView.setText("已领取");
        }

        // The divider is hidden only on the last row: with 3 packets, position 2 hides it and
        // positions 0 and 1 show it.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView stateView;
        View lineView;
    }
}
