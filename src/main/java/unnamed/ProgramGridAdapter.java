/*
 * Shows a list of programs as rows of two covers, so row i binds the programs at indexes 2i and
 * 2i+1. setPrograms only stores the list reference, and the caller must call notifyDataSetChanged
 * afterwards. getCount derives the row count from that list, and getView inflates each row view
 * once and caches a ViewHolder on it. Tapping either cover opens that program through
 * AppNavigator.openProgramItem with the adapter's activity.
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

public class ProgramGridAdapter extends BaseListAdapter {

    /**
     * Set by setPrograms and read directly on every bind; null means an empty grid.
     */
    private List<ProgramInfo> programs;

    public ProgramGridAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        if (programs != null) {
            int size = programs.size();
            // Rounds the item count up to whole rows: 5 programs give (5 + 1) / 2 = 3 rows, and
            // the last row holds index 4 alone, while 4 programs give 2 full rows.
            return (size % 2 == 1 ? size + 1 : size) / 2;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (programs != null) {
            // Returns the row's left program, the one at index position * 2; the right program
            // cannot be reached through getItem.
            return programs.get(position * 2);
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_channel_program, parent, false);
            holder = new ViewHolder();
            holder.vCover = convertView.findViewById(R.id.v_cover);
            // The cover area height is set once, when the view is inflated, to half of the screen
            // width minus dpToPx(30), so recycled views keep it; with a 1080-pixel screen and
            // dpToPx(30) returning 90, it is 495 pixels.
            holder.vCover.getLayoutParams().height = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(30)) / 2;
            holder.ivCover1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_1);
            holder.ivCover2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_2);
            holder.tvCount1 = (TextView) convertView.findViewById(R.id.tv_count_1);
            holder.tvCount2 = (TextView) convertView.findViewById(R.id.tv_count_2);
            holder.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title_1);
            holder.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title_2);
            holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.tvName2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getCount keeps position * 2 in range for every row it reports, so the left cell always
        // has a program.
        if (position * 2 < programs.size()) {
            final ProgramInfo program = programs.get(position * 2);
            ImageUtils.loadDraweeImage(holder.ivCover1, program.picUrl);
            holder.ivCover1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openProgramItem(mActivity, program);
                }
            });
            holder.tvCount1.setText(AppNavigator.formatCount(program.praiseCount));
            holder.tvTitle1.setText(program.title);
            holder.tvName1.setText(program.programName);
        }

        // The right cell is empty only on the last row of an odd-length list.
        if (position * 2 + 1 < programs.size()) {
            final ProgramInfo program = programs.get(position * 2 + 1);
            ImageUtils.loadDraweeImage(holder.ivCover2, program.picUrl);
            holder.ivCover2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openProgramItem(mActivity, program);
                }
            });
            holder.tvCount2.setText(AppNavigator.formatCount(program.praiseCount));
            holder.tvCount2.setVisibility(View.VISIBLE);
            holder.tvTitle2.setText(program.title);
            holder.tvName2.setText(program.programName);
        } else {
            holder.ivCover2.setController(null);
            holder.ivCover2.setOnClickListener(null);
            holder.tvCount2.setVisibility(View.GONE);
            holder.tvTitle2.setText("");
            holder.tvName2.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        View vCover;
        SimpleDraweeView ivCover1;
        SimpleDraweeView ivCover2;
        TextView tvCount1;
        TextView tvCount2;
        TextView tvTitle1;
        TextView tvTitle2;
        TextView tvName1;
        TextView tvName2;
    }
}
