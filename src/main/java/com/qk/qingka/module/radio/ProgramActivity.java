/*
 * Drives the program player screen. checkIntent builds the ProgramInfo from extras, or takes the
 * player's current program when recovering. initData starts playback unless recovering, then draws
 * the program and loads listeners and rewards. While resumed, the activity is the player's UI
 * listener, and a ticker redraws position, sleep time and bullets every 500 ms; onPause removes
 * both. program, danmaku and danmakuTms are shared by the draw methods and the background loads,
 * and switching programs resets them. Background results are posted to handler and dropped when
 * the shown program changed meanwhile.
 */
package com.qk.qingka.module.radio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.CustomDialog;
import unnamed.DateUtils;
import unnamed.DialogHelper;
import unnamed.ImageUtils;
import unnamed.OnValueChangedListener;
import unnamed.PayCallback;
import unnamed.PopMessage;
import unnamed.ProgramApi;
import unnamed.ProgramInfo;
import unnamed.ProgramPlayer;
import unnamed.ProgramPlayerListener;
import unnamed.ProgramPlaylistAdapter;
import unnamed.ProgramShareAdapter;
import unnamed.ProgramSummary;
import unnamed.PromptDialog;
import unnamed.ScreenInfo;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserListItem;
import unnamed.UserListAdapter;

/**
 * 节目播放页。AppNavigator 以节目各字段作 extras 打开并已设好 ProgramPlayer；"is_recover" 时只显示播放器当前的节目。
 * 在前台时是播放器的 UI 监听者：状态、节目更新和各种提示（铁杆粉丝、购买课程、移动网络、关注）都到这里。
 * 播放、暂停、拖动进度、上一个/下一个（播放器的列表）、定时关闭、播放列表、赞、收藏、打赏、分享给聊天联系人、
 * 评论、听众，以及按播放位置出现的弹幕（ProgramApi.loadDanmaku）。
 */
public class ProgramActivity extends MyActivity implements ProgramPlayerListener {

    /**
     * The chosen row index goes straight to player.scheduleSleep.
     */
    private static final String[] SLEEP_ITEMS = new String[] { "不开启", "10分钟", "20分钟", "30分钟", "60分钟", "播完当前节目" };
    /**
     * Gold amounts offered by onClickReward; the chosen dialog row indexes this array.
     */
    private static final int[] REWARD_COUNTS = new int[] { 10, 50, 100 };
    /**
     * Redraw period of ticker, in ms.
     */
    private static final long TICK_MS = 500;

    private ProgramPlayer player = ProgramPlayer.getInstance();
    private ProgramApi model = ProgramApi.getInstance();
    private ProgramInfo program;
    private boolean recover;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private TextView sleepText;
    private TextView danmakuText;
    private TextView rewardRankText;
    private LinearLayout listenerHeads;
    /**
     * True while the user drags the seek bar, so showPosition leaves the bar and the position text
     * alone.
     */
    private boolean tracking;
    /**
     * Bullets loaded so far for program, in the order loadDanmaku added them. Each load replaces
     * the list; nothing edits it in place.
     */
    private List<PopMessage> danmaku = new ArrayList<>();
    /** The play position (ms) to ask the next bullets for; a load is out while danmakuLoading. */
    private long danmakuTms;
    private boolean danmakuLoading;
    /**
     * Created once in onProgramCompleted and reused after that.
     */
    private PromptDialog followPromptDialog;

