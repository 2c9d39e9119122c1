/*
 * Binds playlist rows, each showing a program's title, the override name or else the program's own
 * name, and its formatted duration. The row whose program id equals ProgramPlayer's currentId
 * shows the state icon with its animation running and highlighted colors; the other rows hide the
 * icon and stop it. Taps go through OnValueChangedListener with the row position: 1 for the row
 * itself, 2 for its delete view.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class ProgramPlaylistAdapter extends BaseListAdapter {
    private List<ProgramInfo> programs;
    private String overrideName;

    private OnValueChangedListener listener;

    public ProgramPlaylistAdapter(MyActivity activity, OnValueChangedListener changedListener) {
        mActivity = activity;
        listener = changedListener;
    }

    /**
     * The caller's list is kept by reference, so later changes show on the next bind. An empty
     * name makes each row use its own programName.
     */
    public void setData(List<ProgramInfo> nums, String name) {
        programs = nums;
        overrideName = name;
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
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the tag instead of looking up their views
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_program_playlist, parent, false);
            holder = new ViewHolder();
            holder.stateIcon = convertView.findViewById(R.id.iv_state);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            holder.deleteView = convertView.findViewById(R.id.v_delete);
            holder.dividerView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProgramInfo program = programs.get(position);
        holder.titleView.setText(program.title);
        holder.nameView.setText(TextUtils.isEmpty(overrideName) ? program.programName : overrideName);
        holder.durationView.setText(DateUtils.formatMinuteSecond(program.duration));

        int textColor;
        AnimationDrawable animation;
        if (program.programId == ProgramPlayer.getInstance().currentId) {
            // Each bind starts or stops the animation, because a recycled row can carry a running
            // animation from another program. The icon's drawable must be an AnimationDrawable for
            // the cast to hold.
            animation = (AnimationDrawable) holder.stateIcon.getDrawable();
            if (animation != null && !animation.isRunning()) {
                animation.start();
            }

            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(0xFFFFD600);
            textColor = 0x7FFFD600;
        } else {
            animation = (AnimationDrawable) holder.stateIcon.getDrawable();
            if (animation != null && animation.isRunning()) {
                animation.stop();
            }

            holder.stateIcon.setVisibility(View.GONE);
            holder.titleView.setTextColor(0xFFFFFFFF);
            textColor = 0xFF999999;
        }
        holder.nameView.setTextColor(textColor);
        holder.durationView.setTextColor(textColor);

        // Click listeners are set on every bind so that a recycled row reports its current
        // position.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(position, 2);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onValueChanged(position, 1);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView stateIcon;
        TextView titleView;
        TextView nameView;
        TextView durationView;
        View deleteView;
        View dividerView;

        private ViewHolder() {}
    }
}
