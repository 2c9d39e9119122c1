package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

/**
 * Rows of a live activity's rank list: place, head, name and score. Tapping a row opens the user.
 */
public class LiveActiveRankAdapter extends BaseListAdapter {

    private List<LiveActiveRankItem> items;

    public LiveActiveRankAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setData(List<LiveActiveRankItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live_active_rank, parent, false);
        }
        final LiveActiveRankItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rank)).setText(Integer.toString(item.rank));
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) convertView.findViewById(R.id.iv_head), item.head);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_score)).setText(Integer.toString(item.score));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName(mActivity, item.uid, item.name);
            }
        });
        return convertView;
    }
}
