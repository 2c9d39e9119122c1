/*
 * Shows recommended programs as rows of two covers, with row i binding indexes 2i and 2i+1 and a
 * header view visible only above the first row. sourceType is fixed at construction and decides
 * what a cover tap does: 1 and 2 open the tapped program together with a copy of the whole list
 * and a list type of 3 or 4, and any other value opens the program alone. The count under each
 * cover is the play count.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendProgramAdapter extends BaseListAdapter {

    private List<ProgramInfo> programs;
    /**
     * Read at click time rather than at bind time, though nothing here reassigns it after
     * construction.
     */
    private int sourceType;

    public RecommendProgramAdapter(MyActivity activity, int sourceType) {
        mActivity = activity;
        this.sourceType = sourceType;
    }

    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        if (programs != null) {
            int size = programs.size();
            // Rounds up to whole rows: 3 programs give 2 rows, and the second row holds only index
            // 2.
            return (size % 2 == 1 ? size + 1 : size) / 2;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (programs != null) {
            // Returns only the row's left program.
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_channel_program_recommend, parent, false);
            holder = new ViewHolder();
            holder.vTop = convertView.findViewById(R.id.v_top);
            holder.vCover = convertView.findViewById(R.id.v_cover);
            // The cover area height is set once at inflation to half the screen width less
            // dpToPx(30); with a 720-pixel screen and dpToPx(30) returning 60, it is 330 pixels.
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
        // Reapplied on every bind because a view recycled from the first row may reappear lower in
        // the list.
        holder.vTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // Holds for every row getCount reports; programs must be non-null whenever a row is drawn.
        if (position * 2 < programs.size()) {
            final ProgramInfo program = programs.get(position * 2);
            ImageUtils.loadDraweeImage(holder.ivCover1, program.picUrl);
            holder.ivCover1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type;
                    switch (sourceType) {
                        case 1:
                            type = 3;
                            break;
                        case 2:
                            type = 4;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    // For example, sourceType 2 gives type 4 and takes the list path, while
                    // sourceType 0 or 5 gives 0 and opens the program alone.
                    if (type == 0) {
                        AppNavigator.openProgramItem(mActivity, program);
                    } else {
                        // The navigator receives a new ArrayList made at click time, so adding or
                        // removing items in the adapter's list later does not change the list
                        // already handed over; the ProgramInfo objects themselves are shared.
                        List<ProgramInfo> ps = new ArrayList<>();
                        ps.addAll(programs);
                        AppNavigator.openProgramItemWithList(mActivity, program, ps, type);
                    }
                }
            });
            holder.tvCount1.setText(AppNavigator.formatCount(program.playCount));
            holder.tvTitle1.setText(program.title);
            holder.tvName1.setText(program.programName);
        }

        // The right cell is missing only on the last row of an odd-length list.
        if (position * 2 + 1 < programs.size()) {
            final ProgramInfo program = programs.get(position * 2 + 1);
            ImageUtils.loadDraweeImage(holder.ivCover2, program.picUrl);
            holder.ivCover2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type;
                    switch (sourceType) {
                        case 1:
                            type = 3;
                            break;
                        case 2:
                            type = 4;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    if (type == 0) {
                        AppNavigator.openProgramItem(mActivity, program);
                    } else {
                        List<ProgramInfo> ps = new ArrayList<>();
                        ps.addAll(programs);
                        AppNavigator.openProgramItemWithList(mActivity, program, ps, type);
                    }
                }
            });
            holder.tvCount2.setText(AppNavigator.formatCount(program.playCount));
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
        View vTop;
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
