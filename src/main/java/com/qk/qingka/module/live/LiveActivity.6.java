package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.module.profile.ProfileActivity;
import java.util.Iterator;
import unnamed.ActionSheetDialog;
import unnamed.AppState;
import unnamed.AvatarLoader;
import unnamed.ConfirmDialog;
import unnamed.ImageLoader;
import unnamed.LevelBadge;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMember;
import unnamed.LiveRoomApi;
import unnamed.RoomInfo;
import unnamed.TextInputListener;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Live room screen. Tapping a member opens a reused action panel whose buttons depend on the
 * viewer's rights, the room type, and the target's role and mic state.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {
    /**
     * 最近一次请求操作面板的用户 ID，加载完成后只显示该用户的面板
     */
    private long lastHeartbeatTime;
    private RoomInfo roomInfo;
    /**
     * isAdmin unlocks blacklist, the manager toggle and the admin liveManager codes. canInvite
     * gates the mute controls and invites. Listeners read both when they fire, not only when the
     * panel is built.
     */
    private boolean isAdmin, canInvite;
    private LiveManager liveManager = LiveManager.getInstance();
    private TextView callApplyCountText, roomNameText;
    private View backView, anchorPanel, actionView, chatView;
    private View bannerView, rootView;
    private View[] seatViews, seatViews2;
    private ImageView avatarImage, arrowImageView;
    private Dialog chatDialog;
    private EditText chatInput;
    /**
     * Passed to the member load and to every room-level liveManager call.
     */
    private long roomId;

    /**
     * Opens the action panel for member uid. The member is loaded on ThreadPool and the panel is
     * built on the UI thread, so synchronized covers only the checks and the scheduling, not the
     * build. As used in this file, the four-argument liveManager.execute(uid, code, null, 0) calls
     * match these success toasts: 1 hotline invite, 2 remove from hotline, 3 mute, 4 unmute, 5 set
     * manager, 6 unset manager, 7 kick, 8 blacklist, 10 gag, 11 un-gag.
     */
    private synchronized void showUserActions(long uid, int role) {
        if (!compareAndSetReady(false, false)) {
            // Zero and the viewer's own ID open nothing.
            if (uid != 0 && uid != UserSession.getUserId()) {
                // Members with role 1 or 5 get no panel except in rooms of type 1 or 5.
                if ((role == 1 || role == 5) && roomInfo.roomType != 1 && roomInfo.roomType != 5)
                    return;
                // Set before the load is scheduled so that, after several quick taps, only the
                // load for the latest tap can show the panel. Slower loads for earlier taps fail
                // the userId check on the worker thread.
                lastHeartbeatTime = uid;
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Loaded off the UI thread. A null result shows nothing.
                        final LiveMember member = AvatarLoader.getInstance().getMember(roomId, uid);
                        // Drops any result that is not for the latest tap. The entry guard is
                        // checked again because it can change while the load runs.
                        if (!compareAndSetReady(false, false) && member != null && member.userId == lastHeartbeatTime) {
                            // Computed once on the worker thread and captured by every listener
                            // below.
                            final boolean isOwner = member.userId == roomInfo.ownerId;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The panel is built once and then reused for every
                                        // member. Every step below must set each view's
                                        // visibility, text and listener on every path. A branch
                                        // that skips a view leaves the previous member's state and
                                        // click handler on it.
                                        if (loginDialog == null) {
                                            loginDialog = new Dialog(activity, R.style.DialogTheme);
                                            Window window = loginDialog.getWindow();
                                            window.setContentView(R.layout.dialog_live_action);
                                            // -1 is MATCH_PARENT, so the window fills the screen.
                                            // Tapping v_out cancels the panel.
                                            window.setLayout(-1, -1);
                                            loginDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loginDialog.cancel();
                                                }
                                            });
                                        }
                                        // This local hides the avatarImage field. The image and
                                        // click handler are set again on each build because the
                                        // view is reused.
                                        SimpleDraweeView avatarImage = (SimpleDraweeView) loginDialog.findViewById(R.id.iv_head);
                                        ImageLoader.load(avatarImage, member.avatarUrl);
                                        avatarImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppState.openUserCard(activity, member.userId, member.nickname);
                                            }
                                        });
                                        AvatarLoader.getInstance().loadAvatar(LiveActivity.this, avatarImage, member.userId, member.nickname);
                                        ((TextView) loginDialog.findViewById(R.id.tv_name)).setText(member.nickname);
                                        // Gender 1 gets the male icon; every other value,
                                        // including 0, gets the female one.
                                        loginDialog.findViewById(R.id.v_sex).setBackgroundResource(member.gender == 1 ? R.drawable.ic_discover_sex_m : R.drawable.ic_discover_sex_f);
                                        LevelBadge.show(member.level, loginDialog.findViewById(R.id.v_level));
                                        // A null micList counts as nobody on the mic.
                                        boolean isOnMic = false;
                                        if (roomInfo.micList != null) {
                                            for (LiveMember mvo : roomInfo.micList) {
                                                if (mvo.userId == uid) {
                                                    isOnMic = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Because the || is wrapped in parentheses, !isOnMic
                                        // applies to both alternatives. The gag button shows for
                                        // off-mic members who either are not the owner, have a
                                        // role other than 1 or 5 and are seen by an admin or in a
                                        // type 1 room, or have role 4 in a type 3 room.
                                        if (!isOnMic && ((isAdmin || roomInfo.roomType == 1) && !isOwner && member.role != 1 && member.role != 5
                                                || roomInfo.roomType == 3 && member.role == 4)) {
                                            TextView gag = (TextView) loginDialog.findViewById(R.id.tv_gag);
                                            gag.setVisibility(View.VISIBLE);
                                            // For a viewer who is neither admin nor in a type 1
                                            // room, gagNow is always true, so the button never
                                            // offers un-gag there. Example: isAdmin false,
                                            // roomType 3, member.gagged true gives gagNow true and
                                            // the label "禁言". It follows that the un-gag path runs
                                            // only in type 1 rooms or for admins.
                                            final boolean gagNow = !member.gagged || (!isAdmin && roomInfo.roomType != 1);
                                            gag.setText(gagNow ? "禁言" : "解除禁言");
                                            gag.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (gagNow) {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("确定将", member.nickname, "禁言？"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Type 1 rooms ask for text first and send it with
                                                                // the gag through LiveRoomApi. Other rooms call
                                                                // liveManager directly: code 10 for admins, the
                                                                // two-argument execute otherwise.
                                                                if (roomInfo.roomType == 1) {
                                                                    ActionSheetDialog.create(activity, "禁言", new TextInputListener() {
                                                                        @Override
                                                                        public void onInput(String text) {
                                                                            showProgress(null, "正在禁言...", false);
                                                                            ThreadPool.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // This pattern holds for every action here. On
                                                                                    // success, progress, the panel and a toast are
                                                                                    // handled on the UI thread. On failure only
                                                                                    // dismissProgress runs, and the panel stays open.
                                                                                    if (LiveRoomApi.getInstance().operate(member.userId, 1, 1, text, 0)) {
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                cancelProgress();
                                                                                                loginDialog.cancel();
                                                                                                ToastUtil.show("禁言成功");
                                                                                            }
                                                                                        });
                                                                                    } else
                                                                                        dismissProgress();
                                                                                }
                                                                            });
                                                                        }
                                                                    }).show();
                                                                } else {
                                                                    // The admin path uses code 10. Non-admins outside
                                                                    // type 1 rooms use the two-argument execute with 1.
                                                                    if (isAdmin) {
                                                                        ThreadPool.execute(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (liveManager.execute(uid, 10, null, 0)) {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    cancelProgress();
                                                                                                    loginDialog.cancel();
                                                                                                    ToastUtil.show("禁言成功");
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    });
                                                                                } else
                                                                                    dismissProgress();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        ThreadPool.execute(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (liveManager.execute(uid, 1)) {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            cancelProgress();
                                                                                            loginDialog.cancel();
                                                                                            ToastUtil.show("禁言成功");
                                                                                        }
                                                                                    });
                                                                                } else
                                                                                    dismissProgress();
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        }, true).show();
                                                    } else {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("确定将", member.nickname, "解除禁言？"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在解除禁言...", false);
                                                                ThreadPool.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Reached only when roomType is 1 or isAdmin is true
                                                                        // (see gagNow), so the liveManager branch below
                                                                        // always runs for an admin. In type 1 rooms this
                                                                        // differs from the gag call only in the third
                                                                        // operate argument: 2 here, 1 there.
                                                                        if (roomInfo.roomType == 1) {
                                                                            if (LiveRoomApi.getInstance().operate(member.userId, 1, 2, null, 0))
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        cancelProgress();
                                                                                        loginDialog.cancel();
                                                                                        ToastUtil.show("已解除禁言");
                                                                                    }
                                                                                });
                                                                            else
                                                                                dismissProgress();
                                                                        } else if (liveManager.execute(uid, 11, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelProgress();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtil.show("已解除禁言");
                                                                                }
                                                                            });
                                                                        } else
                                                                            dismissProgress();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                }
                                            });
                                        } else
                                            loginDialog.findViewById(R.id.tv_gag).setVisibility(View.GONE);
                                        // Same rule as the first alternative of the gag check,
                                        // without the type 3 exception.
                                        if (!isOnMic && (isAdmin || roomInfo.roomType == 1) && !isOwner && member.role != 1 && member.role != 5) {
                                            View exit = loginDialog.findViewById(R.id.v_exit);
                                            exit.setVisibility(View.VISIBLE);
                                            exit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new ConfirmDialog(activity, true, null, highlightSegment("确定将", member.nickname, "踢出？踢出后此用户本场将无法加入到直播"), "取消", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在踢出...", false);
                                                            ThreadPool.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // isAdmin is read when the confirm is tapped, not
                                                                    // when the panel was built. Admins use code 7 of the
                                                                    // four-argument execute. Others use the
                                                                    // nine-argument form with the room ID and code 13.
                                                                    if (isAdmin) {
                                                                        if (liveManager.execute(uid, 7, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelProgress();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtil.show("已踢出");
                                                                                }
                                                                            });
                                                                        } else
                                                                            dismissProgress();
                                                                    } else if (liveManager.execute(roomId, uid, 13, 0, null, 0, 0, 0, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelProgress();
                                                                                loginDialog.cancel();
                                                                                ToastUtil.show("已踢出");
                                                                            }
                                                                        });
                                                                    } else
                                                                        dismissProgress();
                                                                }
                                                            });
                                                        }
                                                    }, true).show();
                                                }
                                            });
                                        } else
                                            loginDialog.findViewById(R.id.v_exit).setVisibility(View.GONE);
                                        if (isAdmin) {
                                            // Unlike kick, blacklisting is still offered for role
                                            // 5 members. Only role 1 and the owner are excluded.
                                            if (!isOnMic && !isOwner && member.role != 1) {
                                                View black = loginDialog.findViewById(R.id.v_black);
                                                black.setVisibility(View.VISIBLE);
                                                black.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("确定将", member.nickname, "拉黑并踢出？操作成功后此用户无法再加入你的直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在踢出...", false);
                                                                ThreadPool.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (liveManager.execute(uid, 8, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelProgress();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtil.show("已拉黑");
                                                                                }
                                                                            });
                                                                        } else
                                                                            dismissProgress();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                });
                                            } else
                                                loginDialog.findViewById(R.id.v_black).setVisibility(View.GONE);
                                            final TextView manager = (TextView) loginDialog.findViewById(R.id.tv_manager);
                                            // In this file, role 3 is the value that code 5 sets
                                            // and code 6 clears. On success, 3 or 4 is written
                                            // back to member so the label and the next tap agree
                                            // without reloading.
                                            manager.setText(member.role == 3 ? "取消管理员" : "设置管理员");
                                            manager.setVisibility(View.VISIBLE);
                                            manager.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Read at tap time, so consecutive successful taps
                                                    // alternate between set and unset.
                                                    final boolean m = member.role != 3;
                                                    showProgress(null, "正在操作...", false);
                                                    ThreadPool.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the panel stays open and only the label
                                                            // and member.role change.
                                                            if (liveManager.execute(uid, m ? 5 : 6, null, 0)) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        cancelProgress();
                                                                        if (m) {
                                                                            member.role = 3;
                                                                            manager.setText("取消管理员");
                                                                        } else {
                                                                            member.role = 4;
                                                                            manager.setText("设置管理员");
                                                                        }
                                                                        ToastUtil.show("操作成功");
                                                                    }
                                                                });
                                                            } else
                                                                dismissProgress();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // Must run before the canInvite block, which can show
                                            // tv_manager again as the invite button.
                                            loginDialog.findViewById(R.id.v_black).setVisibility(View.GONE);
                                            loginDialog.findViewById(R.id.tv_manager).setVisibility(View.GONE);
                                        }
                                        if (canInvite) {
                                            // For non-admin viewers with inviteEnabled, tv_manager
                                            // doubles as the mic invite button. Admins keep it as
                                            // the manager toggle set above. A non-admin without
                                            // inviteEnabled keeps it hidden from the step above.
                                            if ((roomInfo.inviteEnabled && !isAdmin)) {
                                                final TextView call = (TextView) loginDialog.findViewById(R.id.tv_manager);
                                                call.setText("邀请接档");
                                                call.setVisibility(View.VISIBLE);
                                                call.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("是否邀请", member.nickname, "上麦直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在邀请...", false);
                                                                ThreadPool.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The panel stays open here. Progress is cleared
                                                                        // whether or not the invite succeeds, and there is
                                                                        // no failure message.
                                                                        if (liveManager.execute(roomId, member.userId, 1))
                                                                            ToastUtil.show("已邀请");
                                                                        cancelProgress();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                });
                                            }

                                            // Mute controls need canInvite, the member on the mic,
                                            // and a role other than 1 or 5. Every other case hides
                                            // both buttons.
                                            if (!isOnMic) {
                                                loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                                loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                            } else {
                                                if (member.role == 1 || member.role == 5) {
                                                    loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                                    loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                                } else {
                                                    final View muteOpen = loginDialog.findViewById(R.id.v_mute_on);
                                                    final View muteClose = loginDialog.findViewById(R.id.v_mute_off);
                                                    // The mute flag from the matching micList entry
                                                    // overrides the one in the loaded member. isOnMic
                                                    // being true means micList was non-null just above.
                                                    if (roomInfo.micList != null) {
                                                        for (LiveMember mvo : roomInfo.micList) {
                                                            if (member.userId == mvo.userId) {
                                                                member.muted = mvo.muted;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Exactly one of the two buttons is visible.
                                                    // v_mute_on shows while the member is muted and
                                                    // unmutes (code 4). v_mute_off shows while the
                                                    // member is audible and mutes (code 3).
                                                    muteOpen.setVisibility(member.muted ? View.VISIBLE : View.GONE);
                                                    muteClose.setVisibility(member.muted ? View.GONE : View.VISIBLE);
                                                    muteOpen.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在操作...", false);
                                                            ThreadPool.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 4, null, 0)) {
                                                                        member.muted = false;
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelProgress();
                                                                                muteOpen.setVisibility(View.GONE);
                                                                                muteClose.setVisibility(View.VISIBLE);
                                                                                ToastUtil.show("已开启此嘉宾声音");
                                                                            }
                                                                        });
                                                                    } else
                                                                        dismissProgress();
                                                                }
                                                            });
                                                        }
                                                    });
                                                    muteClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在操作...", false);
                                                            ThreadPool.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 3, null, 0)) {
                                                                        member.muted = true;
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelProgress();
                                                                                muteClose.setVisibility(View.GONE);
                                                                                muteOpen.setVisibility(View.VISIBLE);
                                                                                ToastUtil.show("已关闭此嘉宾声音");
                                                                            }
                                                                        });
                                                                    } else
                                                                        dismissProgress();
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                            loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                        }
                                        final TextView tv_follow = (TextView) loginDialog.findViewById(R.id.tv_follow);
                                        // In type 5 rooms the follow button becomes a room invite.
                                        // Its third argument is 2, against 1 for the mic invites.
                                        if (roomInfo.roomType == 5) {
                                            tv_follow.setText("邀请进房间");
                                            tv_follow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showProgress(null, "正在发送邀请...", false);
                                                    ThreadPool.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (liveManager.execute(roomId, member.userId, 2))
                                                                ToastUtil.show("已邀请");
                                                            cancelProgress();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // followState 0 or 1 counts as not followed. After a
                                            // follow it becomes 3 when LiveRoomApi reports
                                            // isMutual, otherwise 2. Any value above 1 shows "已关注"
                                            // with the button disabled.
                                            if (member.followState <= 1) {
                                                tv_follow.setText("关注TA");
                                                tv_follow.setTextColor(0xFF000000);
                                                tv_follow.setBackgroundResource(R.drawable.btn_white_bottom);
                                                tv_follow.setEnabled(true);
                                                tv_follow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AppState.follow(activity, member.userId, true, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Runs once the follow request has completed, so the
                                                                // entry guard is checked again before any view is
                                                                // touched.
                                                                if (!compareAndSetReady(false, false)) {
                                                                    try {
                                                                        member.followState = LiveRoomApi.getInstance().isMutual ? 3 : 2;
                                                                        tv_follow.setText("已关注");
                                                                        tv_follow.setTextColor(0xFF999999);
                                                                        tv_follow.setBackgroundColor(0xFFFFFFFF);
                                                                        tv_follow.setEnabled(false);
                                                                        // Following the room owner from this panel also
                                                                        // copies the state into roomInfo.ownerFollowState
                                                                        // and disables bannerView.
                                                                        if (member.userId == roomInfo.ownerId) {
                                                                            roomInfo.ownerFollowState = member.followState;
                                                                            bannerView.setEnabled(false);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }, null);
                                                    }
                                                });
                                            } else {
                                                tv_follow.setText("已关注");
                                                tv_follow.setTextColor(0xFF999999);
                                                tv_follow.setBackgroundColor(0xFFFFFFFF);
                                                tv_follow.setEnabled(false);
                                            }
                                        }
                                        loginDialog.findViewById(R.id.v_at).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginDialog.cancel();
                                                // Example: nickname "Ann" gives "@Ann " (5
                                                // characters) with the cursor at 5, so typing
                                                // continues after the mention. chatDialog and
                                                // chatInput must already exist when this is tapped.
                                                chatInput.setText("@" + member.nickname + " ");
                                                chatInput.setSelection(chatInput.length());
                                                chatDialog.show();
                                            }
                                        });
                                        loginDialog.findViewById(R.id.v_profile).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", member.userId).putExtra("name", member.nickname));
                                            }
                                        });
                                        if (roomInfo.roomType == 5) {
                                            TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                            call.setVisibility(View.VISIBLE);
                                            // isOwner refers to the target, not the viewer. When
                                            // the target is the owner, the button asks them to
                                            // leave and puts the current user on instead.
                                            call.setText(isOwner ? "请离直播" : "邀请直播");
                                            call.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (isOwner) {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("是否请离", member.nickname, "并由自己直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在请离...", false);
                                                                ThreadPool.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Invites the current user, not the target, with
                                                                        // third argument 1. The panel closes only on
                                                                        // success, but progress is cleared either way.
                                                                        if (liveManager.execute(roomId, UserSession.getUserId(), 1))
                                                                            loginDialog.cancel();
                                                                        cancelProgress();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    } else {
                                                        new ConfirmDialog(activity, true, null, highlightSegment("是否邀请", member.nickname, "上麦直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在邀请...", false);
                                                                ThreadPool.execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (liveManager.execute(roomId, member.userId, 1))
                                                                            ToastUtil.show("已邀请");
                                                                        cancelProgress();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            // In type 1 rooms the call button appears even without
                                            // canInvite, but only to remove an on-mic member.
                                            // Inviting someone off the mic always needs canInvite.
                                            // Members with role 1 or 5 never get this button.
                                            if ((!canInvite && roomInfo.roomType != 1) || member.role == 1 || member.role == 5) {
                                                loginDialog.findViewById(R.id.v_call_line).setVisibility(View.GONE);
                                                loginDialog.findViewById(R.id.tv_call).setVisibility(View.GONE);
                                            } else if (isOnMic) {
                                                loginDialog.findViewById(R.id.v_call_line).setVisibility(View.VISIBLE);
                                                final TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                                call.setVisibility(View.VISIBLE);
                                                call.setText("请离热线");
                                                call.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Type 1 rooms confirm first and use the
                                                        // nine-argument execute with code 12. Other rooms
                                                        // remove the member at once through code 2, with no
                                                        // confirm.
                                                        if (roomInfo.roomType == 1) {
                                                            new ConfirmDialog(activity, true, null, highlightSegment("确定将", member.nickname, "请离热线"), "取消", "确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    showProgress(null, "正在请离...", false);
                                                                    ThreadPool.execute(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (liveManager.execute(roomId, uid, 12, 0, null, 0, 0, 0, 0)) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        cancelProgress();
                                                                                        loginDialog.cancel();
                                                                                        ToastUtil.show("已请离");
                                                                                    }
                                                                                });
                                                                            } else
                                                                                dismissProgress();
                                                                        }
                                                                    });
                                                                }
                                                            }, true).show();
                                                        } else {
                                                            showProgress(null, "正在请离...", false);
                                                            ThreadPool.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 2, null, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelProgress();
                                                                                loginDialog.cancel();
                                                                                ToastUtil.show("已请离");
                                                                            }
                                                                        });
                                                                    } else
                                                                        dismissProgress();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (canInvite) {
                                                    loginDialog.findViewById(R.id.v_call_line).setVisibility(View.VISIBLE);
                                                    final TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                                    call.setVisibility(View.VISIBLE);
                                                    call.setText("邀请热线");
                                                    call.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在发送邀请...", false);
                                                            ThreadPool.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Hotline invite uses code 1 of the four-argument
                                                                    // execute.
                                                                    if (liveManager.execute(uid, 1, null, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelProgress();
                                                                                loginDialog.cancel();
                                                                                ToastUtil.show("已发送邀请");
                                                                            }
                                                                        });
                                                                    } else
                                                                        dismissProgress();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    loginDialog.findViewById(R.id.v_call_line).setVisibility(View.GONE);
                                                    loginDialog.findViewById(R.id.tv_call).setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Shown only after every view is configured. Any exception
                                        // above is caught below, and the panel is then not shown.
                                        loginDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The reused member action panel, created on first use in showUserActions and kept across
     * calls.
     */
    private Dialog loginDialog;

}
