/*
 * Anchor workbench screen that sends each tap to a native screen or a web page, based on the
 * current user's anchor flags read from the shared ShowManager instance. Most live-related
 * handlers share one gate. When liveType is 0, the user goes to AuthWaitActivity if liveApplyState
 * is 1, otherwise to LiveApplyActivity. Only other liveType values reach the live features. The
 * course and radio entries are gated separately, by the course flag and by radioId.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.live.LiveApplyActivity;
import com.qk.qingka.module.live.LiveManagerActivity;
import com.qk.qingka.module.live.LiveMyPreviewActivity;
import com.qk.qingka.module.live.LivePreviewActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;

import unnamed.AppNavigator;
import unnamed.PromptDialog;
import unnamed.ServerApi;
import unnamed.ShowManager;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class AnchorDeskActivity extends MyActivity {

    /**
     * The handlers read liveType, liveApplyState, course and radioId from this instance on each
     * tap; this activity keeps no copy of them.
     */
    private ShowManager user = ShowManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_anchor_desk);
    }

    @Override
    protected void initViews() {
        showTitleOnly("主播工作台");

        int visibility;
        // Only liveType 4 shows the entertainment entry. Every other value, 0 included, hides it
        // with INVISIBLE, which unlike GONE keeps its layout space.
        switch (user.liveType) {
            case 4:
                visibility = View.VISIBLE;
                break;
            default:
                visibility = View.INVISIBLE;
                break;
        }
        findViewById(R.id.v_live_fun).setVisibility(visibility);
    }

    public void onClickJoinGuild(View view) {
        // liveType 0 goes through the application gate, 2 gets a dialog refusing guild membership,
        // and every other value opens the guild web page.
        switch (user.liveType) {
            case 0:
                Class<?> clazz;
                // liveApplyState 1 marks a pending application, so the wait screen opens instead
                // of a second application form; the same check is repeated in each gated handler
                // below.
                if (user.liveApplyState == 1) { // 是否在审核中
                    clazz = AuthWaitActivity.class;
                } else {
                    clazz = LiveApplyActivity.class;
                }
                openActivity(clazz);
                break;

            case 2:
                new PromptDialog(activity, true, null
                        , "您已是官方签约主播，无法申请加入公会", "知道了").show();
                break;

            default:
                WebLauncher.getInstance().openWebWithTitle(activity
                        , ServerApi.buildLiveUrl("app/guild/index.html")
                        , "我的公会");
                break;
        }
    }

    public void onClickLivePreview(View view) {
        // Same gate as onClickJoinGuild. Any non-zero liveType, 2 and 4 alike, opens the preview
        // list.
        if (user.liveType == 0) {
            Class<?> clazz;
            if (user.liveApplyState == 1) { // 是否在审核中
                clazz = AuthWaitActivity.class;
            } else {
                clazz = LiveApplyActivity.class;
            }
            openActivity(clazz);
            return;
        }
        openActivity(LivePreviewActivity.class);
    }

    public void onClickMyPreview(View view) {
        // Same gate again. Any non-zero liveType opens the user's own preview list.
        if (user.liveType == 0) {
            Class<?> clazz;
            if (user.liveApplyState == 1) { // 是否在审核中
                clazz = AuthWaitActivity.class;
            } else {
                clazz = LiveApplyActivity.class;
            }
            openActivity(clazz);
            return;
        }
        openActivity(LiveMyPreviewActivity.class);
    }

    public void onClickFun(View view) {
        // liveType 0 hits the application gate and 4 opens the entertainment web page. Any other
        // value only shows a toast, which matches initViews showing this entry only for 4.
        switch (user.liveType) {
            case 0:
                Class<?> clazz;
                if (user.liveApplyState == 1) { // 是否在审核中
                    clazz = AuthWaitActivity.class;
                } else {
                    clazz = LiveApplyActivity.class;
                }
                openActivity(clazz);
                break;

            case 4:
                WebLauncher.getInstance().openWebWithTitle(activity
                        , ServerApi.buildLiveUrl("app/rec/index.html")
                        , "娱乐模式");
                break;

            default:
                ToastUtils.show("未开通娱乐模式");
                break;
        }
    }

    public void onClickMyCourse(View view) {
        // The course flag chooses between the column-anchor application page and the user's own
        // column list, keyed by the session user id.
        if (!user.course) {
            // 申请课程主播
            WebLauncher.getInstance().openWebWithTitle(activity
                    , ServerApi.buildDocUrl("wap/user/apply_course.htm")
                    , "申请专栏主播");
        } else {
            AppNavigator.openCourseListByAnchor(activity, "我的专栏"
                    , UserSession.getUserId());
        }
    }

    public void onClickMyRadio(View view) {
        // A radioId of zero or below counts as no radio, so the application page opens. A positive
        // id opens RadioInfoActivity with that id, the session user id and the profile nickname as
        // extras.
        if (user.radioId <= 0) {
            // 申请电台主播
            WebLauncher.getInstance().openWebWithTitle(activity
                    , ServerApi.buildDocUrl("wap/radio/state.htm")
                    , "申请电台主播");
        } else {
            Intent intent = new Intent(activity, RadioInfoActivity.class);
            intent.putExtra("id", user.radioId);
            intent.putExtra("uid", UserSession.getUserId());
            intent.putExtra("name", UserSession.getProfile().nickname);
            startActivity(intent);
        }
    }

    public void onClickMyLive(View view) {
        if (user.liveType == 0) { // 不是直播主播
            Class<?> clazz;
            if (user.liveApplyState == 1) { // 是否在审核中
                clazz = AuthWaitActivity.class;
            } else {
                clazz = LiveApplyActivity.class;
            }
            openActivity(clazz);
            return;
        }

        // Live anchors get the live data page, with a help icon that jumps to the common-questions
        // page.
        WebLauncher.getInstance().openWebWithJumpIcon(activity
                , ServerApi.buildDocUrl("wap/live/data.htm")
                , "直播详情"
                , R.drawable.btn_help
                , ServerApi.buildDocUrl("wap/live/my_live_question.htm")
                , "常见问题");
    }

    public void onClickMyManager(View view) {
        // Same application gate; any non-zero liveType opens LiveManagerActivity.
        if (user.liveType == 0) { // 不是直播主播
            Class<?> clazz;
            if (user.liveApplyState == 1) { // 是否在审核中
                clazz = AuthWaitActivity.class;
            } else {
                clazz = LiveApplyActivity.class;
            }
            openActivity(clazz);
            return;
        }
        openActivity(LiveManagerActivity.class);
    }
}
