/*
 * Feeds a list of Visitor entries into list rows, each showing an avatar, a sex marker, a name, a
 * VIP badge and the visit time. setVisitors and setBlurred set the data and a blurred mode that
 * getView reads each time it binds a row. In blurred mode the avatar is dimmed, the name is hidden
 * behind a blur view, and tapping a row offers the VIP purchase screen instead of opening the
 * profile. Rows reuse their inflated views through a ViewHolder kept as the view tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.VipBuyActivity;

import java.util.List;

public class VisitorAdapter extends BaseListAdapter {

    /**
     * May be null, in which case getCount reports 0 and getItem returns null.
     */
    private List<Visitor> visitors;
    /**
     * Read both when a row is bound and when it is tapped, so a change affects taps on rows
     * already on screen before they are bound again.
     */
    private boolean blurred;

    public VisitorAdapter(MyActivity context) {
        mActivity = context;
    }

    /**
     * Stores the list by reference with no copy, and nothing here refreshes the list view.
     */
    public void setVisitors(List<Visitor> visitors) {
        this.visitors = visitors;
    }

    public void setBlurred(boolean blurred) {
        this.blurred = blurred;
    }

    @Override
    public int getCount() {
        return visitors != null ? visitors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return visitors != null ? visitors.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id moves to another visitor when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled convertView already carries its ViewHolder as its tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_visitor, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.headBlur = convertView.findViewById(R.id.v_head_blur);
            viewHolder.sexIcon = convertView.findViewById(R.id.v_sex);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.nameBlur = convertView.findViewById(R.id.v_name_blur);
            viewHolder.vipText = (TextView) convertView.findViewById(R.id.tv_vip);
            viewHolder.vipYearIcon = convertView.findViewById(R.id.v_vip_year);
            viewHolder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            viewHolder.divider = convertView.findViewById(R.id.v_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Assumes visitors is non-null, which holds whenever getCount is above zero.
        final Visitor visitor = visitors.get(position);
        ImageUtils.loadPlaceholderDraweeImage(viewHolder.avatar, visitor.avatarUrl);
        // Alpha and every visibility are set in both states on each bind, because a recycled row
        // may still show the previous visitor's state.
        viewHolder.avatar.setAlpha(blurred ? 0.5f : 1.0f);
        viewHolder.headBlur.setVisibility(blurred ? View.VISIBLE : View.GONE);
        // gender 1 selects the male marker; any other value gets the female one.
        viewHolder.sexIcon.setBackgroundResource(visitor.gender == 1 ? R.drawable.shape_head_sex_m : R.drawable.shape_head_sex_f);

        viewHolder.nameText.setText(visitor.nickname);
        // A memType of 2 or more colours the name. For example, memType 1 keeps the name black but
        // still shows a badge with the expired background.
        viewHolder.nameText.setTextColor(visitor.memType >= 2 ? mActivity.getResources().getColor(R.color.vip_color) : Color.BLACK);
        viewHolder.nameText.setVisibility(blurred ? View.INVISIBLE : View.VISIBLE);
        viewHolder.nameBlur.setVisibility(blurred ? View.VISIBLE : View.GONE);

        // memType 0 hides the badge, 1 shows it with the expired background, 2 with the normal
        // one, and 3 adds the year icon. Any other value changes nothing, so a recycled row keeps
        // its old badge state.
        switch (visitor.memType) {
            case 0:
                viewHolder.vipText.setVisibility(View.GONE);
                viewHolder.vipYearIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.vipText.setText("VIP" + visitor.memLevel);
                viewHolder.vipText.setBackgroundResource(R.drawable.shape_vip_expired);
                viewHolder.vipText.setVisibility(View.VISIBLE);
                viewHolder.vipYearIcon.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.vipText.setText("VIP" + visitor.memLevel);
                viewHolder.vipText.setBackgroundResource(R.drawable.shape_vip);
                viewHolder.vipText.setVisibility(View.VISIBLE);
                viewHolder.vipYearIcon.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.vipText.setText("VIP" + visitor.memLevel);
                viewHolder.vipText.setBackgroundResource(R.drawable.shape_vip);
                viewHolder.vipText.setVisibility(View.VISIBLE);
                viewHolder.vipYearIcon.setVisibility(View.VISIBLE);
                break;
        }

        viewHolder.infoText.setText(visitor.visitTime + "看过你的资料");
        // The divider is hidden only on the last row; with 5 visitors, position 4 has none.
        viewHolder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // A new listener is set on each bind so that it captures this row's visitor.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blurred) {
                    // The dialog button logs a stats event and opens VipBuyActivity with a stats
                    // extra that marks this entry point.
                    new PromptDialog(mActivity, true, null, "成为会员才可以查看哦~", "成为会员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.logMessage("click_me_visitor_member");
                            mActivity.startActivity(new Intent(mActivity, VipBuyActivity.class).putExtra("stats", "ok_vip_sucess_from_ctvisit"));
                        }
                    }, true).show();
                } else {
                    AppNavigator.openProfileWithName((Context) mActivity, visitor.uid, visitor.nickname);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so that binding a recycled row skips repeated lookups.
     */
    static class ViewHolder {
        SimpleDraweeView avatar;
        View headBlur;
        View sexIcon;
        TextView nameText;
        View nameBlur;
        TextView vipText;
        View vipYearIcon;
        TextView infoText;
        View divider;

        private ViewHolder() {
        }
    }

}
