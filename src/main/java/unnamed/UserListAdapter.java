/*
 * Binds a list of users into rows showing avatar, sex marker, name, VIP badge and intro, reusing
 * row views through a cached holder. Tapping a row opens that user's profile. The last row swaps
 * its short divider for the other line view.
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

public class UserListAdapter extends BaseListAdapter {

    private List<UserListItem> users;

    /**
     * Sets mActivity, which both inflation and the profile click use.
     */
    public UserListAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setUsers(List<UserListItem> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView runs only after setUsers.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return users != null ? users.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final UserViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_program_user,
                    viewGroup, false);

            holder = new UserViewHolder();
            holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            holder.sexView = view.findViewById(R.id.v_sex);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.vipView = (TextView) view.findViewById(R.id.tv_vip);
            holder.vipYearView = view.findViewById(R.id.v_vip_year);
            holder.infoView = (TextView) view.findViewById(R.id.tv_info);
            holder.shortLineView = view.findViewById(R.id.v_line_short);
            holder.lineView = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }

        final UserListItem user = users.get(i);

        ImageUtils.loadPlaceholderDraweeImage(holder.avatarView, user.head);
        // sex 1 gets the male marker; every other value, 0 included, gets the female one.
        holder.sexView.setBackgroundResource(user.sex == 1 ? R.drawable.shape_head_sex_m :
                R.drawable.shape_head_sex_f);
        holder.nameView.setText(user.name);

        // vipType 0 hides both badges, 1 uses the expired style, 2 uses the normal style, and 3
        // uses the normal style plus the year badge; any other value sets neither view, so a
        // recycled row keeps what its previous user set.
        switch (user.vipType) {
            case 0:
                holder.vipView.setVisibility(View.GONE);
                holder.vipYearView.setVisibility(View.GONE);
                break;

            case 1:
                // The badge text is VIP followed by vipExpire; for example, 5 gives VIP5.
                holder.vipView.setText("VIP" + user.vipExpire);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip_expired);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.GONE);
                break;

            case 2:
                holder.vipView.setText("VIP" + user.vipExpire);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.GONE);
                break;

            case 3:
                holder.vipView.setText("VIP" + user.vipExpire);
                holder.vipView.setBackgroundResource(R.drawable.shape_vip);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipYearView.setVisibility(View.VISIBLE);
                break;
        }

        holder.infoView.setText(user.intro);

        // Only the last row shows lineView and the others show shortLineView; with 4 users, rows 0
        // to 2 show the short one.
        holder.shortLineView.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.lineView.setVisibility(i == getCount() - 1 ? View.VISIBLE : View.GONE);

        // Set on every bind, so a recycled row opens its current user.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openProfileWithName(mActivity, user.userId, user.name);
            }
        });

        return view;
    }

    static class UserViewHolder {

        SimpleDraweeView avatarView;
        View sexView;
        TextView nameView;
        TextView vipView;
        View vipYearView;
        TextView infoView;
        View shortLineView;
        View lineView;
    }
}
