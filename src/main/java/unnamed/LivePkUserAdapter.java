/*
 * Lists the members of a RoomSeatInfo so one can be picked, with keyword filtering and single
 * selection. filterUsers rebuilds the shown list from owner.members and clears any selection.
 * Tapping a row records its position and writes the chosen member into owner.owner, which is how
 * the choice leaves this adapter.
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

import java.util.ArrayList;
import java.util.List;

public class LivePkUserAdapter extends BaseListAdapter {

    /**
     * Shared with the caller: members is the source list, and owner holds the selection output,
     * null when nothing is chosen.
     */
    private RoomSeatInfo owner;

    private List<RankUserInfo> filteredUsers;

    /**
     * Index into filteredUsers, with -1 for none. Every filter resets it because positions shift.
     */
    private int selectedPosition = -1;

    public LivePkUserAdapter(MyActivity activity, RoomSeatInfo data) {
        mActivity = activity;
        owner = data;
        // Starts as the full member list itself, not a copy.
        filteredUsers = owner.members;
    }

    public void filterUsers(final String keyword) {
        final int genderMale = 1;
        final int genderFemale = 2;
        // Stays -1 unless the keyword is one of the listed words: the first set gives 2 and the
        // second set gives 1.
        int searchGender = -1;
        selectedPosition = -1;
        owner.owner = null;
        if (TextUtils.isEmpty(keyword)) {
            filteredUsers = owner.members;
        } else {
            if (keyword.equals("女") || keyword.equals("女性")
                    || keyword.equals("女人") || keyword.equals("女的")
                    || keyword.equals("女主播") || keyword.equals("♀")) {
                searchGender = genderFemale;
            } else if (keyword.equals("男") || keyword.equals("男性")
                    || keyword.equals("男人") || keyword.equals("男的")
                    || keyword.equals("男主播") || keyword.equals("♂")) {
                searchGender = genderMale;
            }
            final int gender = searchGender;
            filteredUsers = new ArrayList<>();
            for (RankUserInfo item : owner.members) {
                // A member matches on any one test: the keyword appears in the name, in the uid's
                // digits, or in the suid's digits when suid is positive, or the gender is equal.
                // Searching "12" matches uid 51234, and a word from the second set matches every
                // member with gender 1.
                if (item.name.contains(keyword) || Long.toString(item.uid).contains(keyword) || (item.suid > 0L && Long.toString(item.suid).contains(keyword))
                        || gender == item.gender) {
                    filteredUsers.add(item);
                }
            }
            // An empty result still replaces the list, so the view shows no rows alongside the
            // toast.
            if (filteredUsers.size() == 0) {
                ToastUtils.showCenter("未搜到任何主播");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredUsers != null ? filteredUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return filteredUsers != null ? filteredUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_pk_user, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_head);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.sexIcon = convertView.findViewById(R.id.v_sex);
            holder.levelView = convertView.findViewById(R.id.v_level);
            holder.selectView = convertView.findViewById(R.id.v_select);
            holder.bodyView = convertView.findViewById(R.id.v_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RankUserInfo user = filteredUsers.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, user.headUrl);
        holder.nameText.setText(user.name);
        ProfileViewHelper.setSexBackground(user.gender, holder.sexIcon);
        ProfileViewHelper.setLevelBadge(user.level, holder.levelView);
        // Only the row whose position equals selectedPosition is marked.
        holder.selectView.setSelected(selectedPosition == position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws every row so the previous mark clears.
                selectedPosition = position;
                owner.owner = user;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        View sexIcon;
        View levelView;
        View selectView;
        View bodyView;
    }
}
