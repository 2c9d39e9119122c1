/*
 * Shows channel tiles two per row, taking the left tile from index 2i and the right tile from
 * index 2i+1 of the list set by setChannels. Each tile loads its image from the item's description
 * field and shows its title. Tapping a tile first logs an analytics event through
 * reportChannelClick, then starts RadioChannelActivity with the adapter's channelType, the item's
 * lastId and its title as the "type", "id" and "name" extras. channelType is fixed at construction
 * and also selects which name-to-event table reportChannelClick uses.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.radio.RadioChannelActivity;

import java.util.List;

public class RadioChannelAdapter extends BaseListAdapter {

    /**
     * Public and replaced by setChannels; null yields zero rows.
     */
    public List<AnchorPageData> channels;
    /**
     * 0, 1 and 2 each pick one of the event tables in reportChannelClick; with any other value a
     * tapped tile logs nothing but still opens the channel screen with that type.
     */
    private int channelType;

    public RadioChannelAdapter(MyActivity activity, int type) {
        mActivity = activity;
        channelType = type;
    }

    /**
     * 上报频道点击事件
     */
    private void reportChannelClick(String name) {
        // TextUtils.isEmpty covers both null and "", so such titles are never logged.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String eventName;
        // Each branch matches the exact tile title against a fixed set of titles for that channel
        // type, and a title outside the set returns without logging, so a new title needs its own
        // branch to be counted. One title can map to different events under different types: the
        // title matched for the cure event under type 0 also maps to the emotion cure event under
        // type 2.
        switch (channelType) {
            case 0: // 频道
                if (name.equals("恋爱")) {
                    eventName = "click_radio_channel_love";
                } else if (name.equals("故事")) {
                    eventName = "click_radio_channel_story";
                } else if (name.equals("两性")) {
                    eventName = "click_radio_channel_sex";
                } else if (name.equals("音乐")) {
                    eventName = "click_radio_channel_music";
                } else if (name.equals("治愈")) {
                    eventName = "click_radio_channel_cure";
                } else if (name.equals("文学")) {
                    eventName = "click_radio_channel_literature";
                } else if (name.equals("娱乐")) {
                    eventName = "click_radio_channel_entertainment";
                } else if (name.equals("解惑")) {
                    eventName = "click_radio_channel_disabuse";
                } else if (name.equals("星座")) {
                    eventName = "click_radio_channel_constellation";
                } else if (name.equals("家庭")) {
                    eventName = "click_radio_channel_famliy";
                } else if (name.equals("电影")) {
                    eventName = "click_radio_channel_movie";
                } else if (name.equals("睡前")) {
                    eventName = "click_radio_channel_sleep";
                } else if (name.equals("二次元")) {
                    eventName = "click_radio_channel_2cy";
                } else if (name.equals("孤独")) {
                    eventName = "click_radio_channel_lonely";
                } else {
                    return;
                }
                break;
            case 1: // 场景
                if (name.equals("运动")) {
                    eventName = "click_radio_scene_sport";
                } else if (name.equals("宅着")) {
                    eventName = "click_radio_scene_sedentary";
                } else if (name.equals("发呆")) {
                    eventName = "click_radio_scene_ petrification";
                } else if (name.equals("躺着")) {
                    eventName = "click_radio_scene_lie";
                } else if (name.equals("塞车")) {
                    eventName = "click_radio_scene_stuck";
                } else if (name.equals("下雨")) {
                    eventName = "click_radio_scene_rain";
                } else if (name.equals("散步")) {
                    eventName = "click_radio_scene_walk";
                } else if (name.equals("做家务")) {
                    eventName = "click_radio_scene_housework";
                } else if (name.equals("旅行")) {
                    eventName = "click_radio_scene_travel";
                } else if (name.equals("起床")) {
                    eventName = "click_radio_scene_wake";
                } else {
                    return;
                }
                break;
            case 2: // 情绪
                if (name.equals("安静")) {
                    eventName = "click_radio_emotion_quiet";
                } else if (name.equals("欢快")) {
                    eventName = "click_radio_emotion_happy";
                } else if (name.equals("励志")) {
                    eventName = "click_radio_emotion_encouragement";
                } else if (name.equals("心痛")) {
                    eventName = "click_radio_emotion_heartache";
                } else if (name.equals("孤单")) {
                    eventName = "click_radio_emotion_lonely";
                } else if (name.equals("甜蜜")) {
                    eventName = "click_radio_emotion_sweet";
                } else if (name.equals("治愈")) {
                    eventName = "click_radio_emotion_cure";
                } else if (name.equals("思念")) {
                    eventName = "click_radio_emotion_miss";
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only after a branch has set eventName, because every unmatched path has already
        // returned.
        AppLog.logMessage(eventName);
    }

    public void setChannels(List<AnchorPageData> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        if (channels != null) {
            int count = channels.size();
            // Rounds up to whole rows of two: 7 channels give 3 + 1 = 4 rows, and the fourth row
            // holds only index 6.
            return count / 2 + (count % 2 == 0 ? 0 : 1);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (channels != null) {
            return channels.get(position);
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_channel_list, parent, false);
            holder = new ViewHolder();
            // The row's layout params are scaled once at inflation, so recycled rows keep that
            // size.
            ScreenInfo.scaleLayoutByWidth(convertView.getLayoutParams(), 0, 350);
            holder.ivLeft = (SimpleDraweeView) convertView.findViewById(R.id.iv_left);
            holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
            holder.ivRight = (SimpleDraweeView) convertView.findViewById(R.id.iv_right);
            holder.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
            holder.vRightTop = convertView.findViewById(R.id.v_right_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int padding = ScreenInfo.dpToPx(10);
        // Padding is reapplied on every bind because rows are recycled. Only the first row gets
        // top padding, so the gap between rows comes from each row's bottom padding alone.
        convertView.setPadding(padding, position == 0 ? padding : 0, padding, padding);

        // channels must be non-null when rows are drawn; the rounding in getCount keeps position *
        // 2 inside the list for every reported row.
        final AnchorPageData left = channels.get(position * 2);
        ImageUtils.loadDraweeImage(holder.ivLeft, left.description);
        holder.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportChannelClick(left.title);
                // The screen is opened with this adapter's channelType together with the tapped
                // item's lastId and title; the title also serves as the screen's name.
                mActivity.startActivity(new Intent(mActivity, RadioChannelActivity.class).putExtra("type", channelType).putExtra("id", left.lastId).putExtra("name", left.title));
            }
        });
        holder.tvLeft.setText(left.title);

        // Only the last row of an odd-length list lacks a right tile.
        if (position * 2 + 1 < channels.size()) {
            final AnchorPageData right = channels.get(position * 2 + 1);
            // Set back to VISIBLE because a recycled view may last have been used for the short
            // final row.
            holder.ivRight.setVisibility(View.VISIBLE);
            holder.vRightTop.setVisibility(View.VISIBLE);
            ImageUtils.loadDraweeImage(holder.ivRight, right.description);
            holder.ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportChannelClick(right.title);
                    mActivity.startActivity(new Intent(mActivity, RadioChannelActivity.class).putExtra("type", channelType).putExtra("id", right.lastId).putExtra("name", right.title));
                }
            });
            holder.tvRight.setText(right.title);
        } else {
            // INVISIBLE rather than GONE keeps the right tile's space in the row, so the left tile
            // does not shift. The image, click listener and title are cleared so a recycled row
            // shows nothing of the item it held before.
            holder.ivRight.setVisibility(View.INVISIBLE);
            holder.vRightTop.setVisibility(View.INVISIBLE);
            holder.ivRight.setController(null);
            holder.ivRight.setOnClickListener(null);
            holder.tvRight.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView ivLeft;
        TextView tvLeft;
        SimpleDraweeView ivRight;
        TextView tvRight;
        View vRightTop;
    }
}
