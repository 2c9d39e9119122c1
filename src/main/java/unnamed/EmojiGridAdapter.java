/*
 * Feeds one page of the emoji grid. Each grid position is offset by the page number to an index in
 * the panel's emoji list, and one extra cell at the end stands for the delete key. Cells are
 * reused through a holder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.qingka.R;

public class EmojiGridAdapter extends BaseAdapter {

    private EmojiPanel emojiSource;
    private LayoutInflater inflater;
    private int page;
    private int pageSize;

    public EmojiGridAdapter(Context context, EmojiPanel emojiSource, int page, int pageSize) {
        this.emojiSource = emojiSource;
        this.inflater = LayoutInflater.from(context);
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * With page 1 and page size 20, position 3 maps to emoji index 23.
     */
    private int toEmojiIndex(int position) {
        return position + page * pageSize;
    }

    @Override
    public int getCount() {
        // One cell more than the page size, because the last cell is the delete key. Positions
        // past the end of the emoji list still count; getEmoji returns an empty string for them,
        // so they show as blank cells.
        return pageSize + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == pageSize ? "删除" : emojiSource.getEmoji(toEmojiIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return toEmojiIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_emoji, parent, false);
            holder = new EmojiViewHolder();

            holder.icon = (TextView) convertView.findViewById(R.id.tv_icon);

            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        String emoji = (String) getItem(position);
        // The delete marker is compared by value. Its cell shows only the delete drawable, while
        // an emoji cell clears the background because a recycled view may still carry the delete
        // drawable.
        if (emoji.equals("删除")) {
            holder.icon.setText("");
            holder.icon.setBackgroundResource(R.drawable.ic_emoticon_delete);
        } else {
            holder.icon.setText(emoji);
            holder.icon.setBackgroundResource(0);
        }

        return convertView;
    }

    class EmojiViewHolder {
        TextView icon;
    }
}
