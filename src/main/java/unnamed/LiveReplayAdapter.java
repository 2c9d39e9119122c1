/*
 * Binds LiveReplayItem rows to recycled item_live_replay views: cover image, name as the title,
 * and tms formatted as date and time. Unlike the other list adapters it takes no listener, and a
 * row tap only shows a toast with the item's id. setItems stores the list without notifying, and
 * getView reads it directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class LiveReplayAdapter extends BaseListAdapter {
    private List<LiveReplayItem> items;

    public LiveReplayAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    public void setItems(List<LiveReplayItem> items) {
        this.items = items;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LiveReplayViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_replay, parent, false);
            holder = new LiveReplayViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (LiveReplayViewHolder) convertView.getTag();
        }
        // item is final so the click listener created below can capture it.
        final LiveReplayItem item = items.get(position);
        // The cover goes through the avatar loader, not the placeholder loader the other adapters
        // use.
        ImageUtils.loadAvatarImage(holder.icon, item.coverUrl);
        holder.titleView.setText(item.name);
        // tms is passed on as it is. parseFromJson leaves it at 0 when the field is missing.
        holder.timeView.setText(DateUtils.formatDateWithTime(item.tms));

        // 设置分割线
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // The listener is set on every bind so a recycled view shows the id of the item now bound
        // to it.
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ToastUtils.show("id " + item.id);
            }
        });
        return convertView;
    }

    static class LiveReplayViewHolder {
        SimpleDraweeView icon;
        TextView titleView;
        TextView timeView;
        View divider;

        private LiveReplayViewHolder() {
        }
    }
}
