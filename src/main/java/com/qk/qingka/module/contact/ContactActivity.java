/*
 * Shows three contact lists in a ViewPager, one page per FollowManager list, each with a count
 * label, a menu tab and an empty-list prompt. initData first fills counts and lists from
 * FollowManager's cache, then selects tab 0. selectTab starts a pull-to-refresh only the first
 * time a tab is shown, tracked in pageLoaded. Tapping a menu moves the pager, and onPageSelected
 * then routes to selectTab. Refresh and load-more fetch in an executed task and apply the results
 * on the UI thread. Tab 0's first refresh also updates all three counts.
 */
package com.qk.qingka.module.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.profile.ProfileEditActivity;
import com.qk.qingka.module.rank.RankAnchorActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.ContactInfo;
import unnamed.ContactListAdapter;
import unnamed.FollowManager;
import android.support.v4.view.PagerAdapter;
import unnamed.ToastUtils;
import unnamed.TimedExecutor;

public class ContactActivity extends MyActivity {
	
	/**
	 * The arrays in these fields are indexed by tab position 0 to 2, matching the page order.
	 */
	private XListView[] listViews;
	private View[] promptViews;
	private ContactListAdapter[] adapters;
	private ViewPager pager;
	private TextView[] menuNums;
	private View[] menuViews;
	
	/**
	 * Shared instance whose count fields and cached list fields are read directly after each
	 * fetch.
	 */
	private FollowManager contactManager = FollowManager.getInstance();
	
	// set when the first tab is selected, so its next refresh also updates all counts
	private boolean firstPageLoad;
	
	private int currentTab;
	
	/**
	 * Allocated in initData, so selectTab can only run after initData.
	 */
	private boolean[] pageLoaded;

