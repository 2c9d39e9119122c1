/*
 * Builds the personal screen in two stages. onCreate sets the layout, and initListeners shows a
 * loading state and 100 ms later inflates the v_body stub, binds its views and click handlers
 * through findLoadingView, sets inited, runs refreshUi and registers the fragment as tab 4 of
 * MainActivity. refreshUi first fills the card from values that UserSession, FollowManager and the
 * shared ShowManager already hold, then starts at most one ShowManager.updateProfile task and,
 * when it succeeds, posts a second, fuller fill to mHandler. Once inited is set, onResume repeats
 * refreshUi, and onFinish scrolls the body back to the top.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.download.DownloadManagerActivity;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;
import com.qk.qingka.module.contact.ContactCellActivity;
import com.qk.qingka.module.demo.DemoMyActivity;
import com.qk.qingka.module.me.AnchorDeskActivity;
import com.qk.qingka.module.me.AuthActivity;
import com.qk.qingka.module.me.AuthAnchorActivity;
import com.qk.qingka.module.me.BuyCourseActivity;
import com.qk.qingka.module.me.CallCostActivity;
import com.qk.qingka.module.me.CodeActivity;
import com.qk.qingka.module.me.CollectActivity;
import com.qk.qingka.module.me.DHFanActivity;
import com.qk.qingka.module.me.HistoryActivity;
import com.qk.qingka.module.me.IncomeActivity;
import com.qk.qingka.module.me.LiveEffectActivity;
import com.qk.qingka.module.me.MyCodeActivity;
import com.qk.qingka.module.me.MyReceiveGiftActivity;
import com.qk.qingka.module.me.ShareIncomeActivity;
import com.qk.qingka.module.me.VisitorActivity;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.pay.VipCenterActivity;
import com.qk.qingka.module.setting.SettingActivity;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements OnFinishListener {

    /**
     * Shared ShowManager instance. The counters and flags read from it below are used only after
     * updateProfile() or loadAnchorDesk() returns true.
     */
    private ShowManager status = ShowManager.getInstance();

    /**
     * Every view field below is null until findLoadingView binds it from the inflated v_body stub,
     * so refreshUi, refreshVip and refreshRedPacket may only run after that step.
     */
    private View userCard;
    private SimpleDraweeView headView;
    private TextView nameView;
    private TextView uidView;
    private TextView vipView;
    private View vipYearView;
    private TextView levelView;
    private TextView contactNum1View;
    private TextView contactNum2View;
    private TextView contactNum3View;
    private TextView giftNumView;
    private TextView blackcardGoldView;
    private TextView anchorDeskView;
    private View redPacketView;
    private TextView redPacketNumView;
    private TextView visitorCountView;
    private View liveEffectLineView;
    private View liveEffectView;
    private View myCodeView;
    private View myCodeLineView;

    /**
     * Becomes true only after the delayed stub inflation. onResume checks it so refreshUi never
     * writes to views that are not yet bound.
     */
    private boolean inited;
    /**
     * Set before a profile update task is handed to TimedExecutor and cleared at the end of that
     * task, so repeated refreshUi calls (for example one on each onResume) start a new update only
     * after the previous task has ended.
     */
    private boolean refreshing;

    /**
     * Maps memType to the badge. 0 hides both views. 1 shows "VIP" plus memLevel on the expired
     * background. 2 uses the normal background. 3 also shows the year marker. Other values leave
     * the views as they were. For example, memType 2 with memLevel 5 shows "VIP5".
     */
    private void refreshVip() {
        switch (UserSession.getProfile().memType) {
            case 0:
                vipView.setVisibility(View.GONE);
                vipYearView.setVisibility(View.GONE);
                break;
            case 1:
                vipView.setText("VIP" + UserSession.getProfile().memLevel);
                vipView.setBackgroundResource(R.drawable.shape_vip_expired);
                vipView.setVisibility(View.VISIBLE);
                vipYearView.setVisibility(View.GONE);
                break;
            case 2:
                vipView.setText("VIP" + UserSession.getProfile().memLevel);
                vipView.setBackgroundResource(R.drawable.shape_vip);
                vipView.setVisibility(View.VISIBLE);
                vipYearView.setVisibility(View.GONE);
                break;
            case 3:
                vipView.setText("VIP" + UserSession.getProfile().memLevel);
                vipView.setBackgroundResource(R.drawable.shape_vip);
                vipView.setVisibility(View.VISIBLE);
                vipYearView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新界面
     */
    private synchronized void refreshUi() {
        // A suid of 0 falls back to the login user id; for example suid 0 with user id 1001 shows
        // 1001, while suid 888 shows 888.
        uidView.setText("情咖号: " + (UserSession.getProfile().suid == 0 ? UserSession.getUserId() : UserSession.getProfile().suid));
        ImageUtils.loadPlaceholderDraweeImage(headView, UserSession.getProfile().avatarUrl);
        nameView.setText(UserSession.getProfile().nickname);
        // This first pass shows the follow counts FollowManager already holds, so the card has
        // numbers before updateProfile returns; the posted update below rewrites the same three
        // views.
        contactNum1View.setText(Integer.toString(FollowManager.getInstance().followNum));
        contactNum2View.setText(Integer.toString(FollowManager.getInstance().myFollowNum));
        contactNum3View.setText(Integer.toString(FollowManager.getInstance().followMeNum));
        refreshVip();
        // blackcardState 1 picks the blackcard header background; any other value, including 0,
        // gives the normal header.
        userCard.setBackgroundResource(UserSession.getProfile().blackcardState == 1 ? R.drawable.bg_me_blackcard_top : R.drawable.shape_me_top_bg);
        // The label reads "成为主播" only when all three hold: a radio id at or below 0, not live and
        // no course. If any one of them changes, the label becomes "主播工作台". The click handler on
        // this view applies the same test.
        anchorDeskView.setText(status.getRadioId() <= 0 && !status.isLive() && !status.isCourse() ? "成为主播" : "主播工作台");
        // Uses whatever redPacketNum ShowManager holds now; the successful update calls this again
        // afterwards.
        refreshRedPacket();

        // While refreshing is true, this call only repaints the cached values above and starts no
        // new update.
        if (!refreshing) {
            refreshing = true;
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // On false nothing is posted and the screen keeps the first-pass values. On
                    // true the view changes are queued on mHandler instead of being made inside
                    // this task.
                    if (status.updateProfile()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshVip();
                                levelView.setText(Integer.toString(UserSession.loginType));
                                contactNum1View.setText(Integer.toString(FollowManager.getInstance().followNum));
                                contactNum2View.setText(Integer.toString(FollowManager.getInstance().myFollowNum));
                                contactNum3View.setText(Integer.toString(FollowManager.getInstance().followMeNum));
                                userCard.setBackgroundResource(UserSession.getProfile().blackcardState == 1 ? R.drawable.bg_me_blackcard_top : R.drawable.shape_me_top_bg);
                                // The gold marker is hidden when blackcardGoldState is 1 and shown
                                // for every other value; findLoadingView starts it hidden, so it
                                // stays hidden until a successful update.
                                blackcardGoldView.setVisibility(status.blackcardGoldState == 1 ? View.GONE : View.VISIBLE);
                                anchorDeskView.setText(status.getRadioId() <= 0 && !status.isLive() && !status.isCourse() ? "成为主播" : "主播工作台");
                                refreshRedPacket();
                                // Tab 4's red point follows the red packet count just read.
                                MainActivity.refreshRedPoint(4);
                                // Gift and visitor numbers are written only here, after a
                                // successful update, so until then these views keep their layout
                                // text.
                                giftNumView.setText(Integer.toString(status.giftNum));
                                visitorCountView.setText(Integer.toString(status.visitorNum));
                                // The visitor count badge is shown only when the count is above 0:
                                // 0 hides it, while 3 shows "3".
                                visitorCountView.setVisibility(status.visitorNum > 0 ? View.VISIBLE : View.GONE);
                                if (status.liveEffect) {
                                    liveEffectLineView.setVisibility(View.VISIBLE);
                                    liveEffectView.setVisibility(View.VISIBLE);
                                } else {
                                    liveEffectLineView.setVisibility(View.GONE);
                                    liveEffectView.setVisibility(View.GONE);
                                }
                                // Storing the flag lets findLoadingView set the live effect entry
                                // correctly on the next creation, before any update has returned.
                                AppSettings.setMyLiveEffectSwitch(status.liveEffect);
                                // The my-code entry and its divider line follow status.myCode
                                // together; both start hidden in findLoadingView.
                                myCodeView.setVisibility(status.myCode ? View.VISIBLE : View.GONE);
                                myCodeLineView.setVisibility(status.myCode ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                    // Cleared whether updateProfile succeeded or not, so a later refreshUi can
                    // retry; it is cleared when the task ends, which can be before the posted view
                    // update has run.
                    refreshing = false;
                }
            });
        }
    }

    /**
     * Shows the red packet row with a count text when status.redPacketNum is above 0, for example
     * 2 gives "2个红包未领取"; 0 or a negative count hides the row. Both passes of refreshUi call it.
     */
    private synchronized void refreshRedPacket() {
        int num = status.redPacketNum;
        if (num > 0) {
            redPacketNumView.setText(num + "个红包未领取");
            redPacketView.setVisibility(View.VISIBLE);
        } else {
            redPacketView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and click handler from the inflated body. It runs from the delayed
     * runnable in initListeners and must finish before inited is set. The blackcard gold marker,
     * red packet row, my-code entry and my-code line start hidden here, and only a successful
     * update can show them. The live effect entry starts from the stored switch.
     */
    private void findLoadingView(View view) {
        userCard = view.findViewById(R.id.v_user);
        headView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        uidView = (TextView) view.findViewById(R.id.tv_uid);
        vipView = (TextView) view.findViewById(R.id.tv_vip);
        vipYearView = view.findViewById(R.id.v_vip_year);
        levelView = (TextView) view.findViewById(R.id.tv_level);
        contactNum1View = (TextView) view.findViewById(R.id.tv_contact_num_1);
        contactNum2View = (TextView) view.findViewById(R.id.tv_contact_num_2);
        contactNum3View = (TextView) view.findViewById(R.id.tv_contact_num_3);
        giftNumView = (TextView) view.findViewById(R.id.tv_gift_num);
        visitorCountView = (TextView) view.findViewById(R.id.tv_visitor_count);

        // Opens the profile of the signed-in user, identified by UserSession.getUserId().
        view.findViewById(R.id.v_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openProfile(mActivity, UserSession.getUserId());
            }
        });
        view.findViewById(R.id.v_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_level");
                // The level page URL is buildDocUrl's result with the user id appended as a query;
                // for user id 1001 it ends in "level.htm?uid=1001".
                WebLauncher.getInstance().openWebWithTitle(mActivity, ServerApi.buildDocUrl("wap/user/level.htm")
                        + "?uid=" + UserSession.getUserId(), "我的等级");
            }
        });
        // The three contact cells open ContactCellActivity with an extra "type" equal to the digit
        // in the cell's id: v_contact_2 sends 2, v_contact_3 sends 3 and v_contact_1 sends 1.
        view.findViewById(R.id.v_contact_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_attention");
                startActivity(new Intent(mActivity, ContactCellActivity.class)
                        .putExtra("type", 2));
            }
        });
        view.findViewById(R.id.v_contact_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_fans");
                startActivity(new Intent(mActivity, ContactCellActivity.class)
                        .putExtra("type", 3));
            }
        });
        view.findViewById(R.id.v_contact_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_hufen");
                startActivity(new Intent(mActivity, ContactCellActivity.class)
                        .putExtra("type", 1));
            }
        });
        view.findViewById(R.id.v_course_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BuyCourseActivity.class);
            }
        });
        view.findViewById(R.id.v_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(DownloadManagerActivity.class);
            }
        });
        view.findViewById(R.id.v_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CollectActivity.class);
            }
        });
        view.findViewById(R.id.v_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class);
            }
        });
        view.findViewById(R.id.v_blackcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BlackcardCenterActivity.class);
            }
        });
        ((TextView) view.findViewById(R.id.tv_blackcard)).getPaint().setFakeBoldText(true);
        blackcardGoldView = (TextView) view.findViewById(R.id.tv_blackcard_gold);
        blackcardGoldView.setVisibility(View.GONE);
        anchorDeskView = (TextView) view.findViewById(R.id.tv_anchor_desk);
        // A click shows progress, then loads the anchor desk state in a TimedExecutor task. Both
        // outcomes of that task take the progress down, so any new path added there must do the
        // same.
        anchorDeskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(null, null, false);
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // On success, routing depends on UserSession.authState (the auth state). Any value other than 1 goes to
                        // AuthActivity. With 1, the same no-radio/not-live/no-course test as the
                        // label picks AuthAnchorActivity, otherwise AnchorDeskActivity. On failure
                        // the progress is only dismissed.
                        if (status.loadAnchorDesk()) {
                            cancelProgress();
                            if (UserSession.authState == 1) {
                                if (status.getRadioId() <= 0 && !status.isLive() && !status.isCourse()) {
                                    startActivity(AuthAnchorActivity.class);
                                } else {
                                    startActivity(AnchorDeskActivity.class);
                                }
                            } else {
                                startActivity(AuthActivity.class);
                            }
                        } else {
                            dismissProgress();
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.v_share_income).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ShareIncomeActivity.class);
            }
        });
        redPacketView = view.findViewById(R.id.v_red_packet);
        // Starts hidden, so the row appears only once refreshRedPacket sees a count above 0.
        redPacketView.setVisibility(View.GONE);
        redPacketNumView = (TextView) view.findViewById(R.id.tv_red_packet_num);

        view.findViewById(R.id.v_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_mycoin");
                startActivity(ChargeActivity.class);
            }
        });
        view.findViewById(R.id.v_income).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_earnings");
                startActivity(IncomeActivity.class);
            }
        });
        view.findViewById(R.id.v_dhfan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_bigfans");
                startActivity(DHFanActivity.class);
            }
        });
        view.findViewById(R.id.v_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_mygift");
                startActivity(MyReceiveGiftActivity.class);
            }
        });
        view.findViewById(R.id.v_backpack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backpack opens as a web page whose URL comes from buildLiveUrl, unlike the
                // level page, which uses buildDocUrl.
                WebLauncher.getInstance().openWebWithTitle(mActivity, ServerApi.buildLiveUrl("app/backpack/index.html"), "我的背包");
            }
        });
        view.findViewById(R.id.v_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openShopPage(mActivity, -1);
            }
        });
        view.findViewById(R.id.v_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_member");
                // VIP center gets the user's id, nickname and avatar URL as the extras "uid",
                // "name" and "head", read from UserSession at click time.
                startActivity(new Intent(mActivity, VipCenterActivity.class)
                        .putExtra("uid", UserSession.getUserId())
                        .putExtra("name", UserSession.getProfile().nickname)
                        .putExtra("head", UserSession.getProfile().avatarUrl));
            }
        });
        view.findViewById(R.id.v_visitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_visitors");
                startActivity(VisitorActivity.class);
            }
        });
        liveEffectLineView = view.findViewById(R.id.v_live_effect_line);
        liveEffectView = view.findViewById(R.id.v_live_effect);
        liveEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_entrance");
                startActivity(LiveEffectActivity.class);
            }
        });
        // Initial visibility comes from the switch that refreshUi stored after its last successful
        // update, so the entry and its line show without waiting for updateProfile.
        if (AppSettings.isMyLiveEffectSwitch()) {
            liveEffectLineView.setVisibility(View.VISIBLE);
            liveEffectView.setVisibility(View.VISIBLE);
        } else {
            liveEffectLineView.setVisibility(View.GONE);
            liveEffectView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.v_cost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_phone");
                startActivity(CallCostActivity.class);
            }
        });
        view.findViewById(R.id.v_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CodeActivity.class);
            }
        });
        myCodeView = view.findViewById(R.id.v_my_code);
        myCodeView.setVisibility(View.GONE);
        myCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MyCodeActivity.class);
            }
        });
        myCodeLineView = view.findViewById(R.id.v_my_code_line);
        myCodeLineView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The test section is shown and wired only when UpdateManager.isQkXx is true; otherwise it
        // is hidden and its buttons get no handlers. The settings entry is wired in both cases.
        // These views are found on mRootView directly, not inside findLoadingView.
        if (UpdateManager.isQkXx) {
            mRootView.findViewById(R.id.v_test).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.v_update_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateManager.showDownloadDialog(mActivity, true);
                }
            });
            mRootView.findViewById(R.id.v_update_test_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateManager.showDownloadDialog(mActivity, false);
                }
            });
            mRootView.findViewById(R.id.v_update_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApkDownloader.openAppSettings(mActivity, "com.qk.qinggan");
                }
            });
            mRootView.findViewById(R.id.v_demo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(DemoMyActivity.class);
                }
            });
        } else {
            mRootView.findViewById(R.id.v_test).setVisibility(View.GONE);
        }
        mRootView.findViewById(R.id.v_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_me_setting");
                startActivity(SettingActivity.class);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Loading is shown first, and the body stub is inflated 100 ms later on mHandler. A
        // ViewStub can be inflated only once, since inflation replaces it in the hierarchy, so
        // this runnable must not run twice for the same root view.
        showLoading(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findLoadingView(((ViewStub) mRootView.
                        findViewById(R.id.v_body)).inflate());
                // Any onResume that ran before this point skipped its refresh, so the first fill
                // happens right here.
                inited = true;
                refreshUi();
                setLoadingVisible(mRootView, true);
                // The fragment enters slot 4 of MainActivity.tabFragments only once its body is
                // bound, matching the tab index passed to refreshRedPoint(4).
                MainActivity.tabFragments[4] = MeFragment.this;
            }
        }, 100);
    }

    /**
     * Scrolls the body ScrollView smoothly back to the top; sv_body is looked up on every call
     * rather than cached.
     */
    @Override
    public void onFinish() {
        ((ScrollView) mRootView.findViewById(R.id.sv_body)).smoothScrollTo(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView receives the fragment layout; the body lives in the v_body stub and is inflated
        // later by initListeners.
        initView(R.layout.fragment_me);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the delayed inflation sets inited, onResume does nothing. After that, each resume
        // repaints the cached values and may start a new update.
        if (inited) {
            setLoadingVisible(mRootView, false);
            refreshUi();
        }
    }
}
