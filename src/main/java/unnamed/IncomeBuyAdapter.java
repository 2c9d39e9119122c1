/*
 * Fills buy-income rows from IncomeBuyItem records with a name, an ID-prefixed account, a
 * formatted time and the amount as a positive yuan figure. setItems stores the list by reference,
 * and getView reads it by position. A row is inflated once and then reused through a holder kept
 * in the view's tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class IncomeBuyAdapter extends BaseListAdapter
{
	private List<IncomeBuyItem> items;

	public IncomeBuyAdapter(MyActivity activity)
	{
		this.mActivity = activity;
	}

	public void setItems(List<IncomeBuyItem> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows, which keeps getView from indexing into it.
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
		IncomeBuyViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_income_buy, viewGroup, false);

			holder = new IncomeBuyViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.account = (TextView) convertView.findViewById(R.id.tv_account);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.line = convertView.findViewById(R.id.v_line);

			convertView.setTag(holder);
		}
		else
		{
			holder = (IncomeBuyViewHolder) convertView.getTag();
		}

		IncomeBuyItem item = items.get(i);
		holder.name.setText(item.name);
		holder.account.setText("ID:" + item.account);
		holder.time.setText(DateUtils.formatDateOrRelative(item.time));
		// money is in hundredths; the remainder becomes two decimal digits, padded with a zero
		// when below 10, so 1205 gives "+12.05元" and 7 gives "+0.07元".
		int hundred = item.money % 100;
		holder.money.setText("+" + item.money / 100 + "." + (hundred < 10 ? ("0" + hundred) : hundred) + "元");
		// Only the last row hides its divider line.
		holder.line.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);

		return convertView;
	}

	static class IncomeBuyViewHolder
	{
		TextView name;
		TextView account;
		TextView time;
		TextView money;
		View line;

		private IncomeBuyViewHolder()
		{
		}
	}
}
