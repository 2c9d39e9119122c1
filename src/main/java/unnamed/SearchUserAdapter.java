/*
 * Shows user search results with an avatar, an authorization badge, the name and the note. Tapping
 * a row opens that user's profile by uid and nickname. Rows reuse their views through a ViewHolder
 * kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class SearchUserAdapter extends BaseListAdapter {
    private List<RecommendUserInfo> users;

    public SearchUserAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list by reference; null yields no rows.
     */
    public void setUsers(List<RecommendUserInfo> users) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_search_user, parent, false);
            holder = new ViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authView = convertView.findViewById(R.id.v_auth);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below captures this row's user.
        final RecommendUserInfo user = users.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.headImage, user.avatarUrl);
        // The badge shows only when auth_state was 1 in the search response. GONE also frees its
        // space in the row.
        holder.authView.setVisibility(user.authorized ? View.VISIBLE : View.GONE);
        holder.nameText.setText(user.nickname);
        holder.infoText.setText(user.note);
        // Hides the divider under the last row only.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // The listener is replaced on every bind, so a recycled row opens the user it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openProfileWithName((Context) mActivity, user.uid, user.nickname);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView headImage;
        View authView;
        TextView nameText;
        TextView infoText;
        View lineView;
    }
}
