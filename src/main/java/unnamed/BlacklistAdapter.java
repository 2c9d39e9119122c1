/*
 * Shows the blocked-user list in a list view. Each row shows the avatar, the name and the tms
 * value, formatted as a date or a relative time. Row views are reused through a ViewHolder stored
 * in the view tag.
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

public class BlacklistAdapter extends BaseListAdapter {
    private List<BlackUser> users;

    public BlacklistAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list by reference; null gives an empty list through getCount and getItem.
     */
    public void setUsers(List<BlackUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users != null ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_setting_black, parent, false);
            holder = new ViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView is reached only for positions below getCount, so users is not null here.
        BlackUser user = users.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.headImage, user.avatarUrl);
        holder.nameText.setText(user.nickname);
        holder.timeText.setText(DateUtils.formatDateOrRelative(user.tms));
        // Hides the divider under the last row. With three users, only position 2 hides it.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView headImage;
        TextView nameText;
        TextView timeText;
        View lineView;
    }
}
