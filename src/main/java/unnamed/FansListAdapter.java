/*
 * Binds FanItem rows to recycled item_fans views, drawing the follow button from followState.
 * Every user action goes back to the OnValueChangedListener as (position, code): 1 for the follow
 * button and 2 for a tap on the row itself. The listener decides what happens next. setItems only
 * stores the list, and getView reads it without a null check.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class FansListAdapter extends BaseListAdapter {
    private OnValueChangedListener listener;
    private List<FanItem> items;

    public FansListAdapter(MyActivity activity, OnValueChangedListener listener) {
        this.mActivity = activity;
        this.listener = listener;
    }

    public void setItems(List<FanItem> items) {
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        FansViewHolder holder;
        // The holder pattern means findViewById runs only once for each inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_fans, parent, false);
            holder = new FansViewHolder();
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.followButton = (Button) convertView.findViewById(R.id.btn_follow);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (FansViewHolder) convertView.getTag();
        }
        FanItem item = items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.head, item.head);
        holder.nameView.setText(item.name);
        // A followState above 1 shows the grey 已关注 button with black text; otherwise the yellow 关注
        // button with dark text is shown. Both branches set the background, text and color, so a
        // recycled view never keeps the other state.
        if (item.followState > 1) {
            holder.followButton.setBackgroundResource(R.drawable.btn_list_grey);
            holder.followButton.setText("已关注");
            holder.followButton.setTextColor(0xff000000);
        } else {
            holder.followButton.setBackgroundResource(R.drawable.btn_list_yellow);
            holder.followButton.setText("关注");
            holder.followButton.setTextColor(0xff584800);
        }
        // The listener is replaced on every bind so a recycled view reports its current position.
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(position, 1);
            }
        });

        // The divider is hidden only on the last row.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Code 2 tells a row tap apart from the follow button's code 1.
                listener.onValueChanged(position, 2);
            }
        });
        return convertView;
    }

    static class FansViewHolder {
        SimpleDraweeView head;
        TextView nameView;
        Button followButton;
        View divider;

        private FansViewHolder() {
        }
    }

}
