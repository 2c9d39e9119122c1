/*
 * Shows a list of albums, each opening an album detail activity when tapped. setData stores the
 * owner's uid, name, avatar and fan name next to the entries, and every row's click sends these
 * along with that album's id and title. Rows follow the view-holder pattern: views are looked up
 * once per inflated row and reused through the row's tag.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.radio.SpecialProgramActivity;

import java.util.List;

public class SpecialListAdapter extends BaseListAdapter {
    private long uid;
    private String userName;
    private String userHead;
    private String fansName;
    private List<SpecialItem> items;

    public SpecialListAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Replaces both the owner fields and the list without notifying the list view, so the caller
     * must refresh it afterwards.
     */
    public void setData(long uid, String userName, String userHead, String fansName, List<SpecialItem> items) {
        this.uid = uid;
        this.userName = userName;
        this.userHead = userHead;
        this.fansName = fansName;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Position is not range-checked; an out-of-range position throws from List.get.
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpecialViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_special, parent, false);
            holder = new SpecialViewHolder();
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);
            holder.updateText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (SpecialViewHolder) convertView.getTag();
        }
        // items is non-null here because getCount returned a positive size.
        final SpecialItem item = items.get(position);
        ImageUtils.loadThumbnailImage(holder.cover, item.coverUrl);
        holder.title.setText(item.name);
        // The subtitle shows the latest program name after a fixed prefix.
        holder.updateText.setText("更新至：" + item.programName);
        // The divider is hidden only under the last row.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // Rebound on each call so a recycled row opens the item it now shows. The owner fields are
        // read at tap time, so a later setData changes what already-bound rows send.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SpecialProgramActivity.class);
                // The extras carry the album id and title plus the four owner fields under fixed
                // keys.
                intent.putExtra("id", item.programId);
                intent.putExtra("title", item.name);
                intent.putExtra("uid", uid);
                intent.putExtra("name", userName);
                intent.putExtra("head", userHead);
                intent.putExtra("fans_name", fansName);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class SpecialViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView updateText;
        View divider;

        private SpecialViewHolder() {}
    }

}
