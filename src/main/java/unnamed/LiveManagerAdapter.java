/*
 * Lists LiveManager rows as an avatar and a name, one manager per row, with a divider shown under
 * every row except the last. setManagers must be called before rows are requested, because getView
 * reads the list directly.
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

public class LiveManagerAdapter extends BaseListAdapter {

    private List<LiveManager> managers;

    public LiveManagerAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setManagers(List<LiveManager> managers) {
        this.managers = managers;
    }

    @Override
    public int getCount() {
        if (managers != null) {
            return managers.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (managers != null) {
            return managers.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are cached through ManagerHolder, so findViewById runs only when a row is first
        // inflated.
        ManagerHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_manager, parent, false);
            holder = new ManagerHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.line = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ManagerHolder) convertView.getTag();
        }

        // managers is taken to be non-null here, since getCount returns 0 for a null list and no
        // rows are requested then.
        LiveManager manager = managers.get(position);

        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, manager.avatar);
        holder.name.setText(manager.name);
        // The divider is recomputed on every bind because a recycled row may have been last
        // before. With 3 managers, rows 0 and 1 show it and row 2 hides it.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class ManagerHolder {
        SimpleDraweeView avatar;
        TextView name;
        View line;

        private ManagerHolder() {}
    }
}
