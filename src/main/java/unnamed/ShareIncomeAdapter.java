/*
 * List adapter for share income records. setRecords stores the list, getCount and getItem treat a
 * null list as empty, and getView binds the icon, title, signed amount, description and time onto
 * a new or recycled row through a cached ViewHolder.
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

public class ShareIncomeAdapter extends BaseListAdapter {

    private List<ShareIncomeRecord> records;

    public ShareIncomeAdapter(MyActivity a) {
        mActivity = a;
    }

    public void setRecords(List<ShareIncomeRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records != null ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_share_income_record, parent, false);
            holder = new ViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            // Fake bold is applied once when the row is first inflated; recycled rows keep it.
            holder.moneyView.getPaint().setFakeBoldText(true);
            holder.desView = (TextView) convertView.findViewById(R.id.tv_des);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.lineView = convertView.findViewById(R.id.v_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareIncomeRecord r = records.get(position);
        ImageUtils.loadDraweeImage(holder.icon, r.icon);
        holder.titleView.setText(r.title);
        // The "+" prefix is added when num is 0 or above and left off when it is negative, so 150
        // shows "+" followed by formatFen(150, false, true), 0 also gets "+", and -150 shows
        // formatFen's result alone.
        holder.moneyView.setText((r.num < 0 ? "" : "+") +
                SystemUtils.formatFen(r.num, false, true));
        // Only a positive amount gets the first colour; zero and negative amounts share the
        // second.
        holder.moneyView.setTextColor(r.num > 0 ? 0xffff7400 : 0xff444444);
        holder.desView.setText(r.des);
        holder.timeView.setText(DateUtils.formatDateTime(r.timestamp));
        // The divider is hidden only on the last row, where position equals getCount() - 1.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView titleView;
        TextView moneyView;
        TextView desView;
        TextView timeView;
        View lineView;
    }
}
