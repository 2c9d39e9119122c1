/*
 * Lists blacklisted users from SettingManager.blackList in a pull-to-refresh list and lets a tap
 * remove one after confirmation. initData binds a cached list when loadBlackList reports one. A
 * pull runs syncBlackList in the background, and both paths rebind the adapter through cleanup.
 * Removal goes through RelationRepository first, then the local chat database, then the shared
 * list.
 */
package com.qk.qingka.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.SettingManager;
import unnamed.AppNavigator;
import unnamed.BlackUser;
import unnamed.BlacklistAdapter;
import unnamed.ChatDatabase;
import unnamed.PromptDialog;
import unnamed.RelationRepository;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

public class SettingBlackActivity extends MyActivity implements XListView.OnXListViewListener {
	private XListView      blackList;
	private BlacklistAdapter blackAdapter;

	private SettingManager accountManager = SettingManager.getInstance();

	@Override
	protected void initViews() {
		showTitleOnly("黑名单");

		blackList = (XListView) findViewById(R.id.xlistview);
		blackList.setPullRefreshEnable(true);
		blackList.setPullLoadEnable(false);
		blackAdapter = new BlacklistAdapter(activity);
		blackList.setAdapter(blackAdapter);

		blackList.setXListViewListener(this);
		blackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
				// 列表第一项是下拉刷新的头部
				int position = index - 1;
				// For example, tapping the fifth row maps to adapter position 4, while a tap on
				// the header gives -1 and is ignored.
				if (position >= 0) {
					try {
						final BlackUser blackUser = (BlackUser) blackAdapter.getItem(position);
						PromptDialog dlg = new PromptDialog(activity, true, null, "是否将此人移出黑名单？", "否", "是",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showLoadingMessage("正在操作，请稍候...");
										TimedExecutor.executeTimed(new Runnable() {
											@Override
											public void run() {
												// Local state changes only after setBlocked
												// succeeds. On failure nothing is removed and only
												// the dialog is hidden.
												boolean success = RelationRepository.getInstance().setBlocked(blackUser.uid, false);
												if (success) {
													cancelLoading();
													ChatDatabase.removeFromBlacklist(blackUser.uid);//黑名单数据库里移除
													// The shared list and the adapter are changed on the
													// UI thread, since that data backs the visible list.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															accountManager.blackList.remove(blackUser);
															blackAdapter.notifyDataSetChanged();
														}
													});
												} else {
													hideLoading();
												}
											}
										});
									}
								}, true);
						dlg.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		boolean cache = accountManager.loadBlackList();
		// When no cached list is reported, nothing is bound until the user pulls to refresh.
		if (cache) {
			cleanup();
		}
		blackList.stopLoading();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting_black);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				accountManager.syncBlackList();
				AppNavigator.runWithDelay(this);
				// Rebinding and stopping the refresh header touch views, so they are posted back
				// to the UI thread through the activity handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cleanup();
						blackList.stopLoading();
					}
				});
			}
		});
	}

	protected void cleanup() {
		blackAdapter.setUsers(accountManager.blackList);
		// Runs after both the initial load and every refresh, so an empty list shows the toast
		// each time.
		if (blackAdapter.getCount() == 0) {
			ToastUtils.show("黑名单目前是空的");
		}
	}
}
