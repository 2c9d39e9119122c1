/*
 * Adapts a list of CommentItem rows for display, each row either a program entry (type 0) or a
 * comment entry. setItems swaps in the caller's list, and getCount and getItem treat a null list
 * as empty. getView binds one row, reusing a recycled view's RecordFeedHolder from its tag so
 * findViewById runs once per inflated view. Tapping the avatar opens the author's profile; tapping
 * a program row's content opens that program.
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

public class RecordFeedAdapter extends BaseListAdapter {

    /**
     * Holds the caller's list reference as given; null until setItems runs, which getCount reports
     * as zero rows.
     */
    private List<CommentItem> items;

    public RecordFeedAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setItems(List<CommentItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RecordFeedHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are cached in a holder stored as the view's tag.
        if (convertView == null) {
            holder = new RecordFeedHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_record_praise, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authView = convertView.findViewById(R.id.v_auth);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = convertView.findViewById(R.id.v_content);
            holder.leftLabel = (TextView) convertView.findViewById(R.id.tv_content_left);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.divider = convertView.findViewById(R.id.v_line);

            convertView.setTag(holder);
        } else {
            holder = (RecordFeedHolder) convertView.getTag();
        }

        final CommentItem item = items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, item.head);
        // Listeners are reattached on every bind because the view may be recycled from another
        // position; item is final so the closure uses this row's data.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName(mActivity, item.uid, item.name);
            }
        });
        // The badge shows only for authState 1; any other value hides it, which also resets a
        // recycled row that showed it.
        holder.authView.setVisibility(item.authState == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(item.name);
        holder.descView.setText(item.des);
        holder.timeView.setText(item.timeText);

        if(item.type == 0) {
            // 我的节目：
            holder.leftLabel.setText("我的节目");
            holder.contentText.setText("《" + item.programName + "》");
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openProgram(mActivity, item.uid, item.name, item.head, item.programId, item.programType, item.audioUrl, item.programName, item.programUrl, item.programDur);
                }
            });
        } else{
            // 我的评论：
            holder.leftLabel.setText("我的评论：");
            holder.contentText.setText(item.commentTxt);
            // Clearing the listener stops a recycled view that last showed a program row from
            // still opening that program.
            holder.contentView.setOnClickListener(null);
        }

        // Hides the divider under the last row only; e.g. with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class RecordFeedHolder {

        SimpleDraweeView avatar;
        View authView;
        TextView nameView;
        TextView descView;
        TextView timeView;
        View contentView;
        TextView leftLabel;
        TextView contentText;
        View divider;

    }

}
