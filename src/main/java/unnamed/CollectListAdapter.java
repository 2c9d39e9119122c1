/*
 * Shows collected programs or courses, chosen by listType. A listType of 0 uses the program row,
 * and getView reads item.program. Any other value uses the course row and reads item.course, so
 * items must match the list's kind. Tapping opens the program or course. A long press confirms,
 * calls ProgramApi.collectProgram with false, and on success removes the item and refreshes.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseListAdapter {

	private List<CollectItem> items;
	private int listType;

	public CollectListAdapter(MyActivity activity, int listType) {
		mActivity = activity;
		this.listType = listType;
	}

	public void setItems(List<CollectItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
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
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// listType is fixed per adapter, so every recycled view already has the matching
			// layout and holder fields. The course-only fields stay null in program rows.
			if (listType == 0) {
				convertView = inflater.inflate(R.layout.item_program_collect, parent, false);

				holder = new ViewHolder();
				holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.description = (TextView) convertView.findViewById(R.id.tv_name);
			} else {
				convertView = inflater.inflate(R.layout.item_course, parent, false);

				holder = new ViewHolder();
				holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.description = (TextView) convertView.findViewById(R.id.tv_des);
				// The rank views of the shared course layout are always hidden in this list.
				convertView.findViewById(R.id.v_rank).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_rank).setVisibility(View.GONE);
				holder.tagIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_tag);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
				holder.oldPriceText = (TextView) convertView.findViewById(R.id.tv_price_old);
				holder.oldPriceLine = convertView.findViewById(R.id.v_price_old_line);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			}
			holder.divider = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CollectItem item = items.get(position);
		if (listType == 0) {
			final ProgramInfo program = item.program;
			ImageUtils.loadThumbnailImage(holder.icon, program.picUrl);
			holder.title.setText(program.title);
			holder.description.setText(program.programName);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The program list is built at click time from the current items, so removals
					// made since the row was drawn are reflected.
					List<ProgramInfo> list = new ArrayList<>();
					for (CollectItem collectItem : items) {
						list.add(collectItem.program);
					}
					AppNavigator.openProgramItemWithList(mActivity, program, list, 1);
				}
			});
		} else {
			final CourseInfo course = item.course;
			ImageUtils.loadDraweeImage(holder.icon, course.coverUrl);
			// Clearing the controller keeps a recycled row from showing the previous course's tag
			// image.
			if (TextUtils.isEmpty(course.tagUrl))
				holder.tagIcon.setController(null);
			else
				ImageUtils.loadDraweeImage(holder.tagIcon, course.tagUrl);
			holder.title.setText(course.name);
			holder.description.setText(course.summary);
			if (!TextUtils.isEmpty(course.typeName)) {
				holder.typeText.setText(course.typeName);
				holder.typeText.setVisibility(View.VISIBLE);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}
			holder.countText.setText(course.count + "次学习");
			// Paid courses show a small grey purchased label with no prices. Otherwise the old
			// price and its line appear only when oldPrice is above 0, and the price is shown
			// larger in orange. Both branches set color, size and visibility so a recycled row
			// never keeps the other look.
			if (course.isPaid) {
				holder.oldPriceText.setVisibility(View.GONE);
				holder.oldPriceLine.setVisibility(View.GONE);
				holder.priceText.setTextColor(0xFFBBBBBB);
				holder.priceText.setTextSize(12);
				holder.priceText.setText("已购买");
			} else {
				if (course.oldPrice > 0) {
					holder.oldPriceText.setText(SystemUtils.formatFen(course.oldPrice, true, false));
					holder.oldPriceText.setVisibility(View.VISIBLE);
					holder.oldPriceLine.setVisibility(View.VISIBLE);
				} else {
					holder.oldPriceText.setVisibility(View.GONE);
					holder.oldPriceLine.setVisibility(View.GONE);
				}
				holder.priceText.setTextColor(0xFFFF9C20);
				holder.priceText.setTextSize(14);
				holder.priceText.setText(SystemUtils.formatFen(course.price, true, false));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.openCourseInfo(mActivity, course.id, course.name);
				}
			});
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener given to the dialog runs the removal. The id comes from the
				// long-pressed item: program.programId for type 0 and course.id otherwise.
				new PromptDialog(mActivity, true, null, "是否取消收藏？", "否", "是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast("正在取消收藏");
						// The request runs through TimedExecutor. The list change is posted with
						// runOnUiThread, because the adapter data and notifyDataSetChanged belong
						// on the UI thread. Progress is cancelled whether the request succeeds or
						// fails.
						TimedExecutor.executeTimed(new Runnable() {
							@Override
							public void run() {
								if (ProgramApi.getInstance().collectProgram(item.type == 0 ? item.program.programId : item.course.id, item.type, false)) {
									cancelProgress();
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Removes by object rather than position, so the right
											// entry goes even if positions shifted during the
											// request.
											items.remove(item);
											notifyDataSetChanged();
										}
									});
								} else {
									cancelProgress();
								}
							}
						});
					}
				}, true).show();
				// Returning true consumes the long press so the row's click does not also fire.
				return true;
			}
		});
		// getCount is read on each bind, so after a removal the new last row hides its divider
		// when redrawn.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		SimpleDraweeView icon;
		TextView title, description;

		SimpleDraweeView tagIcon;
		TextView typeText, countText;
		TextView oldPriceText;
		View oldPriceLine;
		TextView priceText;

		View divider;

	}

}
