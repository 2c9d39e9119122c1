/*
 * Lists suggested search keywords, one text row each, from a list set by setKeywords. A null list
 * yields no rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class SearchKeywordAdapter extends BaseListAdapter {
    private List<String> keywords;

    public SearchKeywordAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords != null ? keywords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the keyword string itself, or null when no list is set.
        return keywords != null ? keywords.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // New rows keep their ViewHolder in the view tag, so recycled rows skip the lookups.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_search_keyword, parent, false);
            holder = new ViewHolder();
            holder.keywordText = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.keywordText.setText(keywords.get(position));
        // Hides the divider on the last row only. keywords.size() equals getCount whenever rows
        // are drawn.
        holder.lineView.setVisibility(position == keywords.size() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        TextView keywordText;
        View lineView;
    }
}
