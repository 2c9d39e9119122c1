package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Anchors offered as PK opponents (the candidates of a PK state), one name per row.
 */
public class PkUserAdapter extends BaseAdapter {

    private final Activity activity;
    private final CountdownTask pkState;

    public PkUserAdapter(Activity activity, CountdownTask pkState) {
        this.activity = activity;
        this.pkState = pkState;
    }

    /** Redraws the list after pkState's candidates changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    private List<RankUserInfo> list() {
        return pkState == null ? null : pkState.candidates;
    }

    @Override
    public int getCount() {
        return list() == null ? 0 : list().size();
    }

    @Override
    public Object getItem(int position) {
        return list().get(position);
    }

    @Override
    public long getItemId(int position) {
        return list().get(position).uid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        RankUserInfo m = list().get(position);
        tv.setText(m.name);
        tv.setTextColor(pkState.opponent == m ? Color.RED : Color.BLACK);
        int pad = ScreenInfo.dpToPx(10);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
