/*
 * Shows followed anchors one per row with avatar, name, last update time and an update line.
 * Tapping an anchor opens RadioInfoActivity for it. Until setAnchors is called, getCount and
 * getItem return 0 and null.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;

import java.util.List;

public class FollowAnchorAdapter extends BaseListAdapter {

	private List<AnchorItem> anchors;

	public FollowAnchorAdapter(MyActivity activity) {
		mActivity = activity;
	}

	public void setAnchors(List<AnchorItem> anchors) {
		this.anchors = anchors;
	}

	@Override
	public int getCount() {
		if (anchors != null) {
			return anchors.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (anchors != null) {
			return anchors.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_follow_anchor, parent, false);

			holder = new ViewHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.divider = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AnchorItem anchor = anchors.get(position);
		ImageUtils.loadPlaceholderDraweeImage(holder.avatar, anchor.head);
		holder.nameText.setText(anchor.name);
		// lastTms is formatted by DateUtils.formatDateOrRelative. The content line is a fixed
		// prefix followed by the anchor's coverUrl text.
		holder.timeText.setText(DateUtils.formatDateOrRelative(anchor.lastTms));
		holder.contentText.setText("更新至：" + anchor.coverUrl);
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The anchor's tms goes in as the id extra, along with its uid. The listener is
				// replaced on each bind so a recycled row opens its current anchor.
				mActivity.startActivity(new Intent(mActivity, RadioInfoActivity.class).putExtra("id", anchor.tms).putExtra("uid", anchor.uid));
			}
		});
		return convertView;
	}

    static class ViewHolder {
		SimpleDraweeView avatar;// 播主头像
		TextView nameText;// 播主名
		TextView timeText;// 播主最后更新时间
		TextView contentText;// 内容
		View divider;
	}

}
