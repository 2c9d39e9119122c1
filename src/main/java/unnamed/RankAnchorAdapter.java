/*
 * Binds ranked users to rows of a ranking list whose look depends on rankType, fixed at
 * construction. Type 2 shows a gift count and image, type 3 shows PK opponent avatars, rank change
 * and a power value, and any other type shows popularity with an optional reward button. getView
 * sets the type-specific visibility once when a row is inflated; every call then refreshes the
 * rank badge, text and click handlers for the current position. Reward clicks go to the
 * OnValueChangedListener with the row position, row clicks open the user's profile, and the PK
 * avatars open a dialog listing up to three opponents.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

// 主播排行
public class RankAnchorAdapter extends BaseListAdapter {
    /**
     * Receives (position, 0) when a row's reward area is tapped; may be null, in which case taps
     * do nothing.
     */
    private OnValueChangedListener clickListener;
    /**
     * Affects only the default types: when true the reward area stays hidden and popularity is
     * right-aligned.
     */
    private boolean hideReward;
    /**
     * Type-specific visibility is set only at inflation, which holds for recycled rows because
     * every row of one adapter shares this value.
     */
    private int rankType;
    /**
     * Null means no data; getCount then returns 0, so getView is not asked for rows.
     */
    private List<RankUser> rankList;

    public RankAnchorAdapter(MyActivity activity, OnValueChangedListener clickListener, int rankType, boolean hideReward) {
        this.mActivity = activity;
        this.clickListener = clickListener;
        this.hideReward = hideReward;
        this.rankType = rankType;
    }

    /**
     * Only replaces the list; the caller has to notify the list view afterwards.
     */
    public void setData(List<RankUser> rankList) {
        this.rankList = rankList;
    }

    @Override
    public int getCount() {
        if (rankList != null) {
            return rankList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (rankList != null) {
            // Position is not range-checked here; an out-of-range position throws from List.get.
            return rankList.get(position);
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
        RankAnchorViewHolder holder;
        // A new row looks up its views once, hides every optional part, then reveals only those
        // its rankType uses.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_rank_anchor, parent, false);
            holder = new RankAnchorViewHolder();
            // 排名
            holder.rankBg = convertView.findViewById(R.id.v_rank);
            holder.changeLayout = convertView.findViewById(R.id.v_rank_change);
            holder.changeLayout.setVisibility(View.GONE);
            holder.changeIcon = (ImageView) convertView.findViewById(R.id.iv_rank_change);
            holder.changeText = (TextView) convertView.findViewById(R.id.tv_rank_change);
            holder.newTag = convertView.findViewById(R.id.v_rank_new);
            holder.newTag.setVisibility(View.GONE);
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.topTag = convertView.findViewById(R.id.v_rank_tag);
            // 头像、昵称、介绍
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.radioText = (TextView) convertView.findViewById(R.id.tv_radio);
            // 悬赏
            holder.rewardLayout = convertView.findViewById(R.id.v_reward);
            holder.rewardLayout.setVisibility(View.GONE);
            // 人气
            holder.popularityText = (TextView) convertView.findViewById(R.id.tv_popularity);
            holder.popularityText.setVisibility(View.GONE);
            holder.divider = convertView.findViewById(R.id.v_line);
            // 礼物数量
            holder.giftNumText = (TextView) convertView.findViewById(R.id.tv_gift_num);
            holder.giftNumText.setVisibility(View.GONE);
            holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
            holder.giftImage.setVisibility(View.GONE);
            // 对于PK实力榜
            holder.pkLayout = convertView.findViewById(R.id.v_pk_head);
            holder.pkLayout.setVisibility(View.GONE);
            holder.pkHead1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pk_head_1);
            holder.pkHead2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pk_head_2);
            holder.pkHead3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_pk_head_3);
            // 个别榜单的一些特殊显示
            switch (rankType) {
                case 2: { // 礼物
                    holder.giftNumText.setVisibility(View.VISIBLE);
                    holder.giftImage.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: { // PK
                    holder.pkLayout.setVisibility(View.VISIBLE);
                    holder.popularityText.setGravity(Gravity.RIGHT);
                    holder.popularityText.setPadding(0, 0, ScreenInfo.dpToPx(10), 0);
                    holder.popularityText.setVisibility(View.VISIBLE);
                    break;
                }
                default: { // 人气
                    // 隐藏悬赏时人气值靠右显示
                    if (hideReward) {
                        holder.popularityText.setGravity(Gravity.RIGHT);
                        holder.popularityText.setPadding(0, 0, ScreenInfo.dpToPx(10), 0);
                        holder.rewardLayout.setVisibility(View.GONE);
                        holder.popularityText.setVisibility(View.VISIBLE);
                    } else {
                        holder.rewardLayout.setVisibility(View.VISIBLE);
                        holder.popularityText.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (RankAnchorViewHolder) convertView.getTag();
        }
        // rankList is non-null here because getCount returned a positive size.
        final RankUser user = rankList.get(position);
        // 排名
        if (position < 3) { // 前三名
            switch (position) {
                case 0: { // 1
                    holder.rankBg.setBackgroundResource(R.drawable.ic_rank_anchor_1);
                    holder.topTag.setBackgroundResource(R.drawable.ic_rank_anchor_tag_1);
                    holder.avatar.setBackgroundResource(R.drawable.shape_rank_anchor_1_bg);
                    break;
                }
                case 1: { // 2
                    holder.rankBg.setBackgroundResource(R.drawable.ic_rank_anchor_2);
                    holder.topTag.setBackgroundResource(R.drawable.ic_rank_anchor_tag_2);
                    holder.avatar.setBackgroundResource(R.drawable.shape_rank_anchor_2_bg);
                    break;
                }
                case 2: { // 3
                    holder.rankBg.setBackgroundResource(R.drawable.ic_rank_anchor_3);
                    holder.topTag.setBackgroundResource(R.drawable.ic_rank_anchor_tag_3);
                    holder.avatar.setBackgroundResource(R.drawable.shape_rank_anchor_3_bg);
                    break;
                }
            }
            holder.rankBg.setVisibility(View.VISIBLE);
            holder.topTag.setVisibility(View.VISIBLE);
            holder.rankText.setText("");
        } else {
            holder.rankBg.setVisibility(View.GONE);
            holder.topTag.setVisibility(View.GONE);
            holder.rankText.setText(Integer.toString(position + 1));
            holder.avatar.setBackgroundResource(0);
        }
        // PK实力榜显示加入榜单和排名变化
        if (rankType == 3) {
            if (user.rankChange == 0) { // “0”表示排名没变
                holder.changeLayout.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.GONE);
            } else if (user.rankChange == 10000) { // “10000”表示加入榜单
                holder.changeLayout.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                // A positive change shows the up icon, a negative one the down icon, each with its
                // own text color; the number is the absolute value, so -3 shows 3.
                holder.changeIcon.setImageResource(user.rankChange > 0 ? R.drawable.ic_rank_change_up : R.drawable.ic_rank_change_down);
                holder.changeText.setText(Integer.toString(Math.abs(user.rankChange)));
                holder.changeText.setTextColor(user.rankChange > 0 ? 0xffee7571 : 0xff46a0da);
                holder.changeLayout.setVisibility(View.VISIBLE);
                holder.newTag.setVisibility(View.GONE);
            }
        }
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, user.avatarUrl);
        holder.nameText.setText(user.nickname);
        holder.radioText.setText(user.radioName);
        if (rankType == 2) { // 礼物
            // The gift count comes from the popularity field, and the gift image comes from
            // RankRepository's hourly info.
            holder.giftNumText.setText(Long.toString(user.popularity));
            ImageUtils.loadDraweeImage(holder.giftImage, RankRepository.getInstance().hourInfo.gift);
        } else if (rankType == 3) { // PK实力榜
            // With no opponents the avatars are hidden and the click listener is removed, so a
            // recycled row can't open the previous user's dialog.
            if (user.pkList == null || user.pkList.size() == 0) {
                holder.pkHead1.setVisibility(View.GONE);
                holder.pkHead2.setVisibility(View.GONE);
                holder.pkHead3.setVisibility(View.GONE);
                holder.pkLayout.setOnClickListener(null);
            } else {
                // Up to three opponent avatars are shown; entries beyond the third are ignored
                // here and in the dialog.
                ImageUtils.loadPlaceholderDraweeImage(holder.pkHead1, user.pkList.get(0).head);
                holder.pkHead1.setVisibility(View.VISIBLE);
                if (user.pkList.size() > 1) {
                    ImageUtils.loadPlaceholderDraweeImage(holder.pkHead2, user.pkList.get(1).head);
                    holder.pkHead2.setVisibility(View.VISIBLE);
                } else {
                    holder.pkHead2.setVisibility(View.GONE);
                }
                if (user.pkList.size() > 2) {
                    ImageUtils.loadPlaceholderDraweeImage(holder.pkHead3, user.pkList.get(2).head);
                    holder.pkHead3.setVisibility(View.VISIBLE);
                } else {
                    holder.pkHead3.setVisibility(View.GONE);
                }
                holder.pkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开PK弹窗
                        final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                        // The content is set on the window before findViewById, so the lookups
                        // below find the dialog's views.
                        dialog.getWindow().setContentView(R.layout.dialog_rank_anchor_pk);
                        dialog.setCancelable(true);
                        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        PkOpponent opponent = user.pkList.get(0);
                        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head_1), opponent.head);
                        ImageUtils.loadDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_honor_1), opponent.honor);
                        ((TextView) dialog.findViewById(R.id.tv_name_1)).setText(opponent.name);
                        if (user.pkList.size() < 2) {
                            dialog.findViewById(R.id.v_rank_2).setBackgroundResource(R.drawable.ic_rank_anchor_pk_0);
                            ((TextView) dialog.findViewById(R.id.tv_name_2)).setText("虚位以待");
                        } else {
                            opponent = user.pkList.get(1);
                            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head_2), opponent.head);
                            ImageUtils.loadDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_honor_2), opponent.honor);
                            ((TextView) dialog.findViewById(R.id.tv_name_2)).setText(opponent.name);
                        }
                        if (user.pkList.size() < 3) {
                            dialog.findViewById(R.id.v_rank_3).setBackgroundResource(R.drawable.ic_rank_anchor_pk_0);
                            ((TextView) dialog.findViewById(R.id.tv_name_3)).setText("虚位以待");
                        } else {
                            opponent = user.pkList.get(2);
                            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head_3), opponent.head);
                            ImageUtils.loadDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_honor_3), opponent.honor);
                            ((TextView) dialog.findViewById(R.id.tv_name_3)).setText(opponent.name);
                        }
                        // 显示打开的弹窗
                        dialog.show();
                    }
                });
            }
            // PK rows show the same popularity number with a different suffix than the other
            // types.
            holder.popularityText.setText(user.popularity + "战力值");
        } else {
            holder.popularityText.setText(user.popularity + "人气值");
        }
        // 悬赏按钮
        if (holder.rewardLayout.getVisibility() == View.VISIBLE) {
            holder.rewardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onValueChanged(position, 0);
                    }
                }
            });
        }
        // The divider is hidden only under the last row.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // 打开用户信息
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName(mActivity, user.uid, user.nickname);
            }
        });

        return convertView;
    }

    static class RankAnchorViewHolder {
        // 排名
        View rankBg;
        TextView rankText;
        View changeLayout;
        ImageView changeIcon;
        TextView changeText;
        View newTag;
        View topTag;
        // 头像、昵称、介绍
        SimpleDraweeView avatar;
        TextView nameText;
        TextView radioText;
        // 人气&悬赏
        TextView popularityText;
        View rewardLayout;
        View divider;
        // 礼物数量
        TextView giftNumText;
        SimpleDraweeView giftImage;
        // 对于PK实力榜
        View pkLayout;
        SimpleDraweeView pkHead1;
        SimpleDraweeView pkHead2;
        SimpleDraweeView pkHead3;

        /**
         * Only the enclosing adapter creates holders.
         */
        private RankAnchorViewHolder() {}
    }

}
