/*
 * Lists one owner's programs, one per row, with the owner's userId, programName, headUrl and
 * fansName supplied together by setPrograms. These owner fields are not displayed; they are copied
 * onto the tapped ProgramInfo before it is handed to AppNavigator. The download button copies all
 * four fields and starts downloadCourse, while tapping the row copies the first three and opens
 * the program.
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

public class RadioProgramAdapter extends BaseListAdapter {

    private long userId;
    private String programName;
    private String headUrl;
    private String fansName;

    private List<ProgramInfo> programs;
    /**
     * This adapter inflates and navigates through this field rather than the base class's
     * mActivity.
     */
    private MyActivity activity;

    public RadioProgramAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the list reference and the owner fields as given; call notifyDataSetChanged
     * afterwards to redraw.
     */
    public void setPrograms(long userId, String programName, String headUrl, String fansName, List<ProgramInfo> programs) {
        this.userId = userId;
        this.programName = programName;
        this.headUrl = headUrl;
        this.fansName = fansName;
        this.programs = programs;
    }

    @Override
    public int getCount() {
        if (programs != null) {
            return programs.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (programs != null) {
            return programs.get(position);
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_radio_program, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.vDhfan = convertView.findViewById(R.id.v_dhfan);
            holder.vDownload = convertView.findViewById(R.id.v_download);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvPlays = (TextView) convertView.findViewById(R.id.tv_plays);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.vLine = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProgramInfo program = programs.get(position);
        ImageUtils.loadDraweeImage(holder.ivIcon, program.picUrl);
        // The marker is shown only for programType 1.
        holder.vDhfan.setVisibility(program.programType == 1 ? View.VISIBLE : View.GONE);
        holder.vDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped ProgramInfo itself is modified, so the owner fields stay on that
                // object in the list after the click.
                program.userId = userId;
                program.programName = programName;
                program.headUrl = headUrl;
                program.fansName = fansName;
                AppNavigator.downloadCourse(activity, program, null);
            }
        });
        holder.tvTitle.setText(program.title);
        holder.tvPlays.setText(AppNavigator.formatCount(program.playCount));
        holder.tvPraise.setText(AppNavigator.formatCount(program.praiseCount));
        holder.tvDuration.setText(DateUtils.formatMinuteSecond(program.duration));
        // The divider is hidden on the last row only: with 3 programs, rows 0 and 1 show it and
        // row 2 does not.
        holder.vLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // Listeners are replaced on every bind so a recycled row view always acts on the program
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                program.userId = userId;
                program.programName = programName;
                program.headUrl = headUrl;
                AppNavigator.openProgramItem(activity, program);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView ivIcon;
        View vDhfan;
        View vDownload;
        TextView tvTitle;
        TextView tvPlays;
        TextView tvPraise;
        TextView tvDuration;
        View vLine;
    }

}
