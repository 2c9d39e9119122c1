/*
 * Shows users as rows with an avatar, a name and an agree button, and passes clicks on to a
 * listener from the caller instead of handling them. An agree click reports the row position with
 * code 1, and a click anywhere else on the row reports it with code 2. The owner decides what each
 * code does.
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

public class LiveHotlineAdapter extends BaseListAdapter {
    private List<RankUserInfo> users;
    private OnValueChangedListener callback;

    public LiveHotlineAdapter(MyActivity activity, OnValueChangedListener valueChangedListener) {
        mActivity = activity;
        callback = valueChangedListener;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged before the list redraws.
     */
    public void setUsers(List<RankUserInfo> rankUsers) {
        users = rankUsers;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_hotline, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.agreeButton = convertView.findViewById(R.id.v_agree);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankUserInfo user = users.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, user.headUrl);
        holder.nameText.setText(user.name);
        // Both listeners are rebound on every call so that a recycled row reports its current
        // position, not the position it was inflated for.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onValueChanged(position, 1);
            }
        });
        // Hides only the divider under the last row: with 4 users, position 3 gets GONE and
        // positions 0 to 2 stay VISIBLE.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onValueChanged(position, 2);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        View agreeButton;
        View lineView;

        private ViewHolder() {}
    }
}
