/*
 * Shows one contact list, chosen by the "type" extra (1 to 4, default 1), with a title and a
 * FollowManager source for each type. Types 1 to 3 first show FollowManager's cached list, then
 * initData starts a refresh. Pull-to-refresh and load-more fetch in an executed task and apply the
 * results on the UI thread. For type 3, a top-right label appears when UserSettings.isMyDhFan() is
 * true, and tapping it opens this activity again with type 4.
 */
package com.qk.qingka.module.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.AppNavigator;
import unnamed.ContactInfo;
import unnamed.ContactListAdapter;
import unnamed.FollowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSettings;

public class ContactCellActivity extends MyActivity {

	private ContactListAdapter adapter;
	private XListView listView;

	private int type;

	private FollowManager contactManager = FollowManager.getInstance();

	@Override
	protected boolean checkIntent(Intent intent) {
		// Any other value is accepted as given.
		type = intent.getIntExtra("type", 1);
		return true;
	}

	@Override
	protected void initViews() {
		switch (type) {
		case 1:
			showTitleOnly("相互关注");
			adapter = new ContactListAdapter(activity);
			break;
		case 2:
			showTitleOnly("关注");
			adapter = new ContactListAdapter(activity);
			break;
		case 3:
			// A null label means type 3 gets no top-right label.
			final String dhFlagMyDhFan = UserSettings.isMyDhFan() ? "铁杆粉丝"
					: null;
			showTitle("粉丝", dhFlagMyDhFan);
			adapter = new ContactListAdapter(activity);
			break;
		case 4:
			showTitleOnly("铁杆粉丝");
			adapter = new ContactListAdapter(activity);
			break;
		}

		listView = (XListView) findViewById(R.id.xlistview);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				TimedExecutor.executeTimed(new Runnable() {
					@Override
					public void run() {
						final List<ContactInfo> items;
						switch (type) {
						case 1:
							// Passes false, unlike the first tab-0 refresh in ContactActivity,
							// which passes true.
							items = contactManager.fetchFollowList(false);
							break;
						case 2:
							items = contactManager.fetchMyFollowList();
							break;
						case 3:
							items = contactManager.fetchFollowMeList();
							break;
						case 4:
							items = contactManager.fetchExtraList();
							break;
						default:
							items = null;
						}
						AppNavigator.runWithDelay(this);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null result leaves the list as it was. An empty one shows the
								// error view instead of enabling load-more.
								if (items != null) {
									adapter.setContacts(items);
									adapter.notifyDataSetChanged();
									if (items.size() > 0) {
										listView.setPullLoadEnable(true);
										closeLoading(null);
									} else {
										showError(null, 0, "这里一个人都没有");
									}
								}
								listView.stopLoading();
							}
						});
					}
				});
			}

			@Override
			public void onLoadMore() {
				TimedExecutor.executeTimed(new Runnable() {
					@Override
					public void run() {
						final List<ContactInfo> items;
						switch (type) {
						case 1:
							items = contactManager.loadMoreFollow();
							break;
						case 2:
							items = contactManager.loadMoreMyFollow();
							break;
						case 3:
							items = contactManager.loadMoreFollowMe();
							break;
						case 4:
							items = contactManager.loadMoreExtra();
							break;
						default:
							items = null;
						}
						AppNavigator.runWithShortDelay(this);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A null result means there is nothing more: load-more is turned
								// off with a toast.
								if (items == null) {
									ToastUtils.show("无更多内容");
									listView.setPullLoadEnable(false);
								} else {
									adapter.setContacts(items);
									adapter.notifyDataSetChanged();
								}
								listView.stopLoading();
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void initData() {
		// Type 4 has no cached list here, so its list first appears after the refresh.
		switch (type) {
		case 1:
			if (contactManager.loadFollowListCache()) {
				adapter.setContacts(contactManager.followList);
			}
			break;
		case 2:
			if (contactManager.loadMyFollowListCache()) {
				adapter.setContacts(contactManager.myFollowList);
			}
			break;
		case 3:
			if (contactManager.loadFollowMeListCache()) {
				adapter.setContacts(contactManager.followMeList);
			}
			break;
		}
		// Starts the onRefresh fetch even when a cached list was applied above.
		listView.startRefresh();
	}

	@Override
	public void onClickTopRight(View v) {
		// Always opens type 4, whichever type this screen shows.
		startActivity(new Intent(activity, ContactCellActivity.class).putExtra(
				"type", 4));
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initView(R.layout.activity_contact_cell);
	}

}
