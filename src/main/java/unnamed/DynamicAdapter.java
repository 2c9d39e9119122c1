/*
 * Backs a feed list that uses two row layouts. Items of type 0 show a banner image that triggers a
 * jump; every other type shows a content card with the author's head, name, description, relative
 * time, cover, tag, title and an optional intro. getViewTypeCount and getItemViewType make the
 * list recycle rows only within the same layout, so the holder fields filled at inflation match
 * the item being bound. On a content card, tapping the content area opens a screen chosen by the
 * item type, and tapping the head or name opens the author's profile.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.live.LivePreviewCommentActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;

import java.util.List;

public class DynamicAdapter extends BaseListAdapter
{
    /**
     * Held by reference. A null list gives a count of 0, but getView indexes it directly.
     */
    private List<DynamicItem> items;

    /**
     * View type ids returned by getItemViewType. They must stay below the 2 returned by
     * getViewTypeCount.
     */
    private final int viewTypeRecommend = 0, viewTypeContent = 1;

    public DynamicAdapter(MyActivity activity)
    {
        mActivity = activity;
    }

    public void setItems(List<DynamicItem> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (items != null)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null list or an out-of-range position falls back to the recommend type instead of
        // failing.
        if (items != null && items.size() > position)
        {
            // Only type 0 is a banner; any other value, including an unknown one, uses the content
            // layout.
            if (items.get(position).type == 0)
                return viewTypeRecommend;
            else
                return viewTypeContent;
        }
        return viewTypeRecommend;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final DynamicItem item = items.get(position);

        ViewHolder holder;
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            holder = new ViewHolder();
            // Recommend rows cache only the cover and the divider, so the content-only holder
            // fields stay null for them. Binding depends on the view type matching item.type.
            if (getItemViewType(position) == viewTypeContent)
            {
                view = inflater.inflate(R.layout.item_dynamic_content, parent, false);

                holder.headView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.descText = (TextView) view.findViewById(R.id.tv_des);
                holder.timeText = (TextView) view.findViewById(R.id.tv_time);

                holder.contentView = view.findViewById(R.id.v_content);
                holder.coverView = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
                holder.tagView = (SimpleDraweeView) view.findViewById(R.id.iv_tag);
                holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                holder.introText = (TextView) view.findViewById(R.id.tv_intro);

                holder.playView = view.findViewById(R.id.v_play);
            }
            else
            {
                view = inflater.inflate(R.layout.item_dynamic_recommend, parent, false);

                holder.coverView = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
            }

            holder.dividerView = view.findViewById(R.id.v_line);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        if (item.type == 0)
        {
            ImageUtils.loadDraweeImageSized(holder.coverView, item.banner.picUrl, 0, 0, ScreenInfo.dpToPx(5));
            // On a banner row the whole row is clickable and passes the item's JumpTarget to
            // JumpManager.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    JumpManager.getInstance().handleJump(mActivity, item.banner);
                }
            });
        }
        else
        {
            ImageUtils.loadPlaceholderDraweeImage(holder.headView, item.headUrl);
            // The head and the name both open the author's profile.
            holder.headView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppNavigator.openProfile((Context) mActivity, item.userId);
                }
            });
            holder.nameText.setText(item.nickName);
            holder.nameText.getPaint().setFakeBoldText(true);
            holder.nameText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppNavigator.openProfile((Context) mActivity, item.userId);
                }
            });
            holder.descText.setText(item.description);
            holder.timeText.setText(DateUtils.formatTimeAgo(item.tms));

            ImageUtils.loadThumbnailImage(holder.coverView, item.cover);

            ImageUtils.loadDraweeImage(holder.tagView, item.tagUrl);

            holder.titleText.setText(item.title);
            // Without an intro the title may take two lines; with an intro the title is held to
            // one line so the intro fits. Both branches set visibility, which clears state a
            // recycled row may carry.
            if (TextUtils.isEmpty(item.intro))
            {
                holder.titleText.setMaxLines(2);
                holder.introText.setVisibility(View.GONE);
            }
            else
            {
                holder.titleText.setMaxLines(1);
                holder.introText.setText(item.intro);
                holder.introText.setVisibility(View.VISIBLE);
            }

            holder.contentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The type picks the destination: 1 opens the radio screen for the author, 2
                    // the program, 3 the course and 4 the live preview comments. Any other value
                    // does nothing.
                    switch (item.type)
                    {
                    case 1:
                        mActivity.startActivity(new Intent(mActivity, RadioInfoActivity.class).putExtra("uid", item.userId)
                                .putExtra("name", item.title));
                        break;
                    case 2:
                        AppNavigator.openProgram(mActivity, item.userId, item.nickName, item.headUrl, item.itemId, 0, null, item.title, item.cover, 0);
                        break;
                    case 3:
                        AppNavigator.openCourseInfo(mActivity, item.itemId, item.title);
                        break;
                    case 4:
                        mActivity.startActivity(new Intent(mActivity, LivePreviewCommentActivity.class).putExtra("id", item.itemId));
                        break;
                    }
                }
            });

            // The play marker shows only for programs, which are type 2.
            holder.playView.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);

            // Content rows react only through the content area, head and name, so the row itself
            // has no click listener.
            view.setOnClickListener(null);
        }

        // The last row hides its divider; in a list of 3, only position 2 lacks one.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Holds the views of both layouts. Fields the inflated layout does not use stay null.
     */
    static class ViewHolder
    {
        SimpleDraweeView headView;
        TextView nameText;
        TextView descText;
        TextView timeText;

        View contentView;
        SimpleDraweeView coverView;
        SimpleDraweeView tagView;
        TextView titleText;
        TextView introText; //简介
        View playView; //播放

        View dividerView;
    }
}
