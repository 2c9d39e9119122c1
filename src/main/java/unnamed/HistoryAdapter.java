/*
 * Binds a list of ProgramInfo records to history rows that show each program's thumbnail, titles
 * and a play-progress text. The caller hands in the list with setItems, and the adapter keeps that
 * same reference, so a deletion here also removes the entry from the caller's list. Tapping a row
 * opens the program. A long press shows a confirmation dialog whose listener clears the stored
 * record time for that program, drops it from the list and refreshes the view.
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

public class HistoryAdapter extends BaseListAdapter
{
	private List<ProgramInfo> items;

	public HistoryAdapter(MyActivity activity)
	{
		this.mActivity = activity;
	}

	public void setItems(List<ProgramInfo> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so getView, which reads items without a null check, is
		// asked for no row.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i)
	{
		return items != null ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		HistoryViewHolder holder;
		// Each row is inflated once and its child views cached in a holder kept in the tag;
		// recycled views reuse that holder instead of searching again.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_program_history, viewGroup, false);

			holder = new HistoryViewHolder();
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.line = convertView.findViewById(R.id.v_line);

			convertView.setTag(holder);
		}
		else
		{
			holder = (HistoryViewHolder) convertView.getTag();
		}

		final ProgramInfo program = items.get(i);
		ImageUtils.loadThumbnailImage(holder.icon, program.picUrl);
		holder.title.setText(program.title);
		holder.name.setText(program.programName);
		// The resume-position text shows unless the program is complete with recordCount at most
		// 1000; for example, complete with 500 shows the finished text, while complete with 2000
		// still shows the resume position.
		holder.time.setText(((!program.isComplete || program.recordCount > 1000) ?
				("上次播放到" + DateUtils.formatMinuteSecond(program.recordCount)) :
				"已播放完"));
		// The divider line is hidden on the last row only.
		holder.line.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppNavigator.openProgramItem(mActivity, program);
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				new PromptDialog(mActivity, true, null, "确认删除此条收听历史？", "取消", "删除", new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						ChatDatabase.resetProgramRecordTime(program.programId);
						items.remove(program);
						notifyDataSetChanged();
					}
				}, true).show();

				// Returning true consumes the long press.
				return true;
			}
		});

		return convertView;
	}

	static class HistoryViewHolder
	{
		SimpleDraweeView icon;
		TextView title;
		TextView name;
		TextView time;
		View line;

		private HistoryViewHolder()
		{
		}
	}
}
