/*
 * Feeds one page of an emoticon grid. Cells 0 to pageSize - 1 show EmoticonView's emoticons from
 * index page * pageSize onward, and one extra last cell shows a delete icon. Each cell holds a
 * single ImageView; getItem returns a new EmoticonItem with label and icon, or null when the slot
 * has no name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qk.qingka.R;

public class EmoticonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private EmoticonView emoticonData;

	private int page;
	private int pageSize;

	public EmoticonAdapter(Context mContext, EmoticonView serv, int page,
			int pageSize) {
		emoticonData = serv;
		inflater = LayoutInflater.from(mContext);
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * Maps a cell to its index in the full list: on page 2 with pageSize 20, cell 5 becomes 45.
	 */
	private int toDataIndex(int index) {
		return index + page * pageSize;
	}

	@Override
	public int getCount() {
		// Always one more than pageSize for the delete cell, even when the last page has fewer
		// emoticons.
		return pageSize + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == pageSize) {
			EmoticonItem emoticonItem = new EmoticonItem();
			emoticonItem.label = "删除";
			emoticonItem.iconRes = R.drawable.ic_emoticon_delete;
			return emoticonItem;
		} else {
			String label = emoticonData.getEmoticonName(toDataIndex(position));
			if (!TextUtils.isEmpty(label)) {
				EmoticonItem emoticonItem = new EmoticonItem();
				emoticonItem.label = label;
				emoticonItem.iconRes = emoticonData
						.getEmoticonIcon(toDataIndex(position));
				return emoticonItem;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return toDataIndex(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int resId = -1;
		if (position == pageSize)
			resId = R.drawable.ic_emoticon_delete;
		else
			resId = emoticonData.getEmoticonIcon(toDataIndex(position));

		EmoticonViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_emoticon, parent,
					false);
			holder = new EmoticonViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (EmoticonViewHolder) convertView.getTag();
		}
		// A resource id that is not positive clears the icon, so a recycled cell never keeps a
		// stale emoticon.
		if (resId > 0)
			holder.icon.setImageResource(resId);
		else
			holder.icon.setImageDrawable(null);
		return convertView;
	}

	class EmoticonViewHolder {
		ImageView icon;
	}
}
