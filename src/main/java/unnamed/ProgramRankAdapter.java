/*
 * Feeds a list view with program rank rows: setPrograms stores the list, getCount and getItem read
 * it, and getView binds each ProgramInfo to a row and wires its click. Each row is inflated once
 * and its children are cached in a ProgramViewHolder kept as the view's tag, so recycled rows skip
 * the lookups.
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

public class ProgramRankAdapter extends BaseListAdapter {
    private List<ProgramInfo> programs;

    public ProgramRankAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list by reference; getCount and getView read whatever it holds at bind
     * time.
     */
    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows, so the view can be shown before data arrives.
        if (programs != null) {
            return programs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (programs != null) {
            return programs.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ProgramViewHolder holder;
        // Only a fresh view needs inflating and child lookups; a recycled one already carries its
        // holder as tag.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_rank_program, viewGroup, false);
            holder = new ProgramViewHolder();
            holder.cover = (SimpleDraweeView) view.findViewById(R.id.iv_icon);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.hostName = (TextView) view.findViewById(R.id.tv_name);
            holder.plays = (TextView) view.findViewById(R.id.tv_plays);
            holder.praise = (TextView) view.findViewById(R.id.tv_praise);
            holder.duration = (TextView) view.findViewById(R.id.tv_duration);
            holder.divider = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (ProgramViewHolder) view.getTag();
        }
        final ProgramInfo program = programs.get(position);
        ImageUtils.loadThumbnailImage(holder.cover, program.picUrl);
        holder.title.setText(program.title);
        holder.hostName.setText(program.programName);
        holder.plays.setText(AppNavigator.formatCount(program.playCount));
        holder.praise.setText(AppNavigator.formatCount(program.praiseCount));
        holder.duration.setText(DateUtils.formatMinuteSecond(program.duration));
        // The divider is hidden only under the last row; with 5 programs, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind, so a recycled row never opens the program it showed
        // before; the click is logged before navigating.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_hot_program");
                AppNavigator.openProgramItem(mActivity, program);
            }
        });
        return view;
    }

    static class ProgramViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView hostName;
        TextView plays;
        TextView praise;
        TextView duration;
        View divider;
    }
}
