package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qinggan.wxapi.WXEntryActivity;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.QqShareHelper;
import unnamed.WeiboShareHelper;
import unnamed.DateHelper;
import unnamed.ToastUtil;
import unnamed.ActionSheetDialog;
import unnamed.ActionSheetListener;
import unnamed.ConfirmDialog;
import unnamed.WechatShareHelper;
import unnamed.AppState;
import unnamed.ThreadPool;
import unnamed.LayoutUtil;
import unnamed.Analytics;
import unnamed.UrlBuilder2;
import unnamed.ImageLoader;
import unnamed.BitmapLoader;
import unnamed.UserSession;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.ProgramItem;
import unnamed.SignResult;

public class LiveActivity extends MyBaseActivity implements LiveCallback {
   private TextView statusText;
   private View topBar;
   private View bottomBar;
   private View micPanel;
   private View giftPanel;
   private View inputPanel;
   private Dialog shareDialog;
   private ImageView signImage;
   private List<LiveMessage> giftQueue;
   private long roomId;
   private RoomInfo roomInfo;
   private boolean canInvite;
   private ImageView coverImage;
   private View contentView;
   private View loadingView;
   private View emptyView;
   private View menuView;
   private SimpleDraweeView hostHead;
   private TextView nameText;
   private View[] seatViews;
   private SimpleDraweeView[] seatHeads;
   private List<View> extraViews;
   private LiveManager liveManager = LiveManager.getInstance();

