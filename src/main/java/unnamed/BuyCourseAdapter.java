/*
 * Lists courses two per row. getCount turns the flat items list into rows, and getView fills the
 * left and right halves from items 2·row and 2·row+1, opening the course page when a cover is
 * tapped. setItems only swaps the reference, so the list is not redrawn by it.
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

public class BuyCourseAdapter extends BaseListAdapter {

	private List<CourseInfo> items;

	public BuyCourseAdapter(MyActivity activity) {
		mActivity = activity;
	}

	public void setItems(List<CourseInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null) {
            // The course count is rounded up to even and halved, so 5 courses give 3 rows and the
            // last row has only a left half.
            int count = items.size();
            if(count % 2 == 1)
                count++;
			return count / 2;
        }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_buy_course, parent, false);

			holder = new ViewHolder();
			holder.coverLayout = convertView.findViewById(R.id.v_cover);
			// Cover height is two thirds of one column, the screen width minus 45dp, halved. With
			// integer steps, a 1080 px screen where 45dp is 135 px gives 945/2 = 472, then 944/3 =
			// 314 px.
			holder.coverLayout.getLayoutParams().height = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(45)) / 2 * 2 / 3;
			holder.leftCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_1);
			holder.rightCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_2);

			holder.leftTitle = (TextView) convertView.findViewById(R.id.tv_title_1);
			holder.rightTitle = (TextView) convertView.findViewById(R.id.tv_title_2);

			holder.leftName = (TextView) convertView.findViewById(R.id.tv_name_1);
			holder.rightName = (TextView) convertView.findViewById(R.id.tv_name_2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int index = position * 2;
		if (index < items.size()) {

			final CourseInfo course = items.get(index);
			ImageUtils.loadThumbnailImage(holder.leftCover, course.coverUrl);
			holder.leftCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.openCourseInfo(mActivity, course.id, course.name);
				}
			});
			holder.leftTitle.setText(course.name);
			holder.leftName.setText(course.anchorName);
		}

		index++;
		if (index < items.size()) {
			final CourseInfo course = items.get(index);
			// Restores visibility in case this recycled view last showed a row without a right
			// course.
			holder.rightCover.setVisibility(View.VISIBLE);
			ImageUtils.loadThumbnailImage(holder.rightCover, course.coverUrl);
			holder.rightCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.openCourseInfo(mActivity, course.id, course.name);
				}
			});
			holder.rightTitle.setText(course.name);
			holder.rightName.setText(course.anchorName);
		} else {
			// The image, click listener and texts are cleared so a recycled row shows nothing of
			// its previous right course. INVISIBLE keeps the space, so the left half keeps its
			// width.
			holder.rightCover.setVisibility(View.INVISIBLE);
			holder.rightCover.setController(null);
			holder.rightCover.setOnClickListener(null);
			holder.rightTitle.setText("");
			holder.rightName.setText("");
		}
		return convertView;
	}

    static class ViewHolder {
		View coverLayout;
		SimpleDraweeView leftCover, rightCover;// 课程图片
		TextView leftTitle, rightTitle;// 标题
		TextView leftName, rightName;// 作者
	}

}
