/*
 * Fills income-record rows from IncomeRecordItem data with a title, state, time, a
 * transaction-number label and a signed yuan amount. Rows whose item has a detail page show an
 * arrow. Tapping such a row opens a web page built from a document URL, with the item's number as
 * the id. setItems holds the list by reference. Views are inflated once and reused through a
 * holder in the tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class IncomeRecordAdapter extends BaseListAdapter
{
	private List<IncomeRecordItem> items;

	public IncomeRecordAdapter(MyActivity activity)
	{
		this.mActivity = activity;
	}

	public void setItems(List<IncomeRecordItem> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows, so getView never indexes a missing list.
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
		IncomeRecordViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_income_record, viewGroup, false);

			holder = new IncomeRecordViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.arrow = convertView.findViewById(R.id.v_arrow);
			holder.line = convertView.findViewById(R.id.v_line);

			convertView.setTag(holder);
		}
		else
		{
			holder = (IncomeRecordViewHolder) convertView.getTag();
		}

		final IncomeRecordItem item = items.get(i);
		holder.title.setText(item.title);
		holder.state.setText(item.state);
		holder.time.setText(DateUtils.formatDateOrRelative(item.time));
		holder.number.setText("交易号：" + item.number);
		// The sign is taken off first and the digits are built from the absolute value, so -1205
		// gives "-12.05元"; using the raw value would give a remainder of -5, since Java's % keeps
		// the sign.
		String flag = item.money < 0 ? "-" : "";
		int hundred = Math.abs(item.money) % 100;
		holder.money.setText(flag + Math.abs(item.money) / 100 + "." + (hundred < 10 ? ("0" + hundred) : hundred) + "元");
		// Both branches set the arrow visibility and the click listener, because a recycled view
		// would otherwise keep the previous row's arrow and listener.
		if (item.hasDetail)
		{
			holder.arrow.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					WebLauncher.getInstance().openWebWithTitle(mActivity, ServerApi.buildDocUrl("wap/user/income_bill.htm") + "?id=" + item.number, "账单详情");
				}
			});
		}
		else
		{
			holder.arrow.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		}
		// The divider is hidden on the last row only.
		holder.line.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);

		return convertView;
	}

	static class IncomeRecordViewHolder
	{
		TextView title;
		TextView state;
		TextView time;
		TextView number;
		TextView money;
		View arrow;
		View line;

		private IncomeRecordViewHolder()
		{
		}
	}
}
