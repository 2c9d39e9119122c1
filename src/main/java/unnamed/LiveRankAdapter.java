/*
 * Fills ranking list rows from a list of RankUserInfo. Each row is inflated once and its child
 * views cached in a ViewHolder stored as the view tag, so recycled rows keep earlier settings and
 * every per-position property is set in both the top-three and the other branch. listType 1 picks
 * the fun-rank layout and leaves count colour and divider as the layout has them; a null giftId
 * shows the gold view, otherwise the gift image loaded from giftId. Tapping a row opens that
 * user's profile.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class LiveRankAdapter extends BaseListAdapter {

    /**
     * Indexed by position 0 to 2, so only the first three rows use them.
     */
    private int[] rankIcons = new int[]{R.drawable.ic_live_rank_1, R.drawable.ic_live_rank_2, R.drawable.ic_live_rank_3};
    private int[] rankBackgrounds = new int[]{R.drawable.shape_live_rank_1, R.drawable.shape_live_rank_2, R.drawable.shape_live_rank_3};
    private int[] honorBackgrounds = new int[]{R.drawable.shape_live_rank_honor_1, R.drawable.shape_live_rank_honor_2, R.drawable.shape_live_rank_honor_3};
    /**
     * Value 1 selects the fun-rank layout and skips count colouring and divider handling.
     */
    private int listType;
    private String giftId;

    private List<RankUserInfo> items;

    public LiveRankAdapter(MyActivity activity, int listType, String giftId) {
        this.mActivity = activity;
        this.listType = listType;
        this.giftId = giftId;
    }

    public void setItems(List<RankUserInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows.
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
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    this.listType == 1 ? R.layout.item_live_fun_rank : R.layout.item_live_rank, parent, false);

            vh = new ViewHolder();
            vh.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
            vh.headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            vh.honorText = (TextView) convertView.findViewById(R.id.tv_honor);
            vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            vh.levelView = convertView.findViewById(R.id.v_level);
            vh.levelTenImage = (ImageView) convertView.findViewById(R.id.iv_level_ten);
            vh.levelOneImage = (ImageView) convertView.findViewById(R.id.iv_level_one);
            vh.countText = (TextView) convertView.findViewById(R.id.tv_count);

            vh.goldView = convertView.findViewById(R.id.v_gold);
            // Visibility of the gold and gift views is set only when inflating, since giftId is
            // fixed for the adapter's lifetime.
            vh.goldView.setVisibility(giftId == null ? View.VISIBLE : View.GONE);

            vh.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
            vh.giftImage.setVisibility(giftId == null ? View.GONE : View.VISIBLE);

            vh.lineView = convertView.findViewById(R.id.v_line);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Position 0 shows the first medal icon with a 58 dp head; position 3 shows the text 4
        // with a 44 dp head.
        if (position < 3) {
            vh.rankText.setBackgroundResource(rankIcons[position]);
            // Clears any number left by a recycled row.
            vh.rankText.setText("");

            vh.headImage.setBackgroundResource(rankBackgrounds[position]);
            vh.headImage.getLayoutParams().width = ScreenInfo.dpToPx(58);
            vh.headImage.getLayoutParams().height = ScreenInfo.dpToPx(58);

            vh.honorText.setBackgroundResource(honorBackgrounds[position]);
            vh.honorText.setTextSize(12);

            // For listType 1 the count keeps the colour from its layout.
            if (this.listType != 1) {
                vh.countText.setTextColor(0xfffc770b);
            }
        } else {
            vh.rankText.setBackgroundResource(0);
            vh.rankText.setText(Integer.toString(position + 1));

            vh.headImage.setBackgroundResource(0);
            vh.headImage.getLayoutParams().width = ScreenInfo.dpToPx(44);
            vh.headImage.getLayoutParams().height = ScreenInfo.dpToPx(44);

            vh.honorText.setBackgroundResource(R.drawable.shape_live_rank_honor_other);
            vh.honorText.setTextSize(10);

            if (this.listType != 1) {
                vh.countText.setTextColor(0xff666666);
            }
        }

        // Reads the list directly, so position must be below getCount().
        final RankUserInfo user = this.items.get(position);

        ImageUtils.loadPlaceholderDraweeImage(vh.headImage, user.headUrl);
        vh.nameText.setText(user.name);
        // INVISIBLE rather than GONE keeps the badge's space in the row.
        if (TextUtils.isEmpty(user.honor)) {
            vh.honorText.setVisibility(View.INVISIBLE);
        } else {
            vh.honorText.setText(user.honor);
            vh.honorText.setVisibility(View.VISIBLE);
        }
        ProfileViewHelper.setLevelBadge(user.level, vh.levelView);
        vh.countText.setText(Integer.toString(user.gold));

        if (giftId != null) {
            ImageUtils.loadDraweeImage(vh.giftImage, giftId);
        }

        if (this.listType != 1) {
            // Hides the divider under the last row: with five items, only position 4 has none.
            vh.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        // Set on every bind so a recycled row opens the profile of the user it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName((Context) mActivity, user.uid, user.name);
            }
        });

        return convertView;
    }

    /**
     * Child views looked up once per inflated row and reused through the row's tag.
     */
    static class ViewHolder {
        TextView rankText;
        SimpleDraweeView headImage;
        TextView honorText;
        TextView nameText;
        View levelView;
        ImageView levelTenImage;
        ImageView levelOneImage;
        TextView countText;
        View goldView;
        SimpleDraweeView giftImage;
        View lineView;
    }
}
