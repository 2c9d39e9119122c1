/*
 * Binds GiftMessage rows showing the sender, gift icon and count, earned points and an optional
 * message, inflating each row view once and reusing it through a holder kept in its tag. The
 * adapter does not act on taps itself: the give button and the whole row both report the tapped
 * position to the OnValueChangedListener passed to the constructor, which decides what happens.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class RecordGiftAdapter extends BaseListAdapter {

    private List<GiftMessage> gifts;
    /**
     * Called from both click listeners without a null check, so it must be set whenever a row can
     * be tapped.
     */
    private OnValueChangedListener listener;

    public RecordGiftAdapter(MyActivity activity, OnValueChangedListener listener) {
        mActivity = activity;
        this.listener = listener;
    }

    public void setGifts(List<GiftMessage> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts != null ? gifts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RecordGiftHolder holder;

        if (convertView == null) {
            holder = new RecordGiftHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_record_gift, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.giftIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
            holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift);
            holder.points = (TextView) convertView.findViewById(R.id.tv_points);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.giveView = (TextView) convertView.findViewById(R.id.tv_give);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (RecordGiftHolder) convertView.getTag();
        }

        GiftMessage gift = gifts.get(position);

        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, gift.headUrl);
        holder.nameView.setText(gift.name);
        holder.timeView.setText(gift.timeText);
        // Passes a fixed 135 by 135 size for the gift icon.
        ImageUtils.loadDraweeImageResized(holder.giftIcon, gift.giftIcon, 135, 135);
        // Joins name and count with " X", e.g. giftName Rose and giftNum 3 give "Rose X3".
        holder.giftName.setText(gift.giftName + " X" + gift.giftNum);
        // e.g. giftPoints 20 shows the points label followed by +20.
        holder.points.setText("积分 +" + gift.giftPoints);
        // Visibility is set on both branches because a recycled row may still carry the previous
        // row's state; a null or empty giftContent hides the line.
        if (!TextUtils.isEmpty(gift.giftContent)) {
            holder.contentView.setText("捎来一句话：" + gift.giftContent);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // The divider is hidden only under the last row; e.g. with 3 gifts, position 2 hides it.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // type=1:点击赠送按钮
        holder.giveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; because both listeners are replaced
                // on every bind, a recycled view reports its current row.
                listener.onValueChanged(position, 1);
            }
        });

        // type=2:点击整项
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(position, 2);
            }
        });

        return convertView;
    }

    static class RecordGiftHolder {

        SimpleDraweeView avatar;
        TextView nameView;
        TextView timeView;
        SimpleDraweeView giftIcon;
        TextView giftName;
        TextView points;
        TextView contentView;
        TextView giveView;
        View divider;

    }

}