	@Override
	protected void initViews() {
		showTitleOnly("联系人");
		
		menuNums = new TextView[3];
		menuNums[0] = (TextView) findViewById(R.id.tv_menu_num_1);
		menuNums[1] = (TextView) findViewById(R.id.tv_menu_num_2);
		menuNums[2] = (TextView) findViewById(R.id.tv_menu_num_3);
		menuViews = new View[3];
		menuViews[0] = findViewById(R.id.v_menu_0);
		menuViews[1] = findViewById(R.id.v_menu_1);
		menuViews[2] = findViewById(R.id.v_menu_2);
		
		pager = (ViewPager)findViewById(R.id.viewpager);
		List<View> pageList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		pageList.add(inflater.inflate(R.layout.page_contact_1, null));
		pageList.add(inflater.inflate(R.layout.page_contact_2, null));
		pageList.add(inflater.inflate(R.layout.page_contact_3, null));
		pager.setAdapter(new PageAdapter(pageList));
		// onPageSelected receives the newly selected page index; the other two callbacks are
		// ignored.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}
		});
		
		listViews = new XListView[3];
		adapters = new ContactListAdapter[3];
		promptViews = new View[3];
		for (int i = 0; i < 3; i++) {
			final View page = pageList.get(i);
			// Captured so each listener always fetches for and updates its own page.
			final int position = i;
			listViews[i] = (XListView) page.findViewById(R.id.xlistview);
			// Load-more stays off until a refresh returns a non-empty list.
			listViews[i].setPullLoadEnable(false);
			switch (i) {
			case 0:
				adapters[i] = new ContactListAdapter(activity);
				break;
			case 1:
				adapters[i] = new ContactListAdapter(activity);
				break;
			case 2:
				adapters[i] = new ContactListAdapter(activity);
				break;
			}
			listViews[i].setAdapter(adapters[i]);
			listViews[i].setXListViewListener(new XListView.OnXListViewListener() {
				@Override
				public void onRefresh() {
					// The flag is read and cleared before the task starts, so only the refresh
					// triggered by selectTab(0) sees true.
					final boolean firstPage = firstPageLoad;
					firstPageLoad = false;
					TimedExecutor.executeTimed(new Runnable() {
						@Override
						public void run() {
							final List<ContactInfo> items;
							switch (position) {
							case 0:
								items = contactManager.fetchFollowList(firstPage);
								break;
							case 1:
								items = contactManager.fetchMyFollowList();
								break;
							case 2:
								items = contactManager.fetchFollowMeList();
								break;
							default:
								items = null;
							}
							AppNavigator.runWithDelay(this);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (items != null) {
										// When firstPage is true, all three labels are updated
										// from the counts the manager holds after the fetch;
										// otherwise only this tab's label changes.
										if (firstPage) {
											menuNums[0].setText(Integer.toString(contactManager.followNum));
											menuNums[1].setText(Integer.toString(contactManager.myFollowNum));
											menuNums[2].setText(Integer.toString(contactManager.followMeNum));
										} else {
											switch (position) {
											case 0:
												menuNums[0].setText(Integer.toString(contactManager.followNum));
												break;
											case 1:
												menuNums[1].setText(Integer.toString(contactManager.myFollowNum));
												break;
											case 2:
												menuNums[2].setText(Integer.toString(contactManager.followMeNum));
												break;
											}
										}
										adapters[position].setContacts(items);
										adapters[position].notifyDataSetChanged();
										// A non-empty result enables load-more and hides the
										// prompt; an empty one disables load-more and shows the
										// prompt.
										if (items.size() > 0) {
											listViews[position].setPullLoadEnable(true);
											promptViews[position].setVisibility(View.GONE);
										} else {
											listViews[position].setPullLoadEnable(false);
											promptViews[position].setVisibility(View.VISIBLE);
										}
									}
									// Runs even when items is null, so the refresh indicator
									// always stops.
									listViews[position].stopLoading();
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
							switch (position) {
							case 0:
								items = contactManager.loadMoreFollow();
								break;
							case 1:
								items = contactManager.loadMoreMyFollow();
								break;
							case 2:
								items = contactManager.loadMoreFollowMe();
								break;
							default:
								items = null;
							}
							AppNavigator.runWithShortDelay(this);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A null result disables load-more for this page. Otherwise
									// the returned list is handed to the adapter.
									if (items == null) {
										ToastUtils.show("无更多内容");
										listViews[position].setPullLoadEnable(false);
									} else {
										adapters[position].setContacts(items);
										adapters[position].notifyDataSetChanged();
									}
									listViews[position].stopLoading();
								}
							});
						}
					});
				}
			});
			// Hidden at first; initData or a refresh shows it when that page's list is empty.
			promptViews[i] = page.findViewById(R.id.v_prompt);
			promptViews[i].setVisibility(View.GONE);
			// Only pages 1 and 2 get a click handler on their guide view; page 0 has none.
			switch (i) {
			case 1:
				page.findViewById(R.id.v_prompt_guide).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(activity, RankAnchorActivity.class));
					}
				});
				break;
			case 2:
				page.findViewById(R.id.v_prompt_guide).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openActivity(ProfileEditActivity.class);
					}
				});
				break;
			}
		}
	}

	@Override
	protected void initData() {
		// The cached lists are only tried when loadCounts succeeds. Each list is then applied or
		// left out on its own: a loaded but empty cache shows that page's prompt.
		if (contactManager.loadCounts()) {
			menuNums[0].setText(Integer.toString(contactManager.followNum));
			menuNums[1].setText(Integer.toString(contactManager.myFollowNum));
			menuNums[2].setText(Integer.toString(contactManager.followMeNum));
			if (contactManager.loadFollowListCache()) {
				if (contactManager.followList.size() > 0) {
					adapters[0].setContacts(contactManager.followList);
					adapters[0].notifyDataSetChanged();
				} else {
					promptViews[0].setVisibility(View.VISIBLE);
				}
			}
			if (contactManager.loadMyFollowListCache()) {
				if (contactManager.myFollowList.size() > 0) {
					adapters[1].setContacts(contactManager.myFollowList);
					adapters[1].notifyDataSetChanged();
				} else {
					promptViews[1].setVisibility(View.VISIBLE);
				}
			}
			if (contactManager.loadFollowMeListCache()) {
				if (contactManager.followMeList.size() > 0) {
					adapters[2].setContacts(contactManager.followMeList);
					adapters[2].notifyDataSetChanged();
				} else {
					promptViews[2].setVisibility(View.VISIBLE);
				}
			}
		}
		pageLoaded = new boolean[3];
		// Called directly because the pager already starts on page 0, and ViewPager does not fire
		// onPageSelected for the page that is already current.
		selectTab(0);
	}
	
	private void selectTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < 3; i++) {
			// The current tab's menu is disabled and the other two are enabled.
			menuViews[i].setEnabled(i != tab);
		}
		// Example: on the first visit to tab 1, pageLoaded[1] becomes true, firstPageLoad becomes
		// false and a refresh starts. Later visits to tab 1 reuse what is already shown.
		if (!pageLoaded[tab]) {
			pageLoaded[tab] = true;
			firstPageLoad = tab == 0;
			listViews[tab].startRefresh();
		}
	}
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initView(R.layout.activity_contact);
	}
	
	public void onClickMenu0(View v) {
		pager.setCurrentItem(0);
	}
	public void onClickMenu1(View v) {
		pager.setCurrentItem(1);
	}
	public void onClickMenu2(View v) {
		pager.setCurrentItem(2);
	}
	
	/**
	 * Holds all three page views for the pager's lifetime. Each view is its own key, so
	 * isViewFromObject compares by identity, and instantiateItem inserts the view at child index
	 * 0.
	 */
	class PageAdapter extends PagerAdapter {
		
		private List<View> pages;

		public PageAdapter(List<View> pages) {
			super();
			this.pages = pages;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pages.size();
		}
		
	}

}