   public void onClickProgramList(View view) {
      // Progress is shown before the background fetch; getProgramList runs off the UI thread.
      this.showProgress((String)null, (String)null, false);
      ThreadPool.execute(new Runnable() {
         public void run() {
            final List programs = LiveActivity.this.liveManager.getProgramList();
            // The ready check is repeated after the network call, and the dialog is built only
            // when it returns false. Progress is cancelled only inside this branch.
            if(!LiveActivity.this.compareAndSetReady(false, false)) {
               LiveActivity.this.cancelProgress();
               if(programs != null) {
                  try {
                     // count is captured as final so the UI runnable can read it; an empty list
                     // only shows a toast.
                     final int count = programs.size();
                     if(count == 0) {
                        ToastUtil.show("暂无节目单");
                     } else {
                        // Views and the dialog must be created on the UI thread.
                        LiveActivity.this.runOnUiThread(new Runnable() {
                           public void run() {
                              try {
                                 Dialog dialog = new Dialog(LiveActivity.this.activity, R.style.DialogTheme);
                                 Window window = dialog.getWindow();
                                 window.setContentView(R.layout.dialog_live_qk_program);
                                 dialog.setCancelable(true);
                                 LinearLayout v_list = (LinearLayout)dialog.findViewById(R.id.v_list);

                                 for(int i = 0; i < count; ++i) {
                                    final ProgramItem programItem = (ProgramItem)programs.get(i);
                                    View itemView = View.inflate(LiveActivity.this.activity, R.layout.item_live_qk_program, null);
                                    ImageLoader.loadRoundImage((SimpleDraweeView)itemView.findViewById(R.id.iv_head), programItem.head, LayoutUtil.dpToPx(4), 3);
                                    ((TextView)itemView.findViewById(R.id.tv_title)).setText(programItem.title);
                                    // The first program is the current one, so it shows no time or
                                    // state. Only later entries get a start time and, for roles 5
                                    // and 1, an in-room label.
                                    if(i > 0) {
                                       TextView stateText = (TextView)itemView.findViewById(R.id.tv_state);
                                       if(LiveActivity.this.roomInfo.role != 5 && LiveActivity.this.roomInfo.role != 1) {
                                          // 8 is View.GONE, so the state label takes no space for
                                          // other roles.
                                          stateText.setVisibility(8);
                                       } else {
                                          stateText.setText(programItem.inRoom?"在直播间":"不在直播间");
                                          // Clearing the background leaves only the in-room text
                                          // for roles 5 and 1.
                                          stateText.setBackgroundResource(0);
                                       }

                                       Date d = new Date(programItem.startTime);
                                       Calendar calendar = Calendar.getInstance();
                                       calendar.setTime(d);
                                       // Calendar fields 5, 11 and 12 are DAY_OF_MONTH,
                                       // HOUR_OF_DAY and MINUTE; startTime is used as epoch
                                       // milliseconds.
                                       int day = calendar.get(5);
                                       int h1 = calendar.get(11);
                                       int m1 = calendar.get(12);
                                       // Any start day that differs from the value
                                       // DateHelper.getDay returns for AppState time is labelled
                                       // 明天. For example, a start at 9:05 on the current day shows
                                       // "今天09:05".
                                       int today = DateHelper.getDay(AppState.getTime());
                                       ((TextView)itemView.findViewById(R.id.tv_time)).setText((new StringBuilder()).append(today == day?"今天":"明天").append((h1 < 10?"0" + h1:Integer.valueOf(h1))).append(":").append((m1 < 10?"0" + m1:Integer.valueOf(m1))).toString());
                                    } else {
                                       itemView.findViewById(R.id.tv_time).setVisibility(8);
                                    }

                                    ((TextView)itemView.findViewById(R.id.tv_name)).setText(programItem.name);
                                    // Only role 5 can invite, and never the current user's own
                                    // entry. Other rows get no click handler.
                                    if(LiveActivity.this.roomInfo.role == 5 && programItem.uid != UserSession.getUid()) {
                                       itemView.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                             (new ConfirmDialog(LiveActivity.this.activity, true, (String)null, LiveActivity.this.highlightSegment("是否邀请", programItem.name, "进入直播间？"), "取消", "确定", new View.OnClickListener() {
                                                public void onClick(View v) {
                                                   LiveActivity.this.showProgress((String)null, "正在发送邀请...", false);
                                                   ThreadPool.execute(new Runnable() {
                                                      public void run() {
                                                         if(LiveActivity.this.liveManager.invite(LiveActivity.this.roomId, programItem.uid, 2)) {
                                                            ToastUtil.show("已邀请");
                                                         }

                                                         // Progress is cancelled whether or not the invite
                                                         // succeeded; only success shows a toast.
                                                         LiveActivity.this.cancelProgress();
                                                      }
                                                   });
                                                }
                                             }, true)).show();
                                          }
                                       });
                                    }

                                    // -2 is WRAP_CONTENT; each row gets a 10dp gap above it.
                                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
                                    p.topMargin = LayoutUtil.dpToPx(10);
                                    v_list.addView(itemView, p);
                                 }

                                 dialog.show();
                              } catch (Exception e2) {
                                 e2.printStackTrace();
                              }

                           }
                        });
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }
               }
            }

         }
      });
   }

   public void onClickRank(View view) {
      if(!this.compareAndSetReady(false, false)) {
         // An empty or missing week rank never opens the rank screen. Users with canInvite get a
         // toast; everyone else is sent to the give flow.
         if(this.roomInfo.weekRank != null && this.roomInfo.weekRank.size() != 0) {
            Analytics.event("click_livehouse_rank");
            this.openActivity(LiveRankActivity.class);
         } else if(this.canInvite) {
            ToastUtil.show("周榜还没有人");
         } else {
            this.onClickGive((View)null);
         }
      }

   }

   public void onClickReport(View view) {
      if(!this.compareAndSetReady(false, false)) {
         ArrayList items = new ArrayList();
         items.add("色情内容");
         items.add("政治敏感");
         items.add("节目质量差");
         items.add("广告");
         ActionSheetDialog.createList(this.activity, true, 0, items, new ActionSheetListener() {
            @Override
            public void onSelected(int index, final int which) {
               LiveActivity.this.showProgress((String)null, "正在举报...", false);
               ThreadPool.execute(new Runnable() {
                  public void run() {
                     // The report reason is sent as the 1-based position in the list above, so
                     // choosing 广告 (index 3) sends 4. Reordering or inserting items changes the
                     // codes sent.
                     if(LiveActivity.this.liveManager.report(LiveActivity.this.roomInfo.hostUid, 5, which + 1)) {
                        ToastUtil.show("举报成功");
                     }

                     // Progress is dismissed whether or not the report succeeded.
                     LiveActivity.this.dismissProgress();
                  }
               });
            }
         }).show();
      }

   }

   public void onClickShare(View view) {
      if(!this.compareAndSetReady(false, false)) {
         Analytics.event("click_livehouse_share");
         // The dialog is built once and reused, so url and content keep the room id, host name and
         // title from the first open. The cover, however, is read again on every share tap.
         if(this.shareDialog == null) {
            this.shareDialog = new Dialog(this.activity, R.style.DialogTheme);
            Window window = this.shareDialog.getWindow();
            window.setContentView(R.layout.dialog_share);
            // Full-screen layout (-1 is MATCH_PARENT), so taps outside the sheet land on v_out and
            // cancel it.
            window.setLayout(-1, -1);
            this.shareDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
               }
            });
            this.shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
               }
            });
            final String url = UrlBuilder2.build("wap/live/share_live.htm") + "?id=" + this.roomInfo.id;
            final String content = this.roomInfo.hostName + "正在悦声FM直播《" + this.roomInfo.title + "》";
            this.shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
                  LiveActivity.this.showProgress((String)null, "请稍候...", false);
                  ThreadPool.execute(new Runnable() {
                     public void run() {
                        // The friend share passes false as the third argument, while the moments
                        // and Weibo shares pass true.
                        final Bitmap bitmap = BitmapLoader.loadShareBitmap(LiveActivity.this.activity, LiveActivity.this.roomInfo.cover, false);
                        if(!LiveActivity.this.compareAndSetReady(false, false)) {
                           LiveActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveActivity.this.cancelProgress();
                                 LiveActivity.this.liveManager.shareLiveId = LiveActivity.this.roomInfo.id;
                                 // shareType 1 marks a friend share and 2 a moments share. Both
                                 // are set before WechatShareHelper.share so they are in place
                                 // when the share returns.
                                 LiveActivity.this.liveManager.shareType = 1;
                                 // This is a static field on WXEntryActivity, so each WeChat share
                                 // path sets it again before sharing.
                                 WXEntryActivity.shareSource = 5;
                                 WechatShareHelper.share(LiveActivity.this.activity, url, bitmap, content, "别见外，过来一起聊！", false);
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
                  LiveActivity.this.showProgress((String)null, "请稍候...", false);
                  ThreadPool.execute(new Runnable() {
                     public void run() {
                        final Bitmap bitmap = BitmapLoader.loadShareBitmap(LiveActivity.this.activity, LiveActivity.this.roomInfo.cover, true);
                        if(!LiveActivity.this.compareAndSetReady(false, false)) {
                           LiveActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveActivity.this.cancelProgress();
                                 LiveActivity.this.liveManager.shareLiveId = LiveActivity.this.roomInfo.id;
                                 LiveActivity.this.liveManager.shareType = 2;
                                 WXEntryActivity.shareSource = 5;
                                 WechatShareHelper.share(LiveActivity.this.activity, url, bitmap, content + "，过来一起聊呀！", "", true);
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_sina).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
                  LiveActivity.this.showProgress((String)null, "请稍候...", false);
                  ThreadPool.execute(new Runnable() {
                     public void run() {
                        final Bitmap bitmap = BitmapLoader.loadShareBitmap(LiveActivity.this.activity, LiveActivity.this.roomInfo.cover, true);
                        if(!LiveActivity.this.compareAndSetReady(false, false)) {
                           LiveActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveActivity.this.cancelProgress();
                                 LiveActivity.this.liveManager.shareLiveId = LiveActivity.this.roomInfo.id;
                                 // Weibo sets only shareLiveId; shareType and shareSource are left
                                 // as the last WeChat share set them.
                                 WeiboShareHelper.share(LiveActivity.this.activity, 4, url, bitmap, content + "，过来一起聊呀！#悦声FM#");
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveActivity.this.shareDialog.cancel();
                  // QQ receives the cover URL directly, so no bitmap is loaded and no progress is
                  // shown.
                  LiveActivity.this.liveManager.shareLiveId = LiveActivity.this.roomInfo.id;
                  QqShareHelper.share(4, LiveActivity.this.activity, url, content, "别见外，过来一起聊！", LiveActivity.this.roomInfo.cover, null);
               }
            });
         }

         this.shareDialog.show();
      }

   }

   /**
    * Every click handler here does nothing unless compareAndSetReady(false, false) returns false.
    */
   public void onClickSign(final View view1) {
      if(!this.compareAndSetReady(false, false)) {
         if(this.roomInfo.signState == 1) {
            Analytics.event("ok_bigfans_sucess_from_sign");
            // The button stays disabled until the posted block below reaches setEnabled(true).
            // That block runs only when the second ready check returns false and no exception
            // occurs before it.
            view1.setEnabled(false);
            ThreadPool.execute(new Runnable() {
               public void run() {
                  final SignResult signResult = LiveActivity.this.liveManager.sign(LiveActivity.this.roomInfo.hostUid, 1, 0L);
                  if(!LiveActivity.this.compareAndSetReady(false, false)) {
                     LiveActivity.this.handler.post(new Runnable() {
                        public void run() {
                           try {
                              if(signResult != null) {
                                 switch(signResult.code) {
                                 // Code -1003 is handled like success for the sign state: the
                                 // button switches to the signed image, but no gift is queued.
                                 case -1003:
                                    LiveActivity.this.roomInfo.signState = 2;
                                    LiveActivity.this.signImage.setImageResource(R.drawable.btn_live_sign_s);
                                    break;
                                 // Code -1001 unlocks the mic and offers the fans dialog, whose
                                 // button calls buyFan. signState is left unchanged, so a later
                                 // tap signs again.
                                 case -1001:
                                    LiveActivity.this.setMicLocked(false);
                                    ActionSheetDialog.createFansDialog(LiveActivity.this.activity, LiveActivity.this.roomInfo.fansName, new View.OnClickListener() {
                                       public void onClick(View v) {
                                          LiveActivity.this.buyFan();
                                       }
                                    }).show();
                                    break;
                                 case 1:
                                    Analytics.event("ok_sign_sucess_from_livehouse");
                                    LiveActivity.this.roomInfo.signState = 2;
                                    LiveActivity.this.signImage.setImageResource(R.drawable.btn_live_sign_s);
                                    // A gift reward is queued as if the current user had sent it
                                    // and played through the normal gift queue. A server action
                                    // runs only when there is no gift.
                                    if(signResult.giftId > 0L) {
                                       LiveMessage message = new LiveMessage();
                                       message.giftId = signResult.giftId;
                                       message.giftNum = signResult.giftNum;
                                       message.uid = UserSession.getUid();
                                       message.name = UserSession.getUser().name;
                                       message.head = UserSession.getUser().head;
                                       LiveActivity.this.giftQueue.add(message);
                                       LiveActivity.this.playNextGift();
                                    } else if(signResult.action != null) {
                                       signResult.action.handle(LiveActivity.this.activity, 1, null);
                                    }
                                 }
                              }

                              view1.setEnabled(true);
                           } catch (Exception e1) {
                              e1.printStackTrace();
                           }

                        }
                     });
                  }

               }
            });
         } else {
            // Any signState other than 1 opens the sign screen instead, with request code 1.
            this.startActivityForResult((new Intent(this, LiveSignActivity.class)).putExtra("uid", this.roomInfo.hostUid).putExtra("name", this.roomInfo.hostName).putExtra("head", this.roomInfo.hostHead).putExtra("fans_name", this.roomInfo.fansName).putExtra("is_dhfan", this.roomInfo.isDhFan), 1);
         }
      }

   }
}
