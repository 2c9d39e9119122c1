/*
 * Builds a screen made of a header (own avatar and name, medal rows, open/not-open state, prompts)
 * above a paged list of dhfanList contacts. initData calls loadMyDhFans on TimedExecutor, then
 * sends integer codes to handler, which onMessage turns into header visibility and style changes.
 * Medal rows and the first contacts are built in a runnable posted after those codes. The renew
 * button on a medal opens DHFanBuyActivity for a result; onActivityResult adds the bought days to
 * currentMedal and rewrites its row. onResume re-applies the nickname and the opened state.
 */
package com.qk.qingka.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.ContactListAdapter;
import unnamed.ImageUtils;
import unnamed.ContactInfo;
import unnamed.ListItemInfo;
import unnamed.ScreenInfo;
import unnamed.ServerApi;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class DHFanActivity extends MyActivity {

    private ShowManager dataManager = ShowManager.getInstance();

    private View headerView;

    private XListView listView;

    private ContactListAdapter fansAdapter;

    private SimpleDraweeView myHeadView;

    private TextView myNameText;

    private LinearLayout medalContainer;

    private LinearLayout promptLayout;

    private TextView myMedalText;

    private TextView myDhfanText;

    private TextView openStateText;

    private TextView openFansText;

    private TextView setFansNameText;

    /**
     * Inflates one medal row into medalContainer and hides the divider on the last row. The count
     * text reads "已过期" when count is 0 or less; for example, a count of 3 reads "有效天数：3天".
     */
    private void addMedalView(final ListItemInfo medal, boolean last) {
        View view = View.inflate(activity, R.layout.item_dhfan_medal, null);
        ((TextView) view.findViewById(R.id.tv_anchor_name)).setText(medal.title);
        ((TextView) view.findViewById(R.id.tv_medal)).setText(medal.subtitle);

        view.findViewById(R.id.v_renew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_me_bigfans_buy");
                // The medal is remembered here because the result carries only uid and day, and
                // onActivityResult updates this object's count.
                currentMedal = medal;
                Intent intent = new Intent(activity, DHFanBuyActivity.class);
                intent.putExtra("uid", medal.recordId);
                intent.putExtra("name", medal.title);
                intent.putExtra("head", medal.imageUrl);
                startActivityForResult(intent, buyRequestCode);
            }
        });
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) view.findViewById(R.id.iv_head), medal.imageUrl);
        TextView validTimeText = (TextView) view.findViewById(R.id.tv_valid_time);
        // The record id is used as the tag so that onActivityResult can find this text view with
        // findViewWithTag, which compares tags with equals.
        validTimeText.setTag(medal.recordId);
        validTimeText.setText(medal.count <= 0 ? "已过期" : "有效天数：" + medal.count + "天");
        if (last) {
            view.findViewById(R.id.v_line).setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openProfileWithName((Context) activity, medal.recordId, medal.title);
            }
        });
        medalContainer.addView(view);
    }

    private ListItemInfo currentMedal;

    /**
     * Message what-values handled in onMessage. Each show/hide pair toggles one header view, and 7
     * and 9 pick the not-opened or opened style. buyRequestCode below is a request code, not a
     * message code.
     */
    private final int showMedalTextCode = 1;

    private final int hideMedalTextCode = 2;

    private final int showMyDhfanCode = 3;

    private final int hideMyDhfanCode = 4;

    private final int showPromptCode = 5;

    private final int hidePromptCode = 6;

    private final int notOpenedCode = 7;

    private final int openedCode = 9;

    private final int buyRequestCode = 10;

    /**
     * Applies header changes asked for by codes sent from initData and onResume.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Not opened: a plain grey left-aligned label with no tag background or padding, and
            // the open link starts DHFanOpenActivity.
            case notOpenedCode:
                openFansText.setVisibility(View.VISIBLE);
                setFansNameText.setVisibility(View.GONE);
                // A resource id of 0 removes the background, undoing the opened style.
                openStateText.setBackgroundResource(0);
                openStateText.setPadding(0, 0, 0, 0);
                openStateText.setGravity(Gravity.LEFT);
                openStateText.setText("未开通");
                openStateText.setTextColor(getResources().getColor(R.color.grey));
                openFansText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logMessage("click_me_bigfans_openbigfans");
                        openActivity(DHFanOpenActivity.class);
                    }
                });
                break;
            // Opened: the tag background with 18dp left padding shows dataManager.nickname, and
            // the rename link passes the current nickname along.
            case openedCode:
                openFansText.setVisibility(View.GONE);
                setFansNameText.setVisibility(View.VISIBLE);
                openStateText.setBackgroundResource(R.drawable.bg_dhfan_tag);
                openStateText.setPadding(ScreenInfo.dpToPx(18), 0, 0, 0);
                openStateText.setGravity(Gravity.CENTER);
                openStateText.setText(dataManager.nickname);
                openStateText.setTextColor(getResources().getColor(R.color.white));
                setFansNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, DHFanNameActivity.class).putExtra("name", dataManager.nickname));
                    }
                });
                break;
            case hideMedalTextCode:
                myMedalText.setVisibility(View.GONE);
                break;
            case hideMyDhfanCode:
                myDhfanText.setVisibility(View.GONE);
                break;
            case showMedalTextCode:
                myMedalText.setVisibility(View.VISIBLE);
                break;
            case showMyDhfanCode:
                myDhfanText.setVisibility(View.VISIBLE);
                break;
            case showPromptCode:
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case hidePromptCode:
                promptLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initViews() {
        showTitle("铁杆粉丝", R.drawable.btn_help);
        // The header is inflated apart from the list and attached only in initData's posted
        // runnable, after its medal rows are added.
        headerView = View.inflate(this, R.layout.view_dhfan_head, null);
        listView = (XListView) findViewById(R.id.xlistview);
        myHeadView = (SimpleDraweeView) headerView.findViewById(R.id.iv_my_head);
        myNameText = (TextView) headerView.findViewById(R.id.tv_my_name);
        medalContainer = (LinearLayout) headerView.findViewById(R.id.v_my_medal);
        myMedalText = (TextView) headerView.findViewById(R.id.tv_my_medal);
        myDhfanText = (TextView) headerView.findViewById(R.id.tv_my_dhfan);
        openStateText = (TextView) headerView.findViewById(R.id.tv_open_state);
        openFansText = (TextView) headerView.findViewById(R.id.tv_open_fans);
        setFansNameText = (TextView) headerView.findViewById(R.id.tv_set_fans_name);
        promptLayout = (LinearLayout) headerView.findViewById(R.id.v_prompt);
        // Both pull actions start off; load-more is turned on once dhfanList has entries.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        fansAdapter = new ContactListAdapter(activity);
        fansAdapter.setKeyword("click_me_bigfans_profile");
        listView.setAdapter(fansAdapter);
        ImageUtils.loadPlaceholderDraweeImage(myHeadView, UserSession.getProfile().avatarUrl);
        myNameText.setText(UserSession.getProfile().nickname);

        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onLoadMore() {
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final List<ContactInfo> contacts = dataManager.loadMoreDhfan();
                        AppNavigator.runWithShortDelay(this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result changes nothing. An empty result means the end, so
                                // a toast is shown and load-more is turned off.
                                if (contacts != null) {
                                    if (contacts.size() > 0) {
                                        fansAdapter.setContacts(contacts);
                                        fansAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show("无更多内容");
                                        listView.setPullLoadEnable(false);
                                    }
                                }
                                // stopLoading runs on every outcome so that the footer indicator
                                // clears.
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }

            @Override
            public void onRefresh() {
            }
        });

    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The three visibility messages read the loaded lists, so they are sent only when
                // loadMyDhFans succeeds. The open-state message is always sent.
                if (dataManager.loadMyDhFans(UserSession.getUserId())) {
                    handler.sendEmptyMessage(dataManager.medalList.size() == 0 ? hideMedalTextCode : showMedalTextCode);
                    handler.sendEmptyMessage(dataManager.dhfanList.size() == 0 ? hideMyDhfanCode : showMyDhfanCode);
                    handler.sendEmptyMessage(dataManager.dhfanList.size() == 0 && dataManager.medalList.size() == 0 ? showPromptCode : hidePromptCode);
                }

                // The open-state code is picked from dataManager.fanOpen even when loadMyDhFans
                // returned false.
                handler.sendEmptyMessage(dataManager.fanOpen ? openedCode : notOpenedCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The lists are checked for null because this runnable is posted whether
                        // or not the load succeeded.
                        if (dataManager.medalList != null && dataManager.medalList.size() > 0) {
                            int length = dataManager.medalList.size();
                            for (int i = 0; i < length; i++) {
                                addMedalView(dataManager.medalList.get(i), i == length - 1);
                            }
                        }
                        listView.addHeaderView(headerView);
                        if (dataManager.dhfanList != null && dataManager.dhfanList.size() > 0) {
                            fansAdapter.setContacts(dataManager.dhfanList);
                            listView.setPullLoadEnable(true);
                        }
                    }
                });

                hideLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is refreshed from dataManager.nickname each time the screen resumes, so a
        // nickname changed while away is shown.
        if (!TextUtils.isEmpty(dataManager.nickname)) {
            openStateText.setText(dataManager.nickname);
        }
        // Only the opened state is re-sent here; a not-opened state is left as initData set it.
        if (dataManager.fanOpen) {
            handler.sendEmptyMessage(openedCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case buyRequestCode:
                int day = data.getIntExtra("day", 0);
                long uid = data.getLongExtra("uid", 0);
                // Both extras must be positive. For example, a medal with count -2 renewed for 30
                // days becomes 28 and shows "有效天数：28天".
                if (uid > 0 && day > 0) {
                    TextView countText = (TextView) medalContainer.findViewWithTag(uid);
                    currentMedal.count += day;
                    countText.setText("有效天数：" + currentMedal.count + "天");
                }
                break;
        }
    }

    @Override
    public void onClickTopRight(View v) {
        // The top-right help button opens the Q&A page in the web view.
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/fans_qa.htm"), "铁杆粉丝 Q&A");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_dhfan_list);
    }

}
