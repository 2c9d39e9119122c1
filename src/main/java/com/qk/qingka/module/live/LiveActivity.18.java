package com.qk.qingka.module.live;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.service.TcpService;

import java.util.ArrayList;
import java.util.List;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.KeyboardUtil;
import unnamed.ActionSheetDialog;
import unnamed.ActionSheetListener;
import unnamed.ThreadPool;
import unnamed.PermissionChecker;
import unnamed.UserSession;
import unnamed.MicController;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.OrderInfo;

public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private long roomId;
    private RoomInfo roomInfo;
    private android.app.Dialog imageDialog;
    private android.app.Dialog profileDialog;

    private TextView goldText;

    private TextView roomNameText;
    private ImageView animImageView;
    private View[] seatViews;

    private LiveManager liveManager = LiveManager.getInstance();

    private List<LiveMessage> giftQueue;
    private boolean animationEnabled;

    private boolean isRecording;
    private View contentView;
    private TextView titleView;

    public void onClickSuper(View v) {
        if (!compareAndSetReady(false, false)) {
            List<String> items = new ArrayList<>();
            items.add("警告主播");
            items.add("房间置顶");
            items.add("召唤机器人");
            items.add("全房间通告");
            items.add("发红包");
            items.add("锁定房间");
            items.add("解锁房间");
            if (!roomInfo.isOfficial) {
                items.add("关闭房间");
                items.add("封禁房间");
            }
            // Menu positions must stay in step with the switch cases below. Official rooms drop
            // the last two entries, so cases 7 and 8 are only reachable in non-official rooms.
            ActionSheetDialog dialog = ActionSheetDialog.create(activity, true, 0, items, new ActionSheetListener() {
                @Override
                public void onItemClick(int which, int position) {
                    switch (position) {
                        case 0:
                            showSuperEditDialog(0, roomInfo.ownerId, "请输入警告主播的内容", false, "发送", 1);
                            break;
                        case 1: {
                            // The menu still offers pinning in official rooms, so this guard shows
                            // a toast instead of opening the duration submenu.
                            if(roomInfo.isOfficial){
                                ToastUtil.show("官方直播间无需置顶");
                                return;
                            }
                            List<String> items = new ArrayList<>();
                            items.add("置顶30分钟");
                            items.add("置顶60分钟");
                            ActionSheetDialog dialog = ActionSheetDialog.create(activity, true, 0, items, new ActionSheetListener() {
                                @Override
                                public void onItemClick(int which, final int position) {
                                    showProgress(null, "正在置顶...", false);
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Action code 6 pins the room. Position 0 sends 30
                                            // minutes and any other position sends 60, passed as
                                            // the last argument.
                                            if (liveManager.sendAction(roomId, roomId, 6, 0, null, 0, 0, 0, position == 0 ? 30 : 60)) {
                                                ToastUtil.show("已置顶");
                                            }
                                            // The progress dialog is dismissed whether or not the
                                            // action succeeded. Only success shows a toast.
                                            dismissProgress();
                                        }
                                    });
                                }
                            });
                            dialog.show();
                            break;
                        }
                        case 2: { // 召唤机器人
                            // The dialog is built once and reused on later openings. Only the
                            // cancel button is wired here, because its behaviour never changes.
                            if (imageDialog == null) {
                                imageDialog = new android.app.Dialog(activity, R.style.DialogTheme);
                                imageDialog.getWindow().setContentView(R.layout.dialog_live_super_robot);
                                imageDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageDialog.cancel();
                                    }
                                });
                            }

                            final EditText countEdit = (EditText) imageDialog.findViewById(R.id.et_count);
                            // Both inputs are cleared on every opening so values from a previous
                            // summon don't carry over.
                            countEdit.setText("");
                            final EditText goldEdit = (EditText) imageDialog.findViewById(R.id.et_gold);
                            goldEdit.setText("");
                            imageDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(android.content.DialogInterface dialog) {
                                    KeyboardUtil.hide(activity);
                                }
                            });
                            // Re-binding on each opening replaces the previous click listener
                            // rather than adding another one.
                            imageDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With an empty count nothing happens and the dialog stays
                                    // open. An empty gold field is sent as 0.
                                    if (countEdit.length() > 0) {
                                        final int count = Integer.parseInt(countEdit.getText().toString());
                                        final int gold;
                                        if (goldEdit.length() > 0) gold = Integer.parseInt(goldEdit.getText().toString());
                                        else gold = 0;

                                        // The dialog closes before the background call starts, so
                                        // the progress dialog is the only thing shown while
                                        // waiting.
                                        imageDialog.cancel();
                                        showProgress(null, "正在召唤...", false);
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (liveManager.sendAction(roomId, roomId, 3, 0, null, 0, count, gold, 0)) {
                                                    ToastUtil.show("召唤成功");
                                                }
                                                dismissProgress();
                                            }
                                        });
                                    }
                                }
                            });
                            imageDialog.show();
                            break;
                        }
                        case 3:
                            showSuperEditDialog(1, roomId, "请输入全房间通告的内容", true, "发送", 2);
                            break;
                        case 4: {
                            // Same build-once pattern as the robot dialog, using the red packet
                            // layout.
                            if (profileDialog == null) {
                                profileDialog = new android.app.Dialog(activity, R.style.DialogTheme);
                                profileDialog.getWindow().setContentView(R.layout.dialog_live_super_send_red_packet);
                                profileDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        profileDialog.cancel();
                                    }
                                });
                            }

                            final EditText goldEdit = (EditText) profileDialog.findViewById(R.id.et_gold);
                            goldEdit.setText("");
                            final EditText countEdit = (EditText) profileDialog.findViewById(R.id.et_count);
                            countEdit.setText("");
                            final EditText titleEdit = (EditText) profileDialog.findViewById(R.id.et_title);
                            titleEdit.setText("");
                            profileDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(android.content.DialogInterface dialog) {
                                    KeyboardUtil.hide(activity);
                                }
                            });
                            profileDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both amount and count are required. Otherwise the click is
                                    // ignored and the dialog stays open.
                                    if (goldEdit.length() > 0 && countEdit.length() > 0) {
                                        int count = Integer.parseInt(countEdit.getText().toString());
                                        if(count == 0){
                                            ToastUtil.show("请输入红包个数");
                                            return;
                                        }
                                        final int gold = Integer.parseInt(goldEdit.getText().toString());
                                        // Each packet must be able to hold at least one gold. For
                                        // example, 10 gold in 3 packets passes, but 3 gold in 10
                                        // packets is rejected. A gold of 0 with any positive count
                                        // is rejected here too.
                                        if(count > gold){
                                            ToastUtil.show("红包个数不能大于总金币");
                                            return;
                                        }
                                        profileDialog.cancel();

                                        final String title = titleEdit.getText().toString();
                                        // count is not declared final, so a final copy is captured
                                        // by the Runnable.
                                        final int finalCount = count;
                                        showProgress(null, "正在发红包...", false);
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                int orderId = liveManager.sendRedPacket(gold, finalCount, title);
                                                // A positive order id means the packet was created.
                                                // Any other value leaves the local balance
                                                // untouched.
                                                if (orderId > 0) {
                                                    // The balance label and the packet display are
                                                    // views, so this work is posted back to the UI
                                                    // thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The local balance is reduced by the full amount
                                                            // sent, not by a per-packet share.
                                                            UserSession.gold -= gold;
                                                            if (goldText != null)
                                                                goldText.setText(Integer.toString(UserSession.gold));
                                                            showRedPacket(new OrderInfo(orderId, gold, title, UserSession.getUserId(), UserSession.getProfile().name, UserSession.getProfile().avatar));
                                                        }
                                                    });
                                                }
                                                dismissProgress();
                                            }
                                        });
                                    }
                                }
                            });
                            profileDialog.show();
                            break;
                        }
                        case 5: {
                            showProgress(null, "正在锁定房间...", false);
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (liveManager.sendAction(roomId, roomId, 9, 0, null, 0, 0, 0, 0)) {
                                        ToastUtil.show("锁定成功");
                                    }
                                    dismissProgress();
                                }
                            });
                            break;
                        }
                        case 6: {
                            showProgress(null, "正在解锁房间...", false);
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (liveManager.sendAction(roomId, roomId, 10, 0, null, 0, 0, 0, 0)) {
                                        ToastUtil.show("解锁成功");
                                    }
                                    dismissProgress();
                                }
                            });
                            break;
                        }
                        case 7:
                            showSuperEditDialog(3, roomId, "请输入关闭房间的原因", false, "关闭房间", 5);
                            break;
                        case 8:
                            showSuperEditDialog(2, roomId, "请输入封禁房间的原因", false, "封禁房间", 4);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // FLAG_TRANSLUCENT_STATUS only exists from KitKat, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Keeps the screen awake for the whole time this activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The TCP service is started before the layout is set up through init.
        TcpService.start(this);

        init(R.layout.activity_live);
    }

    @Override
    protected void onDestroy() {
        // Live teardown runs before the base class's onDestroy, while the activity's state is
        // still intact.
        finishLive(null, false);

        Logger.log(simpleName, "exit : onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(simpleName, "onNewIntent");
    }

    @Override
    protected void onPause() {
        // getDrawable can return null when the image view has no drawable set. In that case there
        // is nothing to stop.
        AnimationDrawable animationDrawable = (AnimationDrawable) animImageView.getDrawable();
        if(animationDrawable != null){
            try {
                animationDrawable.stop();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // remember the enabled state so onResume can restore it
        if(animationEnabled) {
            // isRecording holds the enabled state across the pause. It is set only when animation
            // was on.
            isRecording = true;
            animationEnabled = false;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so any permission result either joins the mic or ends the
        // live session.
        if (PermissionChecker.check(grantResults)) {
            MicController.join(activity, handler, this, roomId);
        } else {
            // Without the permissions the session is finished with a message instead of joining.
            finishLive("获取权限失败", false);
            Logger.log(simpleName, "exit : 9");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnimationDrawable animationDrawable = (AnimationDrawable) animImageView.getDrawable();
        if(animationDrawable != null){
            try {
                animationDrawable.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Only a state that onPause turned off is turned back on. If animation was already off
        // before pausing, it stays off.
        if(isRecording){
            isRecording = false;
            animationEnabled = true;
        }
        // show the sign left pending by LiveSignActivity, then clear it
        if (giftQueue != null && LiveSignActivity.pendingSignId > 0) {
            LiveMessage m = new LiveMessage();
            m.signId = LiveSignActivity.pendingSignId;
            m.signName = LiveSignActivity.pendingSignName;

            m.userId = UserSession.getUserId();
            m.nickName = UserSession.getProfile().name;
            m.avatar = UserSession.getProfile().avatar;

            giftQueue.add(m);
            playNextGift();

            // Clearing happens after the sign is queued, so it is shown exactly once.
            LiveSignActivity.pendingSignId = 0;
            LiveSignActivity.pendingSignName = null;
        }
        // The balance is refreshed on every resume so changes made in other screens are reflected.
        if (goldText != null)
            goldText.setText(Integer.toString(UserSession.gold));
    }
}