    /**
     * Reposts itself, so only one chain should run: onResume removes it before posting and onPause
     * removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected boolean checkIntent(Intent intent) {
        recover = intent.getBooleanExtra("is_recover", false);
        if (recover) {
            // Null when the player holds no program; the check below handles that case.
            program = ProgramPlayer.getInstance().currentProgram;
        } else {
            program = new ProgramInfo();
            program.userId = intent.getLongExtra("uid", 0);
            program.programName = intent.getStringExtra("name");
            program.headUrl = intent.getStringExtra("head");
            program.programId = intent.getLongExtra("id", 0);
            program.programType = intent.getIntExtra("type", 0);
            program.url = intent.getStringExtra("url");
            program.title = intent.getStringExtra("title");
            program.picUrl = intent.getStringExtra("pic");
            program.duration = intent.getIntExtra("duration", 0);
        }
        // Returning false reports the unusable intent to MyActivity after the toast and finish.
        if (program == null) {
            ToastUtils.show("节目信息丢失");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_program);
    }

    @Override
    protected void initViews() {
        showTitleOnly("节目");
        playButton = (ImageView) findViewById(R.id.iv_play);
        seekBar = (SeekBar) findViewById(R.id.sb_progress);
        positionText = (TextView) findViewById(R.id.tv_position);
        durationText = (TextView) findViewById(R.id.tv_duration);
        sleepText = (TextView) findViewById(R.id.tv_sleep);
        danmakuText = (TextView) findViewById(R.id.tv_danmaku);
        rewardRankText = (TextView) findViewById(R.id.tv_reward_rank);
        listenerHeads = (LinearLayout) findViewById(R.id.v_listener_heads);
        // Registered here and again in onResume, since onPause clears it.
        player.setUiListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the text here; showPosition draws the moves made by
                    // playback.
                    positionText.setText(DateUtils.formatMinuteSecond(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // The progress is in ms, the same unit as the bar's max, which is taken from the
                // duration.
                player.seekTo(bar.getProgress());
                // 弹幕从新的位置接着取
                danmaku = new ArrayList<>();
                // A load still in flight then fails the danmakuTms check, and its result is
                // dropped.
                danmakuTms = bar.getProgress();
                showPosition();
            }
        });
    }

    @Override
    protected void initData() {
        if (!recover) {
            // When recovering, the player already holds this program, so it is not started again.
            player.play(program, true);
        }
        showProgram();
        loadExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setUiListener(this);
        // Takes the player's own object when the id matches, so changes the player made while the
        // screen was paused are shown.
        if (player.currentProgram != null && player.currentProgram.programId == program.programId) {
            program = player.currentProgram;
        }
        showProgram();
        // Removing first keeps a single ticker chain if onResume runs twice without an onPause
        // between.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so player callbacks stop reaching a paused screen.
        player.setUiListener(null);
        handler.removeCallbacks(ticker);
    }

    private void showProgram() {
        ImageUtils.loadDraweeImage((SimpleDraweeView) findViewById(R.id.iv_cover), program.picUrl);
        ((TextView) findViewById(R.id.tv_title)).setText(program.title);
        ((TextView) findViewById(R.id.tv_name)).setText(program.programName);
        ((TextView) findViewById(R.id.tv_praise)).setText((program.isPraise ? "已赞 " : "赞 ") + program.praiseCount);
        ((TextView) findViewById(R.id.tv_collect)).setText(program.isCollect ? "已收藏" : "收藏");
        ((TextView) findViewById(R.id.tv_comment)).setText("评论 " + program.commentCount);
        playButton.setImageResource(player.getPlayIconRes());
        showPosition();
    }

    /** Position, duration, the sleep timer's time left and the bullets up to the position. */
    private void showPosition() {
        int position = player.getPosition();
        // Uses the player's current program when there is one, otherwise this screen's.
        int duration = player.currentProgram != null ? player.currentProgram.duration : program.duration;
        if (!tracking) {
            // A negative duration is clamped to 0 for the bar's max.
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setProgress(position);
            positionText.setText(DateUtils.formatMinuteSecond(position));
        }
        durationText.setText(DateUtils.formatMinuteSecond(duration));
        // Sleep mode 0 means off; any other mode shows the time left.
        sleepText.setText(player.getSleepMode() == 0 ? "定时" : DateUtils.formatMinuteSecond(player.getSleepRemaining()));
        showDanmaku(position);
    }

