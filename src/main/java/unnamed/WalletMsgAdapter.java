/*
 * Each bind takes a WalletMsg from a list held by reference, loads its icon, and hands content and
 * info to ProfileViewHelper.setHyperlinkText, the only place info is used here. Row views are
 * inflated only when none is recycled and are kept in a holder set as the tag.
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

/**
 * Binds WalletMsg rows with an icon, linked content, time and a divider. Rows have no
 * click action of their own.
 */
public class WalletMsgAdapter extends BaseListAdapter {

    /**
     * null until setItems is called; getCount then reports 0 rows.
     */
    private List<WalletMsg> items;

    public WalletMsgAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setItems(List<WalletMsg> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final WalletMsgViewHolder viewHolder;
        if (convertView == null) {
            // Only a new row inflates and looks up its views; recycled rows reuse the holder.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_wallet_msg, parent, false);
            viewHolder = new WalletMsgViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WalletMsgViewHolder) convertView.getTag();
        }

        WalletMsg message = items.get(position);
        // Uses iconUrl directly, with no fallback when it is empty.
        ImageUtils.loadPlaceholderDraweeImage(viewHolder.icon, message.iconUrl);
        // The content goes through ProfileViewHelper together with message.info instead of a plain
        // setText.
        ProfileViewHelper.setHyperlinkText(mActivity, viewHolder.contentText, message.content, message.info);
        viewHolder.timeText.setText(message.formattedTime);
        // Hides the divider on the last row, e.g. position 4 of 5; other rows set VISIBLE so
        // recycled rows do not keep GONE.
        viewHolder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class WalletMsgViewHolder {
        SimpleDraweeView icon;
        TextView contentText;
        TextView timeText;
        View lineView;

        private WalletMsgViewHolder() {
        }
    }
}
