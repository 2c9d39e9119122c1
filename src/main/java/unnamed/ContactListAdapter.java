/*
 * Backs a list view of contacts: setContacts supplies the list, the framework asks getCount and
 * getView for rows, and each row is bound from a cached view holder. Tapping a row logs the
 * current search keyword, if any, and then opens that contact's profile. The list and the keyword
 * are shared state that the click listener reads when the click happens, not when the row is
 * bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class ContactListAdapter extends BaseListAdapter {

	/**
	 * Search text set from outside; the row click reads it at click time.
	 */
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Null until setContacts is called; getCount then reports 0, so getView is not asked for rows.
	 */
	private List<ContactInfo> contacts;

	public ContactListAdapter(MyActivity activity) {
		super();
		mActivity = activity;
	}

	public void setContacts(List<ContactInfo> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		if (contacts != null) {
			return contacts.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (contacts != null) {
			return contacts.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a contact if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.info(mTag, "position " + position);

		ContactViewHolder holder;
		final ContactInfo contact;

		// Only a fresh row is inflated and has its subviews looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_contact, parent, false);

			holder = new ContactViewHolder();
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_head);
			holder.sexIcon = convertView.findViewById(R.id.v_sex);
			holder.authIcon = convertView.findViewById(R.id.v_auth);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.vipView = (TextView) convertView.findViewById(R.id.tv_vip);
			holder.vipYearIcon = convertView.findViewById(R.id.v_vip_year);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			holder.divider = convertView.findViewById(R.id.v_line);

			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		contact = contacts.get(position);

		ImageUtils.loadPlaceholderDraweeImage(holder.avatar, contact.avatarUrl);

		// Gender 1 gets the male badge, and every other value, including 0, gets the female one.
		holder.sexIcon.setBackgroundResource(contact.gender == 1 ? R.drawable.shape_head_sex_m
				: R.drawable.shape_head_sex_f);

		holder.authIcon.setVisibility(contact.authenticated ? View.VISIBLE
				: View.GONE);

		holder.nameView.setText(contact.nickname);
		// Member types 2 and up show the name in the member colour; lower types show it in black.
		holder.nameView
				.setTextColor(contact.memType >= 2 ? mActivity.getResources()
						.getColor(R.color.vip_color) : Color.BLACK);

		// Type 0 hides both badges. Type 1 shows "VIP" plus the level on the expired background.
		// Type 2 uses the active background. Type 3 also shows the yearly icon. For example, type
		// 2 with level 5 shows "VIP5".
		switch (contact.memType) {
		case 0:
			holder.vipView.setVisibility(View.GONE);
			holder.vipYearIcon.setVisibility(View.GONE);
			break;
		case 1:
			holder.vipView.setText("VIP" + contact.memLevel);
			holder.vipView.setBackgroundResource(R.drawable.shape_vip_expired);
			holder.vipView.setVisibility(View.VISIBLE);
			holder.vipYearIcon.setVisibility(View.GONE);
			break;
		case 2:
			holder.vipView.setText("VIP" + contact.memLevel);
			holder.vipView.setBackgroundResource(R.drawable.shape_vip);
			holder.vipView.setVisibility(View.VISIBLE);
			holder.vipYearIcon.setVisibility(View.GONE);
			break;
		case 3:
			holder.vipView.setText("VIP" + contact.memLevel);
			holder.vipView.setBackgroundResource(R.drawable.shape_vip);
			holder.vipView.setVisibility(View.VISIBLE);
			holder.vipYearIcon.setVisibility(View.VISIBLE);
			break;
		}

		holder.infoView.setText(contact.note);

		// The last row hides its divider; with 4 contacts, only position 3 has no line.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE
				: View.VISIBLE);

		// A new listener replaces the one from the row's earlier use; the final contact captured
		// here ties the click to this position's contact.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null keyword is not logged.
				if (!TextUtils.isEmpty(keyword)) {
					AppLog.logMessage(keyword);
				}
				AppNavigator
						.openProfileWithName((Context) mActivity, contact.uid, contact.nickname);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's subviews so that rebinding a recycled row skips findViewById.
	 */
	static class ContactViewHolder {
		SimpleDraweeView avatar;
		View sexIcon;
		View authIcon;
		TextView nameView;
		TextView vipView;
		View vipYearIcon;
		TextView infoView;
		View divider;
	}

}
