/*
 * Shows ConversationRecord entries as rows of item_record, with a ViewHolder cached in each row's
 * tag. Row 0 always uses a bitmap decoded once in the constructor, while other rows load iconUrl.
 * The count badge is read from ChatDatabase by uid on every bind rather than taken from the
 * record. setItems replaces the list reference only, so callers follow it with
 * notifyDataSetChanged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class RecordAdapter extends BaseListAdapter {
    /**
     * Decoded once per adapter and shared by every bind of row 0, so scrolling does not decode it
     * again.
     */
    private Bitmap defaultBitmap;
    /**
     * Null until setItems; getCount then returns 0 and no row is bound.
     */
    private List<ConversationRecord> items;

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView contentView;
        TextView countView;
        View divider;
        TextView nameView;
        TextView timeView;

        private ViewHolder() {
        }
    }

    public RecordAdapter(MyActivity activity) {
        this.mActivity = activity;
        this.defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_record_qk);
    }

    public void setItems(List<ConversationRecord> items2) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_record, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationRecord item = this.items.get(position);
        // The first entry always shows the built-in icon
        if (position == 0) {
            holder.avatar.setImageBitmap(this.defaultBitmap);
        } else {
            ImageUtils.loadPlaceholderDraweeImage(holder.avatar, item.iconUrl);
        }
        holder.nameView.setText(item.name);
        holder.timeView.setText(item.editTime);
        // For idType 1 every '#' is removed before display, e.g. "#tag# text" shows as "tag text";
        // other types show content unchanged.
        holder.contentView.setText(item.idType == 1 ? item.content.replace("#", "") : item.content);
        View view = holder.divider;
        // Recycled rows keep their old visibility, so both views are set on every bind: VISIBLE
        // by default, GONE when there is nothing to show.
        int i = View.VISIBLE;
        // Hides the divider on the last row only, e.g. on position 2 when there are 3 rows.
        view.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // One database lookup per bind, so the badge shows the latest stored count whenever the
        // list redraws, for example after notifyDataSetChanged.
        int num = ChatDatabase.getRecordNum(item.uid);
        holder.countView.setText(Integer.toString(num));
        TextView textView = holder.countView;
        if (num == 0) {
            i = View.GONE;
        }
        textView.setVisibility(i);
        return convertView;
    }
}
