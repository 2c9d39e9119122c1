/*
 * Lays out a flat list of BadgeInfo gifts in rows of four for a list view. getCount turns the item
 * count into a row count, and getView maps row position p to items 4p to 4p+3, filling each slot
 * from a cached GiftViewHolder and hiding slots past the end. A tap on a slot reports that item's
 * flat index, not the row, to the OnValueChangedListener given at construction.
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

public class RankGiftAdapter extends BaseListAdapter {
    private List<BadgeInfo> items;
    /**
     * Receives onValueChanged(index, 1) from every slot click, where index points into items.
     */
    private OnValueChangedListener listener;

    public RankGiftAdapter(MyActivity activity, OnValueChangedListener listener) {
        mActivity = activity;
        this.listener = listener;
    }

    /**
     * Stores the list by reference; rows and slots are recomputed from it on each bind.
     */
    public void setItems(List<BadgeInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            int count = items.size();
            // Rounds up so a partial last row still appears: 10 items give 10 / 4 = 2 plus 1 for
            // the remainder, 3 rows; 8 items give exactly 2.
            return count / 4 + (count % 4 != 0 ? 1 : 0);
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (items != null) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GiftViewHolder holder;
        // Inflation and the 19 view lookups happen only for a fresh row; recycled rows reuse the
        // holder stored as tag.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_rank_gift, viewGroup, false);
            holder = new GiftViewHolder();
            holder.containerOne = view.findViewById(R.id.v_1);
            holder.containerTwo = view.findViewById(R.id.v_2);
            holder.containerThree = view.findViewById(R.id.v_3);
            holder.containerFour = view.findViewById(R.id.v_4);
            holder.imageOne = (SimpleDraweeView) view.findViewById(R.id.iv_1);
            holder.imageTwo = (SimpleDraweeView) view.findViewById(R.id.iv_2);
            holder.imageThree = (SimpleDraweeView) view.findViewById(R.id.iv_3);
            holder.imageFour = (SimpleDraweeView) view.findViewById(R.id.iv_4);
            holder.nameOne = (TextView) view.findViewById(R.id.tv_name_1);
            holder.nameTwo = (TextView) view.findViewById(R.id.tv_name_2);
            holder.nameThree = (TextView) view.findViewById(R.id.tv_name_3);
            holder.nameFour = (TextView) view.findViewById(R.id.tv_name_4);
            holder.priceOne = (TextView) view.findViewById(R.id.tv_price_1);
            holder.priceTwo = (TextView) view.findViewById(R.id.tv_price_2);
            holder.priceThree = (TextView) view.findViewById(R.id.tv_price_3);
            holder.priceFour = (TextView) view.findViewById(R.id.tv_price_4);
            holder.dividerTwo = view.findViewById(R.id.v_line_2);
            holder.dividerThree = view.findViewById(R.id.v_line_3);
            holder.dividerOne = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (GiftViewHolder) view.getTag();
        }
        // Row p starts at flat index 4p; the round-up in getCount keeps first below items.size(),
        // so slot one is always filled and never hidden.
        final int first = position * 4;
        final BadgeInfo itemOne = items.get(first);
        ImageUtils.loadDraweeImage(holder.imageOne, itemOne.icon);
        holder.nameOne.setText(itemOne.name);
        holder.priceOne.setText(Integer.toString(itemOne.price));
        // Listeners capture the final index, so each slot reports its own item even after the row
        // view is recycled for another position.
        holder.containerOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(first, 1);
            }
        });
        BadgeInfo itemTwo;
        final int second = first + 1;
        // Slots two to four are filled only when their index exists; otherwise they become
        // INVISIBLE rather than GONE, keeping the four columns in place. Each branch sets
        // visibility both ways because a recycled row may carry a hidden slot from an earlier
        // bind.
        if (second < items.size()) {
            itemTwo = items.get(second);
            ImageUtils.loadDraweeImage(holder.imageTwo, itemTwo.icon);
            holder.nameTwo.setText(itemTwo.name);
            holder.priceTwo.setText(Integer.toString(itemTwo.price));
            holder.containerTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onValueChanged(second, 1);
                }
            });
            holder.containerTwo.setVisibility(View.VISIBLE);
            holder.dividerTwo.setVisibility(View.VISIBLE);
        } else {
            // With 10 items, row 2 has first 8: slot two shows item 9, while slots three and four
            // (indexes 10 and 11) are hidden.
            holder.containerTwo.setVisibility(View.INVISIBLE);
            holder.dividerTwo.setVisibility(View.INVISIBLE);
        }
        BadgeInfo itemThree;
        final int third = first + 2;
        if (third < items.size()) {
            itemThree = items.get(third);
            ImageUtils.loadDraweeImage(holder.imageThree, itemThree.icon);
            holder.nameThree.setText(itemThree.name);
            holder.priceThree.setText(Integer.toString(itemThree.price));
            holder.containerThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onValueChanged(third, 1);
                }
            });
            holder.containerThree.setVisibility(View.VISIBLE);
            holder.dividerThree.setVisibility(View.VISIBLE);
        } else {
            holder.containerThree.setVisibility(View.INVISIBLE);
            holder.dividerThree.setVisibility(View.INVISIBLE);
        }
        BadgeInfo itemFour;
        final int fourth = first + 3;
        // Slot four has no divider of its own to toggle.
        if (fourth < items.size()) {
            itemFour = items.get(fourth);
            ImageUtils.loadDraweeImage(holder.imageFour, itemFour.icon);
            holder.nameFour.setText(itemFour.name);
            holder.priceFour.setText(Integer.toString(itemFour.price));
            holder.containerFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onValueChanged(fourth, 1);
                }
            });
            holder.containerFour.setVisibility(View.VISIBLE);
        } else {
            holder.containerFour.setVisibility(View.INVISIBLE);
        }
        // The row divider disappears under the last row only, matching getCount() - 1.
        holder.dividerOne.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Caches the four slot containers, images, names and prices plus three dividers for one row.
     */
    static class GiftViewHolder {
        View containerOne;
        View containerTwo;
        View containerThree;
        View containerFour;
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;
        SimpleDraweeView imageThree;
        SimpleDraweeView imageFour;
        TextView nameOne;
        TextView nameTwo;
        TextView nameThree;
        TextView nameFour;
        TextView priceOne;
        TextView priceTwo;
        TextView priceThree;
        TextView priceFour;
        View dividerTwo;
        View dividerThree;
        View dividerOne;
    }
}
