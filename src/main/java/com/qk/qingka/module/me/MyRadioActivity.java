/*
 * Shows the current user's radio page: a list header with cover, avatar, name, shortcuts and
 * optional sections, above a list of programs. initData applies the opaque top bar, refreshes
 * membership in the background and calls refresh. refresh loads a MyRadioInfo off the UI thread
 * and hands it to initExtra. initExtra has two branches: a user with no radio gets recommended
 * programs, while a radio owner gets fans, certification, intro, up to two special rows and their
 * own programs. Both program lists page in more items through XListView load-more. A scroll
 * listener swaps the top bar between a transparent white style and an opaque black style.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.R;
import com.qk.qingka.download.DownloadManagerActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.radio.FansActivity;
import com.qk.qingka.module.radio.SpecialActivity;
import com.qk.qingka.module.radio.SpecialProgramActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.ToastUtils;
import unnamed.ProfileTagConstants;
import unnamed.AppLog;
import unnamed.TimedExecutor;
import unnamed.ScreenInfo;
import unnamed.DownloadDao;
import unnamed.ServerApi;
import unnamed.ImageUtils;
import unnamed.UserSession;
import unnamed.RadioManager;
import unnamed.MyRadioInfo;
import unnamed.ProfileManager;
import unnamed.RecommendProgramAdapter;
import unnamed.ProgramManager;
import unnamed.RadioProgramAdapter;
import unnamed.SpecialInfo;
import unnamed.WebLauncher;

public class MyRadioActivity extends MyActivity {

    private RadioManager radioManager = RadioManager.getInstance();
    /**
     * Written on a TimedExecutor thread in refresh and read on the UI thread and in load-more
     * workers. Its program and recommend lists grow as pages are appended.
     */
    private MyRadioInfo radioInfo;
    /**
     * Created on first use in onScroll and reused for every later transition, as is
     * fadeOutAnimation.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private TextView backText;
    /**
     * Its current text color doubles as the top bar's state flag: black means opaque, white means
     * transparent. onScroll compares against it.
     */
    private TextView titleText;
    private View topBgView;//顶部背景
    private XListView listView;
    private View headerView;
    private SimpleDraweeView coverImage;// 电台封面
    private SimpleDraweeView headImage;// 用户头像
    private TextView nameText;// 用户姓名
    private ImageView anchorTypeImage;// 主播人群分类
    private View fansView;// 粉丝(点击进入-粉丝)
    private TextView fansNameText;// 粉丝：昵称/名字
    private TextView fansCountText;// 粉丝数量
    private View authView;// 情咖认证
    private TextView authText;// 情咖认证内容
    private View openRadioView;// 准备好开电台
    private TextView introText;//电台简介
    private View introMoreView;// 电台简介更多
    private TextView historyText;//播放历史
    private TextView downloadText;//下载管理
    private TextView collectText;//我的收藏
    private LinearLayout specialLayout;
    private View specialMoreView;
    private View programView;//节目
    private RadioProgramAdapter programAdapter;
    private RecommendProgramAdapter recommendAdapter;

    /**
     * true gives the opaque style: background visible, black back arrow and text. false hides the
     * background and switches to white for display over the cover. The colors here must stay
     * exactly 0xFF000000 and 0xFFFFFFFF, because onScroll tests those values to decide whether a
     * transition is needed.
     */
    private void updateTopBarStyle(boolean isAtTop) {
        if (isAtTop) {
            topBgView.setVisibility(View.VISIBLE);
            backText.setTextColor(0xFF000000);
            @SuppressWarnings("deprecation")
            Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first. Without bounds the arrow would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backText.setCompoundDrawables(drawable, null, null, null);
            titleText.setTextColor(0xFF000000);
        } else {
            topBgView.setVisibility(View.GONE);
            backText.setTextColor(0xFFFFFFFF);
            @SuppressWarnings("deprecation")
            Drawable drawable = this.getResources().getDrawable(R.drawable.ic_back_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backText.setCompoundDrawables(drawable, null, null, null);
            titleText.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Loads the radio on a pool thread and applies it through handler on the UI thread. It is also
     * called with null from initData for the first load. radioInfo is written off the UI
     * thread but read only after the post. A null result shows the network error view, and
     * initExtra is not run.
     */
    @Override
    protected void refresh(View v) {
        showLoading(v);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                radioInfo = radioManager.getMyRadio();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (radioInfo != null) {
                            initExtra();
                            // Once the radio is shown, the bar turns transparent over the cover
                            // image. onScroll switches it back after the header scrolls away.
                            updateTopBarStyle(false);
                            closeLoading(null);
                        } else {
                            showLoadingNet(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initViews() {
        // 顶部
        topBgView = findViewById(R.id.v_top_bg);
        showTitleOnly("我的电台");
        backText = (TextView) findViewById(R.id.v_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        // 列表
        headerView = LayoutInflater.from(this).inflate(R.layout.view_my_radio_head, null);
        // The cover's layout params are rescaled through ScreenInfo before anything is loaded into
        // it.
        coverImage = (SimpleDraweeView) headerView.findViewById(R.id.iv_cover);
        ScreenInfo.scaleLayoutByWidth(coverImage.getLayoutParams(), 0, 400);
        headImage = (SimpleDraweeView) headerView.findViewById(R.id.iv_head);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        anchorTypeImage = (ImageView) headerView.findViewById(R.id.iv_anchor_type);
        fansView = headerView.findViewById(R.id.v_fans);
        // The optional header sections start hidden. initExtra reveals only those the loaded data
        // calls for.
        fansView.setVisibility(View.GONE);
        fansNameText = (TextView) headerView.findViewById(R.id.tv_fans_name);
        fansCountText = (TextView) headerView.findViewById(R.id.tv_fans);
        authView = headerView.findViewById(R.id.v_auth);
        authView.setVisibility(View.GONE);
        authText = (TextView) headerView.findViewById(R.id.tv_auth);
        openRadioView = headerView.findViewById(R.id.v_open_radio);
        openRadioView.setVisibility(View.GONE);
        introText = (TextView) headerView.findViewById(R.id.tv_intro);
        introMoreView = headerView.findViewById(R.id.v_intro_more);
        introMoreView.setVisibility(View.GONE);
        historyText = (TextView) headerView.findViewById(R.id.tv_history);
        downloadText = (TextView) headerView.findViewById(R.id.tv_download);
        collectText = (TextView) headerView.findViewById(R.id.tv_collect);
        specialLayout = (LinearLayout) headerView.findViewById(R.id.v_special);
        specialLayout.setVisibility(View.GONE);
        specialMoreView = headerView.findViewById(R.id.v_special_more);
        programView = headerView.findViewById(R.id.v_program);
        programView.setVisibility(View.GONE);
        listView = (XListView) findViewById(R.id.xlistview);
        // The header is added before any adapter is set. On older Android versions, ListView
        // rejects addHeaderView after setAdapter.
        listView.addHeaderView(headerView);
        // Pull-to-refresh stays off for good. Load-more stays off until initExtra finds a
        // non-empty program or recommend list.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void initData() {
        // The bar stays opaque while loading, until refresh switches it.
        updateTopBarStyle(true);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Runs in parallel and is not waited on. refresh below starts at once, so the
                // header may be drawn from the profile before this finishes.
                ProfileManager.getInstance().refreshMembership(UserSession.getProfile());
            }
        });
        refresh(null);
    }

    /**
     * Runs on the UI thread after a non-null radioInfo arrives, and assumes UserSession.getProfile()
     * is non-null. Special rows are appended to specialLayout without clearing it, so each call
     * adds them again.
     */
    private void initExtra() {
        // Name and avatar come from the session profile, not from radioInfo, so they show in both
        // branches.
        nameText.setText(UserSession.getProfile().nickname);
        ImageUtils.loadPlaceholderDraweeImage(headImage, UserSession.getProfile().avatarUrl);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ProfileActivity.class);
            }
        });
        collectText.setText("收藏(" + radioInfo.collectCount + ")");
        // With no radio, the page shows a slogan, a profile-based cover, an "open radio" entry and
        // recommended programs instead of the user's own content.
        if (radioInfo.radio == null) {// 未开通电台
            introText.setText("让最好的声音遇上更好的知音");
            // The profile's cover index picks a built-in background. Values at or beyond the array
            // length fall back to the first one. For example, cover 5 with three backgrounds uses
            // index 0.
            coverImage.setImageResource(UserSession.getProfile().cover < ProfileTagConstants.coverBackgrounds.length ? ProfileTagConstants.coverBackgrounds[UserSession.getProfile().cover] : ProfileTagConstants.coverBackgrounds[0]);
            openRadioView.setVisibility(View.VISIBLE);
            openRadioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logMessage("click_me_myFM_openFM");
                    // The state page URL carries the user's id, and the page opens under the title
                    // 我的电台.
                    WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/radio/state.htm?uid=" + UserSession.getUserId()), "我的电台");
                }
            });
            // The adapter is set even when there are no recommendations, so the list then shows
            // only the header.
            recommendAdapter = new RecommendProgramAdapter(activity, 1);
            listView.setAdapter(recommendAdapter);
            if (radioInfo.recommendList != null && radioInfo.recommendList.size() > 0) {
                programView.setVisibility(View.VISIBLE);
                recommendAdapter.setPrograms(radioInfo.recommendList);
                // Load-more is only enabled in this branch when the initial recommend list has
                // items.
                listView.setPullLoadEnable(true);
                listView.setXListViewListener(new XListView.OnXListViewListener() {
                    @Override
                    public void onLoadMore() {
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // The whole current list is passed in, so the next page depends on
                                // everything loaded so far, including earlier appends.
                                final List moreList = ProgramManager.getInstance().loadMoreRecommend(radioInfo.recommendList);
                                TimedExecutor.getAndRemoveStartTime(this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null result changes nothing and leaves load-more
                                        // enabled, so the user can pull again. An empty page turns
                                        // load-more off. Either way, stopLoading ends the footer's
                                        // loading state.
                                        if (moreList != null) {
                                            if (moreList.size() > 0) {
                                                // The append grows the same list that the next
                                                // loadMoreRecommend call receives.
                                                radioInfo.recommendList.addAll(moreList);
                                                recommendAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtils.show("无更多内容");
                                                listView.setPullLoadEnable(false);
                                            }
                                        }
                                        listView.stopLoading();
                                    }
                                });
                            }
                        });
                    }

                    // Left empty because pull-to-refresh is disabled in initViews.
                    @Override
                    public void onRefresh() {
                    }
                });
            }
        } else {// 开通电台
            // The radio's own title replaces the 我的电台 title set in initViews.
            titleText.setText(radioInfo.radio.title);
            ImageUtils.loadDraweeImageResized(coverImage, radioInfo.radio.cover, 0, 0);
            // Only indices from 1 up to the icon array's length minus one set an icon. An
            // anchorType of 0 or one past the array leaves the image empty.
            if (radioInfo.radio.anchorType > 0 && radioInfo.radio.anchorType < ProfileTagConstants.anchorTypeIcons.length) {
                anchorTypeImage.setImageResource(ProfileTagConstants.anchorTypeIcons[radioInfo.radio.anchorType]);
            }
            // An empty fans name falls back to the generic label 粉丝.
            fansNameText.setText(TextUtils.isEmpty(radioInfo.radio.fansName) ? "粉丝" : radioInfo.radio.fansName);
            fansCountText.setText(Integer.toString(radioInfo.radio.fansCount));
            fansView.setVisibility(View.VISIBLE);
            fansView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FansActivity receives the radio owner's uid, read when the view is tapped.
                    startActivity(new Intent(MyRadioActivity.this, FansActivity.class)
                            .putExtra("uid", radioInfo.radio.uid));
                }
            });
            // The certification row appears only when authInfo has text. Otherwise it stays hidden
            // as set in initViews.
            if (!TextUtils.isEmpty(radioInfo.radio.authInfo)) {
                authText.setText("情咖认证：" + radioInfo.radio.authInfo);
                authView.setVisibility(View.VISIBLE);
            }
            introText.setText(radioInfo.radio.intro);
            // Longer intros collapse to two lines. The "more" view expands them without limit and
            // then hides itself. The line count is read once the header has been laid out.
            introText.post(new Runnable() {
                @Override
                public void run() {
                    if (introText.getLineCount() > 2) {
                        introText.setMaxLines(2);
                        introMoreView.setVisibility(View.VISIBLE);
                        introMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                introText.setMaxLines(Integer.MAX_VALUE);
                                v.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            // At most two special rows are shown. With five specials, two rows are added and the
            // more view opens SpecialActivity for the full list. With two specials, both are shown
            // and the more view is hidden.
            if (radioInfo.radio.specialList != null) {
                int specialSize = radioInfo.radio.specialList.size();
                if (specialSize > 0) {
                    if (specialSize > 2) {
                        specialMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SpecialActivity.class);
                                intent.putExtra("uid", radioInfo.radio.uid);
                                intent.putExtra("name", radioInfo.radio.name);
                                intent.putExtra("head", radioInfo.radio.head);
                                intent.putExtra("fans_name", radioInfo.radio.fansName);
                                startActivity(intent);
                            }
                        });
                        specialMoreView.setVisibility(View.VISIBLE);
                        // Truncating specialSize here also bounds the loop below and the check
                        // that hides the last divider.
                        specialSize = 2;
                    } else {
                        specialMoreView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < specialSize; i++) {
                        // Declared final so the row's click listener can capture this item.
                        final SpecialInfo item = radioInfo.radio.specialList.get(i);
                        View view = View.inflate(activity, R.layout.item_special, null);
                        ImageUtils.loadDraweeImage((SimpleDraweeView) view.findViewById(R.id.iv_icon), item.icon);
                        ((TextView) view.findViewById(R.id.tv_name)).setText(item.name);
                        ((TextView) view.findViewById(R.id.tv_title)).setText("更新至：" + item.latestTitle);
                        // The divider is hidden on the last added row only. With two rows, row 0
                        // keeps its line and row 1 hides it.
                        view.findViewById(R.id.v_line).setVisibility(i == specialSize - 1 ? View.GONE : View.VISIBLE);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MyRadioActivity.this.activity, SpecialProgramActivity.class);
                                intent.putExtra("id", item.id);
                                intent.putExtra("title", item.name);
                                intent.putExtra("uid", radioInfo.radio.uid);
                                intent.putExtra("name", radioInfo.radio.name);
                                intent.putExtra("head", radioInfo.radio.head);
                                intent.putExtra("fans_name", radioInfo.radio.fansName);
                                startActivity(intent);
                            }
                        });
                        // Rows are appended to whatever specialLayout already holds.
                        specialLayout.addView(view);
                    }
                    specialLayout.setVisibility(View.VISIBLE);
                }
            }
            // 节目
            programAdapter = new RadioProgramAdapter(activity);
            listView.setAdapter(programAdapter);
            if (radioInfo.radio.programList != null && radioInfo.radio.programList.size() > 0) {
                programView.setVisibility(View.VISIBLE);
                // The owner's uid, name, head and fans name are passed with the list, so each
                // program row can carry them on.
                programAdapter.setPrograms(radioInfo.radio.uid, radioInfo.radio.name, radioInfo.radio.head, radioInfo.radio.fansName, radioInfo.radio.programList);
                listView.setPullLoadEnable(true);
                listView.setXListViewListener(new XListView.OnXListViewListener() {
                    @Override
                    public void onLoadMore() {
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // The next page is keyed by the sortOrder of the last loaded
                                // program. The list cannot be empty here: this listener is only
                                // installed when programList has items, and pages are only
                                // appended.
                                final List moreList = ProgramManager.getInstance().loadMorePrograms(radioInfo.radio.radioId, radioInfo.radio.programList.get(radioInfo.radio.programList.size() - 1).sortOrder);
                                TimedExecutor.getAndRemoveStartTime(this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (moreList != null) {
                                            if (moreList.size() > 0) {
                                                // Appending here moves the last element forward,
                                                // which advances the sortOrder used for the following
                                                // request.
                                                radioInfo.radio.programList.addAll(moreList);
                                                programAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtils.show("无更多内容");
                                                listView.setPullLoadEnable(false);
                                            }
                                        }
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
            } else {
                // With no programs the section is hidden, and load-more stays disabled from
                // initViews.
                programView.setVisibility(View.GONE);
            }
        }
        // Installed in both branches. It decides the top bar style from how far the header has
        // scrolled.
        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header. The bar stays transparent while the header is first
                // and its top is above the threshold from ScreenInfo.scaleWidth(-90). For example,
                // with a threshold of -135, a top of -100 keeps it transparent and -200 makes it
                // opaque.
                if (firstVisibleItem == 0 && view.getChildAt(0).getTop() > ScreenInfo.scaleWidth(-90)) {
                    // Acts only when the current style is black. Repeated scroll callbacks in the
                    // same zone then start no new animation.
                    if (titleText.getCurrentTextColor() == 0xFF000000) {
                        if (fadeOutAnimation == null) {
                            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                            fadeOutAnimation.setDuration(300);
                        }
                        // The background fades out over 300 ms before updateTopBarStyle(false)
                        // hides it.
                        topBgView.startAnimation(fadeOutAnimation);
                        updateTopBarStyle(false);
                    }

                } else {
                    // The reverse case: white text means transparent, so the background fades in
                    // and the bar switches to the opaque style.
                    if (titleText.getCurrentTextColor() == 0xFFFFFFFF) {
                        if (fadeInAnimation == null) {
                            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(300);
                        }
                        topBgView.startAnimation(fadeInAnimation);
                        updateTopBarStyle(true);
                    }
                }
            }
        });
        // These shortcuts are wired here rather than in initViews, so they do nothing until a load
        // succeeds. Each one logs its event name and then opens its screen.
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_me_myFM_history");
                openActivity(HistoryActivity.class);
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_me_myFM_download");
                openActivity(DownloadManagerActivity.class);
            }
        });
        collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_me_myFM_collection");
                openActivity(CollectActivity.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_my_radio);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so returning from the download manager shows the current
        // count. downloadText is assigned in initViews, which must have run before this.
        downloadText.setText("下载(" + DownloadDao.countDownloadsByType(1) + ")");
    }
}
