/*
 * Backs a list of courses that callers supply through setCourses. getView reuses rows through a
 * ViewHolder stored in each row's tag and fills in cover, tag image, title, summary, type, study
 * count and a price area that differs between paid and unpaid courses. When the adapter is built
 * with showRank, the first three rows get one of three rank drawables and every later row shows
 * its 1-based position. Tapping a row opens the detail screen for that course.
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

public class CourseAdapter extends BaseListAdapter
{
    /**
     * Held by reference from the caller. A null list makes getCount return 0 and getItem return
     * null, but getView indexes it directly.
     */
    private List<CourseInfo> courses;
    /**
     * Fixed at construction. It decides whether rank views are shown when a row is inflated and
     * whether rank content is set on each bind.
     */
    private boolean showRank;

    public CourseAdapter(MyActivity activity, boolean showRank)
    {
        mActivity = activity;
        this.showRank = showRank;
    }

    public void setCourses(List<CourseInfo> courses)
    {
        this.courses = courses;
    }

    @Override
    public int getCount()
    {
        if (courses != null)
            return courses.size();
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (courses != null)
            return courses.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id does not follow its course when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder caches the child
        // lookups so later binds skip findViewById.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            view = inflater.inflate(R.layout.item_course, parent, false);

            holder = new ViewHolder();
            holder.rankView = view.findViewById(R.id.v_rank);
            holder.rankText = (TextView) view.findViewById(R.id.tv_rank);
            // Rank visibility is set only once, at inflation. That is enough because showRank
            // never changes for this adapter.
            if (showRank)
            {
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.rankView.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
            holder.coverView = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
            holder.tagView = (SimpleDraweeView) view.findViewById(R.id.iv_tag);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.desText = (TextView) view.findViewById(R.id.tv_des);
            holder.typeText = (TextView) view.findViewById(R.id.tv_type);
            holder.countText = (TextView) view.findViewById(R.id.tv_count);

            holder.oldPriceText = (TextView) view.findViewById(R.id.tv_price_old);
            holder.oldPriceLine = view.findViewById(R.id.v_price_old_line);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);

            holder.dividerView = view.findViewById(R.id.v_line);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        final CourseInfo course = courses.get(position);

        if (showRank)
        {
            // Positions 0 to 2 get a rank drawable and blank text. For example, position 4 clears
            // the background and shows "5".
            if (position < 3)
            {
                switch (position)
                {
                case 0:
                    holder.rankView.setBackgroundResource(R.drawable.ic_rank_anchor_1);
                    break;
                case 1:
                    holder.rankView.setBackgroundResource(R.drawable.ic_rank_anchor_2);
                    break;
                case 2:
                    holder.rankView.setBackgroundResource(R.drawable.ic_rank_anchor_3);
                    break;
                }
                holder.rankText.setText("");
            }
            else
            {
                // Clearing the background matters for a recycled row that last showed a top-three
                // drawable.
                holder.rankView.setBackground(null);
                holder.rankText.setText(Integer.toString(position + 1));
            }
        }

        ImageUtils.loadDraweeImage(holder.coverView, course.coverUrl);

        // A null controller clears a tag image left over from the course this row showed before.
        if (TextUtils.isEmpty(course.tagUrl))
            holder.tagView.setController(null);
        else
            ImageUtils.loadDraweeImage(holder.tagView, course.tagUrl);

        holder.titleText.setText(course.name);
        holder.desText.setText(course.summary);

        if (!TextUtils.isEmpty(course.typeName))
        {
            holder.typeText.setText(course.typeName);
            holder.typeText.setVisibility(View.VISIBLE);
        }
        else
            holder.typeText.setVisibility(View.GONE);

        holder.countText.setText(course.count + "次学习");

        // Paid courses hide the old price and show a fixed label in smaller text. Unpaid courses
        // set colour and size again because a recycled row may come from a paid course.
        if (course.isPaid)
        {
            holder.oldPriceText.setVisibility(View.GONE);
            holder.oldPriceLine.setVisibility(View.GONE);

            holder.priceText.setTextColor(0xffBBBBBB);
            holder.priceText.setTextSize(12);
            holder.priceText.setText("已购买");
        }
        else
        {
            // The old price shows only when it is positive and differs from the price. For
            // example, an old price of 0, or one equal to the price, stays hidden.
            if (course.oldPrice > 0 && course.oldPrice != course.price)
            {
                holder.oldPriceText.setText(SystemUtils.formatFen(course.oldPrice, true, false));
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceLine.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.oldPriceText.setVisibility(View.GONE);
                holder.oldPriceLine.setVisibility(View.GONE);
            }

            holder.priceText.setTextColor(0xffFF9C20);
            holder.priceText.setTextSize(14);
            holder.priceText.setText(SystemUtils.formatFen(course.price, true, false));
        }

        // The last row hides its divider; with 5 courses, only position 4 has none.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // A new listener is set on every bind, so a recycled row opens the course it shows now.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppNavigator.openCourseInfo(mActivity, course.id, course.name);
            }
        });

        return view;
    }

    /**
     * Caches the child views of one row and is stored in that row's tag.
     */
    static class ViewHolder
    {
        View rankView;
        TextView rankText;
        SimpleDraweeView coverView;
        SimpleDraweeView tagView;
        TextView titleText;
        TextView desText;
        TextView typeText;
        TextView countText;

        TextView oldPriceText;
        View oldPriceLine;
        TextView priceText;

        View dividerView;
    }
}
