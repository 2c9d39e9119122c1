/*
 * Binds a list of AnchorItem rows to recycled item_anchor views. setItems only stores the list
 * reference and does not notify, and getView reads items directly, so the list must be set before
 * rows are drawn. Tapping a collapsed intro marks that item expanded and redraws the list. The
 * follow button reports (position, 1) to the OnValueChangedListener, which decides what follows.
 * Tapping the row itself logs an event and opens the anchor's profile.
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

public class AnchorListAdapter extends BaseListAdapter {
    private OnValueChangedListener listener;
    private List<AnchorItem> items;

    public AnchorListAdapter(MyActivity activity, OnValueChangedListener listener) {
        this.mActivity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show on the next rebind.
     */
    public void setItems(List<AnchorItem> items) {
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

    /**
     * The position is the id, so ids shift when rows are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AnchorViewHolder holder;
        // A freshly inflated view looks up its children once and caches them in a holder through
        // setTag. Recycled views take the holder back from getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_anchor, parent, false);
            holder = new AnchorViewHolder();
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authBadge = convertView.findViewById(R.id.v_auth);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.introView = (TextView) convertView.findViewById(R.id.tv_radio_intro);
            holder.followButton = convertView.findViewById(R.id.v_follow);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (AnchorViewHolder) convertView.getTag();
        }
        final AnchorItem item = items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.head, item.head);
        // The badge shows only for authState 1; every other value hides it.
        holder.authBadge.setVisibility(item.authState == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(item.name);
        holder.introView.setText(item.intro);

        // Expanded intros allow up to 10 lines and drop the tap listener, because a recycled view
        // may still carry the listener from a collapsed row.
        if (item.expanded) {
            holder.introView.setMaxLines(10);
            holder.introView.setOnClickListener(null);
            holder.introView.setClickable(false);
        } else {
            // Collapsed intros show 2 lines. A tap sets expanded and redraws the list, so the next
            // bind takes the branch above.
            holder.introView.setMaxLines(2);
            holder.introView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.expanded = true;
                    notifyDataSetChanged();
                }
            });
        }

        // A followState above 1 picks btn_follow_s; 0, 1 or a negative value picks btn_follow_n.
        holder.followButton.setBackgroundResource(item.followState > 1 ? R.drawable.btn_follow_s : R.drawable.btn_follow_n);
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_radio_nj_hot_attention");
                // The final position lets the listener report the row it was bound for. Code 1
                // marks a follow press.
                listener.onValueChanged(position, 1);
            }
        });

        // The divider is hidden only on the last row; with 5 items only position 4 has none.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_radio_nj_hot");
                AppNavigator.openProfileWithName(mActivity, item.uid, item.name);
            }
        });
        return convertView;
    }

    static class AnchorViewHolder {
        SimpleDraweeView head;
        View authBadge;
        View followButton;
        TextView nameView;
        TextView introView;
        View divider;

        private AnchorViewHolder() {
        }
    }
}
