/*
 * List adapter for saved notice texts. Each row shows one text, copies it to the clipboard when
 * the text is tapped, and has send, edit and delete buttons. Those buttons report to the listener
 * as onValueChanged(position, action), with 0 for send, 1 for edit and 2 for delete. The listener
 * decides what each action does to the list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter {

    private List<String> items;
    private OnValueChangedListener listener;

    public NoticeAdapter(MyActivity activity, OnValueChangedListener listener) {
        this.mActivity = activity;
        // The listener is called without a null check in every button click, so it must not be
        // null.
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        // Only the reference is stored, and no redraw is triggered here.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so getView is not reached before setItems.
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
        NoticeViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_chat_notice, parent, false);
            holder = new NoticeViewHolder();

            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.sendButton = convertView.findViewById(R.id.v_send);
            holder.editButton = convertView.findViewById(R.id.v_edit);
            holder.deleteButton = convertView.findViewById(R.id.v_delete);

            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        final String content = items.get(position);
        holder.contentView.setText(content);

        // All four click listeners are set again on each bind. A recycled row would otherwise
        // still act on the text and position it showed before.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemUtils.copyToClipboard(mActivity, content, true);
            }
        });

        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(position, 0);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(position, 1);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(position, 2);
            }
        });

        return convertView;
    }

    static class NoticeViewHolder {
        TextView contentView;
        View sendButton;
        View editButton;
        View deleteButton;

        private NoticeViewHolder() {}
    }
}
