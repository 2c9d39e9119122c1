/*
 * Binds a list of RecommendChannel rows, each showing the channel name and its first three
 * programs as square covers with a title, a name and a tag. Tapping a cover opens that program
 * through AppNavigator. The more view opens RadioChannelActivity with the channel's id and name,
 * and only the last row shows a link to RadioChannelListActivity. Views are recycled through a
 * ViewHolder kept in the row's tag, so every bind resets listeners and visibility for the current
 * row.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.radio.RadioChannelActivity;
import com.qk.qingka.module.radio.RadioChannelListActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelAdapter extends BaseListAdapter {

    /**
     * Starts empty so that getCount works before setChannels; setChannels replaces the reference
     * and does not copy the list.
     */
    private List<RecommendChannel> channels = new ArrayList<>();
    /**
     * Side of each square program cell in pixels, set once in the constructor.
     */
    private int cellSize;

    /**
     * Caches a row's views after inflation so recycled rows skip findViewById; each numbered set
     * of fields matches one of the three program slots.
     */
    static class ViewHolder {
        TextView titleView;
        View programContainer;
        SimpleDraweeView cover1, cover2, cover3;
        View tag1, tag2, tag3;
        TextView title1, title2, title3;
        TextView name1, name2, name3;
        View moreView;
        View moreChannelView;
    }

    public RecommendChannelAdapter(MyActivity activity) {
        mActivity = activity;
        // A third of the screen width after dpToPx(40) is taken off; if screenWidth is 1080 and
        // dpToPx(40) returns 120, each cell is 320.
        cellSize = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(40)) / 3;
    }

    /**
     * A null argument keeps the current list.
     */
    public void setChannels(List<RecommendChannel> channels) {
        if (channels != null) {
            this.channels = channels;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they change whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_radio_recommend_channel, viewGroup, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.programContainer = view.findViewById(R.id.v_program);
            // Set only at inflation; because cellSize never changes, recycled rows keep the same
            // height, and the program strip stays as tall as each cover is wide.
            holder.programContainer.getLayoutParams().height = cellSize;
            holder.cover1 = (SimpleDraweeView) view.findViewById(R.id.iv_program_1);
            holder.cover2 = (SimpleDraweeView) view.findViewById(R.id.iv_program_2);
            holder.cover3 = (SimpleDraweeView) view.findViewById(R.id.iv_program_3);
            holder.tag1 = view.findViewById(R.id.v_program_tag_1);
            holder.tag2 = view.findViewById(R.id.v_program_tag_2);
            holder.tag3 = view.findViewById(R.id.v_program_tag_3);
            holder.title1 = (TextView) view.findViewById(R.id.tv_title_1);
            holder.title2 = (TextView) view.findViewById(R.id.tv_title_2);
            holder.title3 = (TextView) view.findViewById(R.id.tv_title_3);
            holder.name1 = (TextView) view.findViewById(R.id.tv_name_1);
            holder.name2 = (TextView) view.findViewById(R.id.tv_name_2);
            holder.name3 = (TextView) view.findViewById(R.id.tv_name_3);
            holder.moreView = view.findViewById(R.id.v_more);
            holder.moreChannelView = view.findViewById(R.id.v_more_channel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RecommendChannel channel = channels.get(position);
        holder.titleView.setText(channel.channelName);
        // Every channel needs at least three programs, since indices 0 to 2 are read and get
        // throws for a shorter list.
        final ProgramInfo program = channel.programs.get(0);
        ImageUtils.loadDraweeImageResized(holder.cover1, program.picUrl, cellSize, cellSize);
        // Listeners are set again on every bind, so a recycled row opens its current program and
        // not the one it last showed.
        holder.cover1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_recommend_recchannel_program");
                AppNavigator.openProgramItem(mActivity, program);
            }
        });
        // The tag shows only for programType 1 and is hidden otherwise, which also clears it on
        // recycled rows.
        holder.tag1.setVisibility(program.programType == 1 ? View.VISIBLE : View.GONE);
        holder.title1.setText(program.title);
        holder.name1.setText(program.programName);
        final ProgramInfo secondProgram = channel.programs.get(1);
        ImageUtils.loadDraweeImageResized(holder.cover2, secondProgram.picUrl, cellSize, cellSize);
        holder.cover2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_recommend_recchannel_program");
                AppNavigator.openProgramItem(mActivity, secondProgram);
            }
        });
        holder.tag2.setVisibility(secondProgram.programType == 1 ? View.VISIBLE : View.GONE);
        holder.title2.setText(secondProgram.title);
        holder.name2.setText(secondProgram.programName);
        final ProgramInfo thirdProgram = channel.programs.get(2);
        ImageUtils.loadDraweeImageResized(holder.cover3, thirdProgram.picUrl, cellSize, cellSize);
        holder.cover3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_recommend_recchannel_program");
                AppNavigator.openProgramItem(mActivity, thirdProgram);
            }
        });
        holder.tag3.setVisibility(thirdProgram.programType == 1 ? View.VISIBLE : View.GONE);
        holder.title3.setText(thirdProgram.title);
        holder.name3.setText(thirdProgram.programName);
        // Captures this row's channel, so the more view opens the channel list for the row it is
        // bound to.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_recommend_recchannel_more");
                mActivity.startActivity(new Intent(mActivity, RadioChannelActivity.class).putExtra("id", channel.channelId)
                        .putExtra("name", channel.channelName));
            }
        });

        // Only the last row shows the link to the full channel list; the else branch hides it
        // because a recycled view may have shown it before.
        if (position == channels.size() - 1) {
            holder.moreChannelView.setVisibility(View.VISIBLE);
            holder.moreChannelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.startActivity(new Intent(mActivity, RadioChannelListActivity.class));
                }
            });
        } else {
            holder.moreChannelView.setVisibility(View.GONE);
        }
        return view;
    }
}
