/*
 * Binds a list of FollowerInfo entries into rows of item_record_contact, reusing each inflated row
 * through a ViewHolder kept in the view's tag. setItems only swaps the list reference, so the
 * caller must follow it with notifyDataSetChanged for the rows to redraw. Taps are not handled
 * here but passed on to the OnValueChangedListener: (position, 1) for the state icon and
 * (position, 2) for the rest of the row.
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

public class ContactAdapter extends BaseListAdapter {
    /**
     * Null until setItems is called; getCount and getItem then report an empty list.
     */
    private List<FollowerInfo> items;
    private OnValueChangedListener listener;

    /**
     * Caches the child views found once at inflation so later binds of a recycled row skip
     * findViewById.
     */
    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView ageView;
        TextView cityView;
        View lineView;
        View stateView;
        TextView timeView;
        TextView titleView;

        private ViewHolder() {
        }
    }

    public ContactAdapter(MyActivity activity, OnValueChangedListener listener2) {
        this.mActivity = activity;
        this.listener = listener2;
    }

    public void setItems(List<FollowerInfo> items2) {
        this.items = items2;
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_record_contact, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
            holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateView = convertView.findViewById(R.id.v_state);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view is set on each bind because a recycled row still shows the previous item's
        // values.
        FollowerInfo item = this.items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, item.avatarUrl);
        holder.titleView.setText(item.relationText);
        // gender 1 selects shape_age_m; any other value, including 0, selects shape_age_f.
        holder.ageView.setBackgroundResource(item.gender == 1 ? R.drawable.shape_age_m : R.drawable.shape_age_f);
        holder.ageView.setText(Integer.toString(item.age));
        // The age text is still set when hidden; an age of 0 or less hides the badge.
        holder.ageView.setVisibility(item.age > 0 ? View.VISIBLE : View.GONE);
        holder.cityView.setText(item.city);
        holder.timeView.setText(item.timeText);
        // The click wired below reports type 1 for both icons, so the listener must read the
        // item's both flag itself to tell them apart.
        holder.stateView.setBackgroundResource(item.both ? R.drawable.ic_record_contact_chat : R.drawable.ic_record_contact_follow);
        // New listeners are attached on each bind so the captured position matches the row's
        // current item, not the one the view was first inflated for.
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContactAdapter.this.listener.onValueChanged(position, 1);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContactAdapter.this.listener.onValueChanged(position, 2);
            }
        });
        // Hides the separator under the last row only: with five items, position 4 gets GONE and
        // positions 0 to 3 VISIBLE.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
