/*
 * Binds a list of DownloadInfo records to list rows, showing a delete marker in edit mode, a tag
 * view for type 2, the name, the size in megabytes and a divider under every row but the last. A
 * row tap either flips the record's selection and redraws, or, when the finished file exists,
 * gathers the programs of the same type from the current items and opens the tapped program with
 * that list. The list given to setItems is kept by reference, so rows and click handlers read it
 * as it stands when they run.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadFinishAdapter extends BaseListAdapter {
    /**
     * Null until setItems is called; getCount and getItem then report an empty list.
     */
    private List<DownloadInfo> items;

    public DownloadFinishAdapter(MyActivity activity) {
        // Kept in the inherited field that getView uses both to inflate rows and to open the
        // player.
        mActivity =  activity;
    }

    public void setItems(List<DownloadInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (items != null) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder;
        // A new row gets its child views looked up once and stored as the tag; a recycled row
        // reuses that holder.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_download_finish, viewgroup, false);
            viewHolder = new ViewHolder();
            viewHolder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            viewHolder.playView = view.findViewById(R.id.v_play);
            viewHolder.courseTagView = view.findViewById(R.id.v_course_tag);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.tv_size);
            viewHolder.lineView = view.findViewById(R.id.v_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final DownloadInfo info = items.get(i);
        if (info.editable) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            viewHolder.selectIcon.setImageResource(info.selected ? R.drawable.ic_download_delete_s : R.drawable.ic_download_delete_n);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        viewHolder.courseTagView.setVisibility(info.type == 2 ? View.VISIBLE : View.GONE);
        viewHolder.nameText.setText(info.name);
        // Bytes are converted to megabytes with one decimal, e.g. 1,572,864 bytes gives 1.5 and
        // shows as 1.5M.
        double value = (double) info.totalSize / 1024f / 1024f;
        viewHolder.sizeText.setText(String.format("%.1f", value) + "M");
        viewHolder.lineView.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);

        // A new listener is set on every bind so that it captures the record now shown in this
        // possibly recycled row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.editable) {
                    // The flag lives on the shared record, so notifyDataSetChanged redraws the
                    // marker from it.
                    info.selected = !info.selected;
                    notifyDataSetChanged();
                } else {
                    // Only the renamed final file counts; a temp file from an unfinished download
                    // does not.
                    if (DownloadHelper.isDownloaded(info.id, info.url)) {
                        ProgramInfo programInfo = ProgramApi.getInstance().getProgram(info.id);
                        if (programInfo != null) {
                            programInfo.programType = DownloadTypes.toProgramType(info.type);
                            List<ProgramInfo> programs = new ArrayList<>();
                            // The tapped item is included too; records whose program lookup
                            // returns null are left out of the list.
                            for (DownloadInfo item : items) {
                                if (item.type == info.type) {
                                    ProgramInfo program = ProgramApi.getInstance().getProgram(item.id);
                                    if (program != null) {
                                        program.programType = DownloadTypes.toProgramType(info.type);
                                        programs.add(program);
                                    }
                                }
                            }

                            AppNavigator.openProgramItemWithList(mActivity, programInfo, programs, 2);
                        } else {
                            ToastUtils.show("节目信息丢失");
                        }
                    } else {
                        ToastUtils.show("找不到下载文件");
                    }
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView selectIcon;
        View playView;
        View courseTagView;
        TextView nameText;
        TextView sizeText;
        View lineView;

        private ViewHolder() {}
    }
}