    private void showDanmaku(int position) {
        // A load starts only while playing, when none is running, and once the position has
        // reached danmakuTms.
        if (player.isPlaying() && !danmakuLoading && position >= danmakuTms) {
            danmakuLoading = true;
            final long pid = program.programId;
            final long tms = danmakuTms;
            // The worker fills a copy, so danmaku itself is only ever replaced on the UI thread.
            final List<PopMessage> messages = new ArrayList<>(danmaku);
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final long next = model.loadDanmaku(pid, tms, messages);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            danmakuLoading = false;
                            // A seek or a program switch meanwhile changes program or danmakuTms,
                            // and then this result is discarded.
                            if (pid == program.programId && danmakuTms == tms) {
                                // Example: with tms 30000, a returned next of 0 makes the next
                                // request wait until 40000; a next of 45000 moves straight there.
                                danmaku = messages;
                                // A failed load is asked again a window later.
                                danmakuTms = next > tms ? next : tms + 10000;
                            }
                        }
                    });
                }
            });
        }
        // The last message whose time is at or before position wins, so the line shows the latest
        // bullet reached.
        PopMessage shown = null;
        for (PopMessage one : danmaku) {
            if (one.time <= position) {
                shown = one;
            }
        }
        // Type 2 is a reward, type 3 a like, and any other type a text comment.
        if (shown == null) {
            danmakuText.setText("");
        } else if (shown.type == 2) {
            danmakuText.setText(shown.uname + " 打赏了" + shown.reward + "金币");
        } else if (shown.type == 3) {
            danmakuText.setText(shown.uname + " 赞了这个节目");
        } else {
            danmakuText.setText(shown.uname + "：" + shown.content);
        }
    }

    /** The first listeners' heads and the reward list. */
    private void loadExtras() {
        // pid is captured so the post-back can detect a program switch.
        final long pid = program.programId;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<UserListItem> users = model.getTopUsers(pid);
                final List<ProgramSummary> rewards = model.loadRewardList(pid, 0, 0);
                // Read on the worker thread right after the reward list is loaded.
                final int rewardCount = model.rewardCount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pid != program.programId) {
                            return;
                        }
                        // Cleared first, so reloading after a reward does not duplicate the heads.
                        listenerHeads.removeAllViews();
                        for (int i = 0; users != null && i < users.size(); i++) {
                            SimpleDraweeView head = new SimpleDraweeView(activity);
                            ImageUtils.loadPlaceholderDraweeImage(head, users.get(i).head);
                            // Each head is a 24 dp square.
                            listenerHeads.addView(head, new LinearLayout.LayoutParams(ScreenInfo.dpToPx(24), ScreenInfo.dpToPx(24)));
                        }
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; rewards != null && i < rewards.size(); i++) {
                            // Example: entries A 5 and B 3 with rewardCount 8 give "打赏榜：A 5、B
                            // 3（8人打赏）".
                            text.append(i == 0 ? "打赏榜：" : "、").append(rewards.get(i).title).append(' ').append(rewards.get(i).count);
                        }
                        if (rewardCount > 0) {
                            text.append("（").append(rewardCount).append("人打赏）");
                        }
                        rewardRankText.setText(text);
                    }
                });
            }
        });
    }

    /** Plays another program of the list on this screen. */
    private void playProgram(ProgramInfo next) {
        // Skips a restart when the chosen program is already the one playing.
        if (next.programId == player.currentId) {
            return;
        }
        program = next;
        // Bullets start over for the new program from position 0.
        danmaku = new ArrayList<>();
        danmakuTms = 0;
        player.play(next, true);
        showProgram();
        loadExtras();
    }

    public void onClickPlay(View view) {
        player.togglePlay();
        playButton.setImageResource(player.getPlayIconRes());
    }

    public void onClickPrevious(View view) {
        // The player picks the neighbour from its own list; null means there is none, and nothing
        // changes.
        ProgramInfo previous = player.getPreviousProgram(true);
        if (previous != null) {
            playProgram(previous);
        }
    }

    public void onClickNext(View view) {
        ProgramInfo next = player.getNextProgram(true);
        if (next != null) {
            playProgram(next);
        }
    }

    public void onClickSleep(View view) {
        DialogHelper.showListDialog(this, true, 0, Arrays.asList(SLEEP_ITEMS), new OnValueChangedListener() {
            @Override
            public void onValueChanged(int key, int which) {
                // which is the row index in SLEEP_ITEMS.
                player.scheduleSleep(which);
                showPosition();
            }
        }).show();
    }

    public void onClickPlaylist(View view) {
        final CustomDialog dialog = new CustomDialog(this, true, R.layout.dialog_program_list);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("播放列表");
        XListView listView = (XListView) dialog.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // When the player has a list, the dialog edits that same list; otherwise it works on an
        // empty one.
        final List<ProgramInfo> playlist = player.playlist != null ? player.playlist : new ArrayList<ProgramInfo>();
        // A one-element holder lets the listener reach the adapter created in the same statement.
        final ProgramPlaylistAdapter[] adapter = new ProgramPlaylistAdapter[1];
        adapter[0] = new ProgramPlaylistAdapter(this, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int position, int value) {
                // Value 1 plays the row; value 2 removes it unless it is the one playing.
                if (value == 1) {
                    dialog.cancel();
                    playProgram(playlist.get(position));
                } else if (value == 2 && playlist.get(position).programId != player.currentId) {
                    playlist.remove(position);
                    adapter[0].notifyDataSetChanged();
                }
            }
        });
        adapter[0].setData(playlist, player.ownerName);
        listView.setAdapter(adapter[0]);
        dialog.show();
    }

    public void onClickPraise(View view) {
        // The clicked program is captured, so the result updates that object even if the screen
        // has moved to another program.
        final ProgramInfo one = program;
        final boolean praise = !one.isPraise;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean ok = model.praiseProgram(one.programId, praise, one.userId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            one.isPraise = praise;
                            // The count moves by one locally instead of being reloaded.
                            one.praiseCount += praise ? 1 : -1;
                            showProgram();
                        }
                    }
                });
            }
        });
    }

    public void onClickCollect(View view) {
        final ProgramInfo one = program;
        final boolean collect = !one.isCollect;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean ok = model.collectProgram(one.programId, 0, collect);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            one.isCollect = collect;
                            ToastUtils.show(collect ? "收藏成功" : "已取消收藏");
                            showProgram();
                        }
                    }
                });
            }
        });
    }

    /** Rewards the program with gold; the server checks the balance and says so when it is short. */
    public void onClickReward(View view) {
        List<String> items = new ArrayList<>();
        for (int count : REWARD_COUNTS) {
            items.add(count + "金币");
        }
        DialogHelper.showListDialog(this, true, 0, items, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int key, int which) {
                final int count = REWARD_COUNTS[which];
                final long pid = program.programId;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final int rc = model.sendMoney(pid, count, 0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only rc 1 is treated as success, which reloads the reward list.
                                if (rc == 1) {
                                    ToastUtils.show("打赏成功");
                                    loadExtras();
                                }
                            }
                        });
                    }
                });
            }
        }).show();
    }

    /** Shares the program to a recent chat contact (ProgramShareAdapter sends it and files the message). */
    public void onClickShare(View view) {
        CustomDialog dialog = new CustomDialog(this, true, R.layout.dialog_program_list);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("分享给好友");
        XListView listView = (XListView) dialog.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        ProgramShareAdapter adapter = new ProgramShareAdapter(this, program);
        // The rows are the recent contacts that ProgramApi returns.
        adapter.setUsers(model.getRecentUsers());
        listView.setAdapter(adapter);
        dialog.show();
    }

    /** The program's listeners, a page at a time. */
    public void onClickListeners(View view) {
        CustomDialog dialog = new CustomDialog(this, true, R.layout.dialog_program_list);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("听众");
        final XListView listView = (XListView) dialog.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        final UserListAdapter adapter = new UserListAdapter(this);
        listView.setAdapter(adapter);
        final long pid = program.programId;
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // A page is loaded into model.users; when nothing is added, paging is turned off.
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final boolean added = model.loadMoreUsers(pid);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (added) {
                                    adapter.setUsers(model.users);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // Ends the list's loading state whether or not rows were added.
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }
        });
        // First page; paging is enabled only after it loads, and only if the model reports more
        // users.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = model.loadFirstUsers(pid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            adapter.setUsers(model.users);
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(!model.noMoreUsers);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public void onClickComment(View view) {
        startActivity(new Intent(this, ProgramCommentActivity.class)
                .putExtra("id", program.programId)
                .putExtra("uid", program.userId));
    }

    // ---- ProgramPlayerListener: called from the player's threads

    @Override
    public void onStateChanged(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(player.getPlayIconRes());
                showPosition();
            }
        });
    }

    @Override
    public void onProgramUpdated(final ProgramInfo updated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates for any program other than the one playing are ignored.
                if (updated != null && updated.programId == player.currentId) {
                    // A different id means the player moved on by itself, so the bullets and
                    // extras restart for the new program.
                    boolean changed = updated.programId != program.programId;
                    program = updated;
                    if (changed) {
                        danmaku = new ArrayList<>();
                        danmakuTms = 0;
                        loadExtras();
                    }
                    showProgram();
                }
            }
        });
    }

    @Override
    public void onProgramCompleted(ProgramInfo completed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built the first time a program completes, then reused.
                if (followPromptDialog == null) {
                    followPromptDialog = new PromptDialog(activity, true, "关注主播", "短暂的遇见不如长久的陪伴，关注我精彩节目不再错过", "取消", "关注", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ProgramInfo current = player.currentProgram;
                            // Follows only when the current program has a real program id and host
                            // id.
                            if (current != null && current.programId > 0 && current.userId > 0) {
                                AppNavigator.setFollow(activity, current.userId, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        // setFollow's callback marks the program as followed, with
                                        // state 2.
                                        current.followState = 2;
                                    }
                                }, null);
                            }
                        }
                    }, true);
                }
                if (!followPromptDialog.isShowing()) {
                    followPromptDialog.show();
                }
            }
        });
    }

    @Override
    public void onPurchaseRequired(final ProgramInfo locked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showCourseBuyDialog(activity, locked.courseId, locked.courseName, locked.liveStatus, locked.liveLevel,
                        new PayCallback() {
                            @Override
                            public void onResult(int result) {
                                // Paid: the course's lessons play from now on.
                                if (result == 1) {
                                    // Records the course id with the player before calling play.
                                    player.addPlayedId(locked.courseId);
                                    player.play(null, true);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onTrialEnded(final ProgramInfo locked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showFanRequiredForListenDialog(activity, locked.fansName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 is matched in onActivityResult.
                        startActivityForResult(new Intent(activity, DHFanBuyActivity.class).putExtra("uid", locked.userId)
                                .putExtra("name", locked.programName).putExtra("head", locked.headUrl)
                                .putExtra("stats", "ok_bigfans_sucess_from_ctdialog"), 1);
                    }
                }).show();
            }
        });
    }

    @Override
    public void onMobileDataRequired(ProgramInfo program) {
        MainActivity.showMobileDataPrompt(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 付费成为铁杆粉丝后（同 MainActivity）
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ProgramInfo current = player.currentProgram;
            // Only the playing program's host gets the flag, compared against the uid that
            // DHFanBuyActivity returns.
            if (current != null && current.userId == data.getLongExtra("uid", 0)) {
                current.isDhFan = true;
            }
        }
    }
}
