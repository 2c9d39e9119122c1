/*
 * Lists queued users as rows with avatar, name, sex and level badges, and optionally an agree
 * button on each row. Clicking agree sends a request for that user off the main thread. When the
 * result code is 1, or -1004, the user is removed from the list, and the count label, empty view
 * and bottom view are updated to match. The caller supplies the list, the count label, the empty
 * view and the bottom view, so the caller's list also loses the removed rows.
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

public class CallApplyAdapter extends BaseListAdapter {

    /**
     * Holds the caller's list object; after an accepted request the row is removed from this list
     * directly.
     */
    private List<RankUserInfo> users;
    /**
     * Fixed for the adapter's life, so the agree button's visibility only needs setting when a row
     * is inflated.
     */
    private boolean showAgree;
    private View emptyView;
    private TextView countText;
    private View bottomView;

    public CallApplyAdapter(MyActivity activity, List<RankUserInfo> rankUsers, boolean showAgreeButton, View emptyHintView, TextView countTextView, View bottomView) {
        mActivity = activity;
        users = rankUsers;
        showAgree = showAgreeButton;
        emptyView = emptyHintView;
        countText = countTextView;
        this.bottomView = bottomView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked to read from it.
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_fun_call_apply, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sexIcon = convertView.findViewById(R.id.v_sex);
            holder.levelIcon = convertView.findViewById(R.id.v_level);
            holder.agreeButton = convertView.findViewById(R.id.v_agree);
            // Set only on inflation, because every recycled row comes from this same adapter and
            // already has the right visibility.
            holder.agreeButton.setVisibility(showAgree ? View.VISIBLE : View.GONE);
            holder.body = convertView.findViewById(R.id.v_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RankUserInfo user = users.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, user.headUrl);
        holder.nameText.setText(user.name);
        ProfileViewHelper.setSexBackground(user.gender, holder.sexIcon);
        ProfileViewHelper.setLevelBadge(user.level, holder.levelIcon);
        if (showAgree) {
            // A new listener is bound on every call so that a recycled row acts on the user it now
            // shows, captured here as user.
            holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BaseLoadTask(mActivity, "正在操作...") {
                        @Override
                        protected Object loadInBackground() {
                            return LiveRoomManager.getInstance().sendRequest(user.uid, 1, null, 0L);
                        }
                        @Override
                        protected void onDataLoaded(View view, Object data) {
                            int resultCode = ((BaseModel) data).getResultCode();
                            switch (resultCode) {
                            // Code 1 shows a confirmation toast and removes the user; -1004
                            // removes the user without a toast; any other code leaves the list
                            // unchanged.
                            case -1004:
                            case 1:
                                if (resultCode == 1) {
                                    ToastUtils.show("已同意");
                                }
                                users.remove(user);
                                // While users remain, the label shows the new count: with 3 queued
                                // and one accepted it reads 2. When the last user goes, the empty
                                // hint appears, the label is cleared and the bottom view is
                                // hidden.
                                if (users.size() > 0) {
                                    countText.setText("当前排麦人数: " + users.size());
                                    notifyDataSetChanged();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    countText.setText("");
                                    bottomView.setVisibility(View.GONE);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    };
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        View sexIcon;
        View levelIcon;
        View agreeButton;
        View body;

        private ViewHolder() {}
    }
}
