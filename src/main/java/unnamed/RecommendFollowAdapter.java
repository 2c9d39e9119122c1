/*
 * Shows recommended users two per row with tag icon, avatar, name and follow toggle. getView binds
 * users 2·row and 2·row+1. Tapping a half flips that user's age between 0 and 1, which drives the
 * follow view's selected state, then redraws. The choice lives in the ProfileDetail objects, so it
 * survives view recycling.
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

public class RecommendFollowAdapter extends BaseListAdapter {

	private List<ProfileDetail> users;
	/**
	 * tagIcons and tagNames are parallel arrays: a name's index selects the drawable at the same
	 * index, so both must keep the same order and length.
	 */
	private final int[] tagIcons = new int[]{R.drawable.ic_follow_tag_1,R.drawable.ic_follow_tag_2,R.drawable.ic_follow_tag_3,R.drawable.ic_follow_tag_4,R.drawable.ic_follow_tag_5,R.drawable.ic_follow_tag_6,R.drawable.ic_follow_tag_7,R.drawable.ic_follow_tag_8,R.drawable.ic_follow_tag_9,R.drawable.ic_follow_tag_10,R.drawable.ic_follow_tag_11,R.drawable.ic_follow_tag_12};
	private final String[] tagNames = new String[]{"恋爱","治愈","两性","音乐","故事","文学","星座","娱乐","电影","家庭","睡前","解惑"};

	public RecommendFollowAdapter(MyActivity activity) {
		mActivity = activity;
	}

	/**
	 * Finds a tag name by linear search and returns its icon, or 0 for an unknown name.
	 * setBackgroundResource(0) then removes a background left from a recycled row.
	 */
	private int findTagIcon(String type){
		for(int i = 0; i < tagNames.length; i++){
			if(type.equals(tagNames[i])){
				return tagIcons[i];
			}
		}
		return 0;
	}

	public void setUsers(List<ProfileDetail> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		if (users != null) {
            // 7 users become 8 and then 4 rows, and the last row has only a left user.
            int count = users.size();
            if(count % 2 == 1)
                count++;
			return count / 2;
        }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (users != null) {
			return users.get(position);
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_recommend_follow, parent, false);

			holder = new ViewHolder();
			holder.rightLayout = convertView.findViewById(R.id.v_right);
			holder.leftItem = convertView.findViewById(R.id.v_1);
			holder.rightItem = convertView.findViewById(R.id.v_2);
			
			holder.leftTag = convertView.findViewById(R.id.v_tag_1);
            holder.rightTag = convertView.findViewById(R.id.v_tag_2);
			
			holder.leftHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_1);
			holder.rightHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_2);
			
			holder.leftName = (TextView) convertView.findViewById(R.id.tv_name_1);
			holder.rightName = (TextView) convertView.findViewById(R.id.tv_name_2);
			
			holder.leftFollow = convertView.findViewById(R.id.v_follow_1);
			holder.rightFollow = convertView.findViewById(R.id.v_follow_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int index = position * 2;
		// The left user always exists, because position stays below the rounded-up half of the
		// list size.
		final ProfileDetail user = users.get(index);

        holder.leftTag.setBackgroundResource(findTagIcon(user.tags));
		ImageUtils.loadPlaceholderDraweeImage(holder.leftHead, user.avatarUrl);
		holder.leftName.setText(user.nickname);
		// age 0 shows the follow view as selected. A tap sets age to 1, and the next tap sets it
		// back.
		holder.leftFollow.setSelected(user.age == 0);// 0,1标记关注状态
		holder.leftItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user.age = user.age == 0 ? 1 : 0;
				notifyDataSetChanged();
			}
		});

		index++;
		if (index < users.size()) {
			final ProfileDetail user1 = users.get(index);

            holder.rightTag.setBackgroundResource(findTagIcon(user1.tags));
			ImageUtils.loadPlaceholderDraweeImage(holder.rightHead,
					user1.avatarUrl);
			holder.rightName.setText(user1.nickname);
			holder.rightFollow.setSelected(user1.age == 0);// 0,1标记关注状态
			holder.rightItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					user1.age = user1.age == 0 ? 1 : 0;
					notifyDataSetChanged();
				}
			});

			holder.rightLayout.setVisibility(View.VISIBLE);
		} else {
			// With an odd count, the last row's right half is hidden but keeps its space, so the
			// left half keeps its width.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		View rightLayout;
		View leftItem, rightItem;
		View leftTag, rightTag;
		SimpleDraweeView leftHead, rightHead;// 头像
		TextView leftName, rightName;// 昵称
		View leftFollow, rightFollow;// 关注
	}

}
