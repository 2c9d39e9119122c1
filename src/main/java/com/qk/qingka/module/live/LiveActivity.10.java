package com.qk.qingka.module.live;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;
import unnamed.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LevelBadge;
import unnamed.ThreadPool;
import unnamed.UrlBuilder2;
import unnamed.ImageLoader;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.CountdownTask;
import unnamed.PkUserAdapter;
import unnamed.LiveMember;
import unnamed.ShareHelper;

public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private View rootView;
    private ImageView animImageView;
    private View bottomBar;
    private View backView;
    private View headerView;
    private View panelView;
    private View coverView;
    private ImageView avatarImage;
    private SimpleDraweeView anchorAvatar;
    private LiveManager liveManager = LiveManager.getInstance();
    private Dialog pkDialog;
    private TextView leftButton;
    private TextView matchRetryText;
    private CountdownTask countdownTask;

    // Loads the PK state and shows the PK setup dialog; with openDirect it also offers to switch PK on.
    private synchronized void showPkDialog(final boolean openDirect) {
        // Runs only when the guard reports false; every background result below repeats the same
        // check before it touches views or pkState.
        if (!compareAndSetReady(false, false)) {
            showProgress(null, null, false);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The PK state request blocks, so it runs on ThreadPool and never on the UI
                    // thread.
                    final CountdownTask pkState = liveManager.requestPk(1, 0L, 0, 0, 0, 0L);
                    if (!compareAndSetReady(false, false)) {
                        // A status of 1 is the only value treated as success anywhere in this
                        // method; on any other status the progress is cancelled and no dialog is
                        // built.
                        if (pkState.status != 1) {
                            cancelProgress();
                            return;
                        }
                        // Kept in the field so the loaded PK state outlives this method; the
                        // dialog's handlers capture it as pkState.
                        countdownTask = pkState;
                        // Every view in the dialog is built and wired here on the UI thread, after
                        // the request has returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pkDialog = new Dialog(activity, R.style.DialogTheme);
                                Window window = pkDialog.getWindow();
                                window.setContentView(R.layout.dialog_live_pk);
                                // No dim and a full-screen layout, so the dialog's own outside
                                // area (v_out) covers the screen and catches taps that cancel it.
                                window.setDimAmount(0);
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older
                                // devices skip it.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                }
                                window.setWindowAnimations(R.style.DialogBottomAnim);
                                pkDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pkDialog.cancel();
                                    }
                                });
                                pkDialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pkDialog.cancel();
                                    }
                                });
                                pkDialog.findViewById(R.id.v_rule).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShareHelper.getInstance().openWeb(activity, UrlBuilder2.build("wap/live/pk_rule.htm"), "PK规则");
                                    }
                                });
                                leftButton = (TextView) pkDialog.findViewById(R.id.tv_left);
                                matchRetryText = (TextView) pkDialog.findViewById(R.id.tv_right);
                                final View configView = pkDialog.findViewById(R.id.v_config);
                                final View pkSwitch = pkDialog.findViewById(R.id.v_pk_switch);
                                pkSwitch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The progress text is picked from the state before the
                                        // request, because pkEnabled is flipped only after the
                                        // server confirms.
                                        showProgress(null, pkState.pkEnabled ? "正在关闭..." : "正在开启...", false);
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The request code depends on the current switch
                                                // state: 3 while PK is on, 2 while it is off.
                                                CountdownTask task = liveManager.requestPk(pkState.pkEnabled ? 3 : 2, 0L, 0, 0, 0, 0L);
                                                boolean success = task.status == 1;
                                                if (!compareAndSetReady(false, false)) {
                                                    if (success) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Flipped only on the UI thread and only after
                                                                // success, so the switch and pkEnabled never
                                                                // disagree with what the server accepted.
                                                                pkState.pkEnabled = !pkState.pkEnabled;
                                                                pkSwitch.setSelected(pkState.pkEnabled);
                                                                ToastUtil.show(pkState.pkEnabled ? "PK已开启" : "PK已关闭");
                                                            }
                                                        });
                                                    }
                                                    // Progress is dismissed whether or not the toggle
                                                    // succeeded, but only when the guard still passes.
                                                    dismissProgress();
                                                }
                                            }
                                        });
                                    }
                                });
                                pkSwitch.setSelected(pkState.pkEnabled);
                                // Indexed by a single decimal digit, so each lookup needs a value
                                // from 0 to 9.
                                final int[] numImages = new int[]{R.drawable.ic_live_pk_num_0, R.drawable.ic_live_pk_num_1, R.drawable.ic_live_pk_num_2,
                                        R.drawable.ic_live_pk_num_3, R.drawable.ic_live_pk_num_4, R.drawable.ic_live_pk_num_5, R.drawable.ic_live_pk_num_6,
                                        R.drawable.ic_live_pk_num_7, R.drawable.ic_live_pk_num_8, R.drawable.ic_live_pk_num_9};
                                // Mode view 0 is always shown and its label is fixed in the
                                // layout; only modes 1 to 3 get digit images from modeList.
                                final int modeSize = pkState.modeList.size();
                                final List<View> modeViews = new ArrayList<>();
                                modeViews.add(pkDialog.findViewById(R.id.v_pk_mode_0));
                                // Each mode number is drawn as two digit images. For example, 25
                                // shows "2" in the tens slot and "5" in the ones slot, while 5
                                // shows "5" and hides the tens slot. Mode numbers must therefore
                                // be between 0 and 99.
                                if (modeSize > 1) {
                                    int modeNum = pkState.modeList.get(1);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_1_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_1_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_1_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_1_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_1);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    // The blank spacer is shown and hidden together with its mode
                                    // view, so the spacing stays even for one to four modes.
                                    pkDialog.findViewById(R.id.v_pk_mode_1_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_1).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_1_blank).setVisibility(View.GONE);
                                }
                                if (modeSize > 2) {
                                    int modeNum = pkState.modeList.get(2);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_2_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_2_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_2_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_2_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_2);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    pkDialog.findViewById(R.id.v_pk_mode_2_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_2).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_2_blank).setVisibility(View.GONE);
                                }
                                if (modeSize > 3) {
                                    int modeNum = pkState.modeList.get(3);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_3_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_3_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_3_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_3_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_3);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    pkDialog.findViewById(R.id.v_pk_mode_3_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_3).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_3_blank).setVisibility(View.GONE);
                                }
                                // The loop index reads modeViews, so modeList may hold at most the
                                // four modes that have views. Position i in modeViews matches
                                // modeList.get(i), because views are added in list order.
                                for (int i = 0; i < modeSize; i++) {
                                    modeViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Single choice: tapping an already selected item does
                                            // nothing, so once something is selected it can never
                                            // be cleared.
                                            if (!v.isSelected()) {
                                                for (View view : modeViews) {
                                                    view.setSelected(false);
                                                }
                                                v.setSelected(true);
                                            }
                                        }
                                    });
                                }
                                // The first duration is read without a size check, so durationList
                                // must hold at least one entry.
                                final int durationSize = pkState.durationList.size();
                                final List<View> durationViews = new ArrayList<>();
                                durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_0));
                                ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_0)).setText(pkState.durationList.get(0) + "分钟");
                                if (durationSize > 1) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_1));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_1)).setText(pkState.durationList.get(1) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_1).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_1).setVisibility(View.GONE);
                                }
                                if (durationSize > 2) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_2));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_2)).setText(pkState.durationList.get(2) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_2).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_2).setVisibility(View.GONE);
                                }
                                if (durationSize > 3) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_3));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_3)).setText(pkState.durationList.get(3) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_3).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_3).setVisibility(View.GONE);
                                }
                                // As with modes, durationViews position i matches
                                // durationList.get(i).
                                for (int i = 0; i < durationViews.size(); i++) {
                                    durationViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!v.isSelected()) {
                                                for (View view : durationViews) {
                                                    view.setSelected(false);
                                                }
                                                v.setSelected(true);
                                            }
                                        }
                                    });
                                }
                                final View matchSelect = pkDialog.findViewById(R.id.v_pk_match_select);
                                final View matchRandom = pkDialog.findViewById(R.id.v_pk_match_random);
                                pkDialog.findViewById(R.id.v_pk_match_random_help).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ToastUtil.show("在允许接受PK的主播当中随机匹配");
                                    }
                                });
                                // Select and random work as a radio pair; each click handler only
                                // ever selects its own view and clears the other.
                                matchSelect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!v.isSelected()) {
                                            v.setSelected(true);
                                            matchRandom.setSelected(false);
                                        }
                                    }
                                });
                                matchRandom.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!v.isSelected()) {
                                            v.setSelected(true);
                                            matchSelect.setSelected(false);
                                        }
                                    }
                                });
                                final View matchPanel = pkDialog.findViewById(R.id.v_match);
                                final TextView matchModeText = (TextView) pkDialog.findViewById(R.id.tv_match_mode);
                                final View matchNone = pkDialog.findViewById(R.id.v_match_no);
                                // All match result views start hidden; each request result shows
                                // the one that fits it: none found, a list to pick from, or a
                                // single opponent.
                                matchNone.setVisibility(View.GONE);
                                final View matchList = pkDialog.findViewById(R.id.v_match_list);
                                matchList.setVisibility(View.GONE);
                                final ListView userList = (ListView) pkDialog.findViewById(R.id.lv_list);
                                final View matchUser = pkDialog.findViewById(R.id.v_match_user);
                                matchUser.setVisibility(View.GONE);
                                final SimpleDraweeView userHead = (SimpleDraweeView) pkDialog.findViewById(R.id.iv_match_user_head);
                                final TextView userName = (TextView) pkDialog.findViewById(R.id.tv_match_user_name);
                                final View userLevel = pkDialog.findViewById(R.id.v_match_user_level);
                                final View matchWait = pkDialog.findViewById(R.id.v_match_wait);
                                final View matchChange = pkDialog.findViewById(R.id.v_match_change);
                                // Asks for a new random candidate using the same request code as
                                // random matching. Only the first candidate returned is shown.
                                matchChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showProgress(null, "正在匹配...", false);
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                final CountdownTask task = liveManager.requestPk(5, 0L, 0, 0, 0, 0L);
                                                // Progress is dismissed before the status check, so
                                                // it also goes away when the request fails.
                                                dismissProgress();
                                                if (!compareAndSetReady(false, false) && task.status == 1) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // When nothing comes back, the previous opponent is
                                                            // hidden but pkState.opponent keeps its old value.
                                                            if (task.candidates == null || task.candidates.size() == 0) {
                                                                matchNone.setVisibility(View.VISIBLE);
                                                                matchUser.setVisibility(View.GONE);
                                                            } else {
                                                                pkState.opponent = task.candidates.get(0);
                                                                ImageLoader.load(userHead, pkState.opponent.avatarUrl);
                                                                userName.setText(pkState.opponent.nickname);
                                                                LevelBadge.bind(pkState.opponent.level, userLevel);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                                // On the config page the left button cancels the dialog; on the
                                // match page it acts as "上一步" and restores the config page with
                                // its captions.
                                leftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (configView.getVisibility() == View.VISIBLE) {
                                            pkDialog.cancel();
                                        } else {
                                            matchNone.setVisibility(View.GONE);
                                            matchList.setVisibility(View.GONE);
                                            matchUser.setVisibility(View.GONE);
                                            matchPanel.setVisibility(View.GONE);
                                            leftButton.setText("取消");
                                            matchRetryText.setText("下一步");
                                            configView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                matchRetryText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The right button drives a three-step flow: config, then
                                        // match, then send. Which step runs is taken from the
                                        // current view visibility, not from any stored step value.
                                        if (configView.getVisibility() == View.VISIBLE) {
                                            // Going past config needs PK switched on. The confirm
                                            // dialog turns it on but does not move on, so the user
                                            // has to press "下一步" again.
                                            if (!pkState.pkEnabled) {
                                                new ConfirmDialog(activity, true, null,
                                                        "这位大侠，先把PK按钮打开再战吧！点击确定按钮，开启PK功能。",
                                                        "取消", "确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showProgress(null, "正在开启...", false);
                                                        ThreadPool.execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CountdownTask task = liveManager.requestPk(2, 0L, 0, 0, 0, 0L);
                                                                boolean success = task.status == 1;
                                                                if (!compareAndSetReady(false, false)) {
                                                                    if (success) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pkState.pkEnabled = true;
                                                                                pkSwitch.setSelected(pkState.pkEnabled);
                                                                                ToastUtil.show("PK已开启");
                                                                            }
                                                                        });
                                                                    }
                                                                    dismissProgress();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, true).show();
                                                return;
                                            }
                                            // If no mode is selected, the toast fires on the last
                                            // index and the click ends. The same applies to
                                            // durations below.
                                            for (int i = 0; i < modeViews.size(); i++) {
                                                if (modeViews.get(i).isSelected()) {
                                                    pkState.selectedMode = pkState.modeList.get(i);
                                                    break;
                                                } else if (i == modeViews.size() - 1) {
                                                    ToastUtil.show("请选择PK模式");
                                                    return;
                                                }
                                            }
                                            for (int i = 0; i < durationViews.size(); i++) {
                                                if (durationViews.get(i).isSelected()) {
                                                    pkState.selectedDuration = pkState.durationList.get(i);
                                                    break;
                                                } else if (i == durationViews.size() - 1) {
                                                    ToastUtil.show("请选择PK时长");
                                                    return;
                                                }
                                            }
                                            // 2 means random and 1 means choose an opponent. This
                                            // value picks the request code next (1 gives 4,
                                            // otherwise 5) and is sent as is with the PK request.
                                            pkState.matchType = matchRandom.isSelected() ? 2 : 1;
                                            showProgress(null, "请稍后...", false);
                                            ThreadPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final CountdownTask task = liveManager
                                                            .requestPk(pkState.matchType == 1 ? 4 : 5, 0L, 0, 0, 0, 0L);
                                                    cancelProgress();
                                                    if (!compareAndSetReady(false, false) &&
                                                            task.status == 1) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                configView.setVisibility(View.GONE);
                                                                // Summary line. For example, mode 20, 5 minutes,
                                                                // random gives "您当前选择的是: 20%奖励/5分钟/随机对手". Mode 0 is
                                                                // shown as "无奖励".
                                                                StringBuffer config = new StringBuffer("您当前选择的是: ")
                                                                        .append(pkState.selectedMode == 0 ?
                                                                                "无奖励/" : pkState.selectedMode + "%奖励/")
                                                                        .append(pkState.selectedDuration + "分钟/")
                                                                        .append(pkState.matchType == 2 ?
                                                                                "随机对手" : "选择对手");
                                                                matchModeText.setText(config.toString());
                                                                // An empty result sets opponent to null, so a later
                                                                // press of "发起PK" stops at the matchNone check.
                                                                if (task.candidates == null || task.candidates.size() == 0) {
                                                                    pkState.opponent = null;
                                                                    matchNone.setVisibility(View.VISIBLE);
                                                                } else if (pkState.matchType == 1) {
                                                                    // For choose-opponent, opponent is reset to null, so
                                                                    // a new pick is needed before sending. The adapter
                                                                    // is created once per dialog and given pkState;
                                                                    // after that it is only refreshed.
                                                                    pkState.candidates = task.candidates;
                                                                    pkState.opponent = null;
                                                                    if (userList.getAdapter() == null) {
                                                                        userList.setAdapter(new PkUserAdapter(activity, pkState));
                                                                    } else {
                                                                        ((PkUserAdapter) userList.getAdapter()).refresh();
                                                                    }
                                                                    matchList.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    // For random matching, the first candidate becomes
                                                                    // the opponent right away and can be swapped with
                                                                    // matchChange.
                                                                    pkState.opponent = task.candidates.get(0);
                                                                    ImageLoader.load(userHead, pkState.opponent.avatarUrl);
                                                                    userName.setText(pkState.opponent.nickname);
                                                                    LevelBadge.bind(pkState.opponent.level, userLevel);
                                                                    matchChange.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                }
                                                                matchPanel.setVisibility(View.VISIBLE);
                                                                leftButton.setText("上一步");
                                                                matchRetryText.setText("发起PK");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // The order matters: no candidates, then list mode, then a
                                        // single opponent. Each branch returns, so only one action
                                        // runs per click.
                                        if (matchNone.getVisibility() == View.VISIBLE) {
                                            ToastUtil.show("暂时没有参与PK的主播");
                                            return;
                                        }
                                        if (matchList.getVisibility() == View.VISIBLE) {
                                            if (pkState.opponent == null) {
                                                ToastUtil.show("请选择PK对手");
                                            } else {
                                                showProgress(null, "正在发起PK..", false);
                                                ThreadPool.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Sends the opponent id together with the match
                                                        // type, mode and duration chosen on the config page.
                                                        CountdownTask task = liveManager.requestPk(6, pkState.opponent.id,
                                                                pkState.matchType, pkState.selectedMode, pkState.selectedDuration, 0L);
                                                        cancelProgress();
                                                        if (!compareAndSetReady(false, false) && task.status == 1) {
                                                            // pkId and endTime are kept on pkState; a later
                                                            // opening of this dialog uses endTime to restore the
                                                            // waiting view.
                                                            pkState.pkId = task.pkId;
                                                            pkState.endTime = task.endTime;
                                                            // Copied to a local before the field is cleared,
                                                            // because the UI runnable still needs the opponent's
                                                            // details afterward.
                                                            final LiveMember opponent = pkState.opponent;
                                                            pkState.opponent = null;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    matchList.setVisibility(View.GONE);
                                                                    matchWait.setVisibility(View.VISIBLE);
                                                                    matchChange.setVisibility(View.GONE);
                                                                    ImageLoader.load(userHead, opponent.avatarUrl);
                                                                    userName.setText(opponent.nickname);
                                                                    LevelBadge.bind(opponent.level, userLevel);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                    // While waiting, the left button is emptied and
                                                                    // disabled and the right button is hidden, so the
                                                                    // only way out is to cancel the dialog.
                                                                    leftButton.setText("");
                                                                    leftButton.setEnabled(false);
                                                                    matchRetryText.setVisibility(View.GONE);
                                                                    handler.sendEmptyMessage(5);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                            return;
                                        }
                                        // Random matching already has an opponent, so the PK is
                                        // sent directly. Otherwise candidates are requested again
                                        // and the match page is rebuilt.
                                        if (pkState.opponent != null) {
                                            showProgress(null, "正在发起PK..", false);
                                            ThreadPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CountdownTask task = liveManager.requestPk(6, pkState.opponent.id,
                                                            pkState.matchType, pkState.selectedMode,
                                                            pkState.selectedDuration, 0L);
                                                    cancelProgress();
                                                    if (!compareAndSetReady(false, false) && task.status == 1) {
                                                        pkState.pkId = task.pkId;
                                                        pkState.endTime = task.endTime;
                                                        // The opponent views are already showing this
                                                        // opponent from the random match, so only the
                                                        // waiting state is switched on here.
                                                        pkState.opponent = null;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                matchWait.setVisibility(View.VISIBLE);
                                                                matchChange.setVisibility(View.GONE);
                                                                leftButton.setText("");
                                                                leftButton.setEnabled(false);
                                                                matchRetryText.setVisibility(View.GONE);
                                                                handler.sendEmptyMessage(5);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } else {
                                            showProgress(null, "请稍后...", false);
                                            ThreadPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final CountdownTask task = liveManager.requestPk(pkState.matchType == 1 ? 4 : 5, 0L, 0, 0, 0, 0L);
                                                    cancelProgress();
                                                    if (!compareAndSetReady(false, false) && task.status == 1) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Same result handling as the first move to the
                                                                // match page, except that matchUser is also hidden
                                                                // here in the empty and list cases.
                                                                if (task.candidates == null || task.candidates.size() == 0) {
                                                                    pkState.opponent = null;
                                                                    matchNone.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.GONE);
                                                                } else if (pkState.matchType == 1) {
                                                                    pkState.candidates = task.candidates;
                                                                    pkState.opponent = null;
                                                                    if (userList.getAdapter() == null) {
                                                                        userList.setAdapter(new PkUserAdapter(activity, pkState));
                                                                    } else {
                                                                        ((PkUserAdapter) userList.getAdapter()).refresh();
                                                                    }
                                                                    matchList.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.GONE);
                                                                } else {
                                                                    pkState.opponent = task.candidates.get(0);
                                                                    ImageLoader.load(userHead, pkState.opponent.avatarUrl);
                                                                    userName.setText(pkState.opponent.nickname);
                                                                    LevelBadge.bind(pkState.opponent.level, userLevel);
                                                                    matchChange.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                }
                                                                leftButton.setText("上一步");
                                                                // The left button is made visible again; a waiting
                                                                // state restored on an earlier opening could have
                                                                // left it disabled.
                                                                leftButton.setVisibility(View.VISIBLE);
                                                                matchRetryText.setText("发起PK");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // An endTime that is unset or already reached by server time means
                                // no PK is running. endTime is reset to 0 and the config page
                                // opens with defaults. A future endTime means a PK is still
                                // running, so the waiting view is restored instead.
                                if (pkState.endTime <= 0 || getServerTime() >= pkState.endTime) {
                                    pkState.endTime = 0;
                                    // Defaults: the first mode, the second duration when there is
                                    // more than one, and choose-opponent matching.
                                    modeViews.get(0).setSelected(true);
                                    if (durationSize > 1) {
                                        durationViews.get(1).setSelected(true);
                                    } else {
                                        durationViews.get(0).setSelected(true);
                                    }
                                    matchSelect.setSelected(true);
                                    configView.setVisibility(View.VISIBLE);
                                    matchPanel.setVisibility(View.GONE);
                                    leftButton.setText("取消");
                                    leftButton.setVisibility(View.VISIBLE);
                                    matchRetryText.setText("下一步");
                                    matchRetryText.setVisibility(View.VISIBLE);
                                } else {
                                    // Restores the saved mode. If none matches, the first mode is
                                    // selected once the last index has been checked.
                                    for (int i = 0; i < modeViews.size(); i++) {
                                        if (pkState.selectedMode == pkState.modeList.get(i)) {
                                            modeViews.get(i).setSelected(true);
                                            break;
                                        } else if (i == modeSize - 1) {
                                            modeViews.get(0).setSelected(true);
                                        }
                                    }
                                    if (durationSize > 0) {
                                        for (int i = 0; i < durationSize; i++) {
                                            if (pkState.selectedDuration == pkState.durationList.get(i)) {
                                                durationViews.get(i).setSelected(true);
                                                break;
                                            } else if (i == durationSize - 1) {
                                                durationViews.get(1).setSelected(true);
                                            }
                                        }
                                    } else {
                                        durationViews.get(0).setSelected(true);
                                    }
                                    if (pkState.matchType == 2) {
                                        matchRandom.setSelected(true);
                                    } else {
                                        matchSelect.setSelected(true);
                                    }
                                    configView.setVisibility(View.GONE);
                                    matchPanel.setVisibility(View.VISIBLE);
                                    StringBuffer config = new StringBuffer("您当前选择的是: ")
                                            .append(pkState.selectedMode == 0 ? "无奖励/" : pkState.selectedMode + "%奖励/")
                                            .append(pkState.selectedDuration + "分钟/")
                                            .append(pkState.matchType == 2 ? "随机对手" : "选择对手");
                                    matchModeText.setText(config.toString());
                                    // The opponent field was cleared when the PK was sent, so the
                                    // restored view shows the first stored candidate instead, when
                                    // there is one.
                                    if (pkState.candidates != null && pkState.candidates.size() > 0) {
                                        LiveMember member = pkState.candidates.get(0);
                                        ImageLoader.load(userHead, member.avatarUrl);
                                        userName.setText(member.nickname);
                                        LevelBadge.bind(member.level, userLevel);
                                    }
                                    matchChange.setVisibility(View.GONE);
                                    matchWait.setVisibility(View.VISIBLE);
                                    matchUser.setVisibility(View.VISIBLE);
                                    leftButton.setText("");
                                    leftButton.setEnabled(false);
                                    leftButton.setVisibility(View.VISIBLE);
                                    matchRetryText.setVisibility(View.GONE);
                                    // The waiting state is entered in three places, and each one
                                    // sends message 5 to the handler.
                                    handler.sendEmptyMessage(5);
                                }
                                pkDialog.show();
                                // The progress from the initial load is cancelled only after the
                                // dialog is showing.
                                cancelProgress();
                                // openDirect only adds the enable prompt on top of the dialog, and
                                // only while PK is off. Declining leaves the dialog open with PK
                                // still off.
                                if (openDirect && !pkState.pkEnabled) {
                                    new ConfirmDialog(activity, true, null,
                                            "是否开启直播间PK功能并接受他人PK邀请?",
                                            "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProgress(null, "正在开启...", false);
                                            ThreadPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same enable request as the PK switch uses while PK
                                                    // is off. On success only pkEnabled and the switch
                                                    // are updated; the config page does not move on.
                                                    CountdownTask task = liveManager.requestPk(2, 0L, 0, 0, 0, 0L);
                                                    boolean success = task.status == 1;
                                                    if (!compareAndSetReady(false, false)) {
                                                        if (success) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pkState.pkEnabled = true;
                                                                    pkSwitch.setSelected(pkState.pkEnabled);
                                                                    ToastUtil.show("PK已开启");
                                                                }
                                                            });
                                                        }
                                                        dismissProgress();
                                                    }
                                                }
                                            });
                                        }
                                    }, true).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
