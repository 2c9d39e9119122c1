package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Chat list of the live room: one line per message, "name: text" (or the plain text of a system
 * line). The background type follows the room's mode: 0 a dark bubble, other values transparent.
 */
public class MessageAdapter extends BaseAdapter {

    private final Activity activity;
    private final LiveCallback callback;
    private List<LiveMessage> messages;
    private RoomInfo roomInfo;
    private int backgroundType;

    public MessageAdapter(Activity activity, LiveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setData(List<LiveMessage> messages, RoomInfo roomInfo) {
        this.messages = messages;
        this.roomInfo = roomInfo;
        notifyDataSetChanged();
    }

    public void setBackgroundType(int type) {
        if (backgroundType != type) {
            backgroundType = type;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        LiveMessage m = messages.get(position);
        String name = !TextUtils.isEmpty(m.name) ? m.name : m.nickname;
        String text = !TextUtils.isEmpty(m.text) ? m.text : m.content;
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(m.giftName)) {
            text = "送了" + m.giftName;
        }
        tv.setText(TextUtils.isEmpty(name) ? (text == null ? "" : text) : name + "：" + (text == null ? "" : text));
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(backgroundType == 0 ? 0x66000000 : Color.TRANSPARENT);
        int pad = ScreenInfo.dpToPx(6);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return tv;
    }
}
