/*
 * Shows program search results, one row per program. Each row has a cover thumbnail, the title,
 * the programName field, formatted play and praise counts, and a minute-second duration. Tapping a
 * row opens that program through AppNavigator. Rows are recycled through a ViewHolder kept in the
 * view tag.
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

public class SearchProgramAdapter extends BaseListAdapter {
    private List<ProgramInfo> programs;

    public SearchProgramAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list by reference; null yields no rows.
     */
    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs != null ? programs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return programs != null ? programs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for a newly inflated row; recycled rows reuse the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_search_program, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.v_icon);
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.playsText = (TextView) convertView.findViewById(R.id.tv_plays);
            holder.praiseText = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below captures this row's program.
        final ProgramInfo program = programs.get(position);
        ImageUtils.loadThumbnailImage(holder.coverImage, program.picUrl);
        holder.titleText.setText(program.title);
        // RecommendManager fills programName from "anchor_name", so this line shows the host's
        // name.
        holder.nameText.setText(program.programName);
        holder.playsText.setText(AppNavigator.formatCount(program.playCount));
        holder.praiseText.setText(AppNavigator.formatCount(program.praiseCount));
        holder.durationText.setText(DateUtils.formatMinuteSecond(program.duration));
        // Hides the divider on the last row only.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // A new listener is set on every bind. This replaces the one from the row's earlier
        // position, so a recycled view opens the program it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openProgramItem(mActivity, program);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        View iconView;
        SimpleDraweeView coverImage;
        TextView titleText;
        TextView nameText;
        TextView playsText;
        TextView praiseText;
        TextView durationText;
        View lineView;
    }
}
