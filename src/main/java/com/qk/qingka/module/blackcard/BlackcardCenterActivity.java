/*
 * Black card membership center for the user given by the uid extra, which defaults to the
 * logged-in user. The base class's loadAsync fetches VipDetail into blackcardInfo, and bindData
 * redraws the screen from that field. Gold claiming and the four privilege switches each update
 * the server on a TimedExecutor task, then patch blackcardInfo and the views through
 * runOnUiThread. Buying opens BlackcardBuyActivity with request code 1; a RESULT_OK return opens a
 * dialog that sets all four switches at once. Both the background tasks and the UI thread read and
 * replace blackcardInfo.
 */
package com.qk.qingka.module.blackcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.BlackcardBuyActivity;

import unnamed.BlackCardPromptDialog;
import unnamed.VipRepository;
import unnamed.CustomDialog;
import unnamed.DateUtils;
import unnamed.ScreenInfo;
import unnamed.ImageUtils;
import unnamed.PrivilegeItem;
import unnamed.ToastUtils;
import unnamed.TimedExecutor;
import unnamed.UserSession;
import unnamed.VipDetail;

public class BlackcardCenterActivity extends MyActivity {

    /**
     * Repository taken once at construction and used for every fetch and update on this screen.
     */
    private VipRepository manager;

    /**
     * Current detail for uid. It is null until the first load returns, so the click handlers
     * assume loading has already finished.
     */
    private VipDetail blackcardInfo;
    /**
     * Set from the intent in checkIntent, before initData starts the load.
     */
    private long uid;

    private TextView nameText;
    private TextView endTimeText;
    private TextView endStateText;
    private RelativeLayout privilegeList;

    private TextView goldIntroText;
    private TextView goldNumText;
    private TextView goldDayText;
    private TextView goldGetButton;
    private TextView goldEndTimeText;

    private View invisibleSwitch;
    private View chatSwitch;
    private View banSwitch;
    private View effectSwitch;

    private TextView buyButton;

    public BlackcardCenterActivity() {
        manager = VipRepository.getInstance();
    }

    private void cleanup() {
        // Prompts the user to buy a card. The button reads "renew" when state is 2 and "open"
        // otherwise, and either one leads to onClickBuy.
        BlackCardPromptDialog dialog = new BlackCardPromptDialog(activity, true, "成为黑卡会员即刻尊享特权和黑卡月俸", blackcardInfo.state == 2 ? "立即续卡" : "立即开通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBuy(null);
            }
        }, true);
        dialog.show();
    }

    private void showPrivilegeSwitchDialog() {
        int state = blackcardInfo.state;
        // With state 0, the dialog starts from fixed defaults instead of the stored switches:
        // invisible off, and chat, ban and effect on.
        boolean isThenNextMonth = state == 0;
        final Dialog switchDialog = new CustomDialog(activity, false, R.layout.dialog_blackcard_privilege_switch);
        // These locals shadow the screen's switch fields; the OK handler reads the dialog's
        // copies.
        final View invisibleSwitch = switchDialog.findViewById(R.id.v_switch_invisible);
        invisibleSwitch.setSelected(isThenNextMonth ? false : blackcardInfo.switchInvisible);
        invisibleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        final View chatSwitch = switchDialog.findViewById(R.id.v_switch_chat);
        chatSwitch.setSelected(isThenNextMonth ? true : blackcardInfo.switchChat);
        chatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        final View banSwitch = switchDialog.findViewById(R.id.v_switch_ban);
        banSwitch.setSelected(isThenNextMonth ? true : blackcardInfo.switchBan);
        banSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        final View effectSwitch = switchDialog.findViewById(R.id.v_switch_effect);
        effectSwitch.setSelected(isThenNextMonth ? true : blackcardInfo.switchEffect);
        effectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        switchDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog.cancel();
                showLoadingMessage("更新中...");
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends all four switches at once, each as 1 when selected and 2 when not.
                        final boolean update = VipRepository.getInstance().updateVipSettings(invisibleSwitch.isSelected() ? 1 : 2, chatSwitch.isSelected() ? 1 : 2, banSwitch.isSelected() ? 1 : 2, effectSwitch.isSelected() ? 1 : 2);
                        // Refetches even if the update failed, so the screen shows what the server
                        // holds.
                        final VipDetail blackcard = manager.getVipDetail(uid);
                        if (blackcard != null) {
                            blackcardInfo = blackcard;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindData(blackcard);
                                    // Only a successful update shows the saved toast. A failed
                                    // update still rebinds from the refetched detail, without a
                                    // message.
                                    if (update) {
                                        ToastUtils.show("已保存设置");
                                    }
                                }
                            });
                        }
                        // Closes the progress dialog whether or not the refetch returned data.
                        cancelLoading();
                    }
                });
            }
        });
        switchDialog.show();
    }

    /**
     * The data argument is not read; everything comes from blackcardInfo, which loadInBackground
     * or the switch dialog has already replaced.
     */
    @Override
    public void bindData(Object data) {
        // 过期时间
        nameText.setText(blackcardInfo.name);
        endTimeText.setText(blackcardInfo.endTms > 0 ? "到期时间: " + DateUtils.formatDateYmd(blackcardInfo.endTms) : "未开通");
        // The end-state label is shown only when state is 2.
        endStateText.setVisibility(blackcardInfo.state == 2 ? View.VISIBLE : View.GONE);
        // 特权列表
        if (privilegeList.getVisibility() != View.VISIBLE && blackcardInfo.privileges != null && blackcardInfo.privileges.size() > 0) {
            // The privilege grid is built only while the list is hidden, and it is made visible
            // once filled, so later rebinds do not add duplicate items.
            int privilegeWidth = ScreenInfo.screenWidth / 4;
            int privilegeHeight = ScreenInfo.dpToPx(64);
            int count = blackcardInfo.privileges.size();
            for (int i = 0; i < count; i++) {
                final PrivilegeItem privilege = blackcardInfo.privileges.get(i);
                View item = View.inflate(this, R.layout.item_blackcard_center_privilege, null);
                ImageUtils.loadDraweeImage((SimpleDraweeView) item.findViewById(R.id.iv_icon), privilege.iconUrl);
                ((TextView) item.findViewById(R.id.tv_name)).setText(privilege.name);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new CustomDialog(activity, true, R.layout.dialog_prompt_blackcard_privilege);
                        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        ((TextView) dialog.findViewById(R.id.tv_title)).setText(privilege.name);
                        ((TextView) dialog.findViewById(R.id.tv_des)).setText(privilege.description);
                        dialog.show();
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(privilegeWidth, privilegeHeight);
                // Four cells per row, each a quarter of the screen wide and 64 dp tall, with a 10
                // dp gap between rows. Example: item 5 lands in row 1, column 1, so topMargin is
                // 74 dp in pixels and leftMargin is screenWidth/4.
                params.topMargin = (i / 4) * (privilegeHeight + ScreenInfo.dpToPx(10));
                params.leftMargin = (i % 4) * privilegeWidth;
                privilegeList.addView(item, params);
            }
            privilegeList.setVisibility(View.VISIBLE);
        }
        // 黑卡月俸
        if (TextUtils.isEmpty(blackcardInfo.goldIntro) || blackcardInfo.state == 1) {
            goldIntroText.setVisibility(View.GONE);
        } else {
            goldIntroText.setText(blackcardInfo.goldIntro);
            goldIntroText.setVisibility(View.VISIBLE);
        }
        goldNumText.setText("月俸" + blackcardInfo.goldNum + "金币");
        goldDayText.setText("（" + DateUtils.getYear(blackcardInfo.goldTms) + "." + DateUtils.getMonth(blackcardInfo.goldTms) + "）");
        // goldState 1 or 2 marks the monthly gold as already claimed and disables the button; any
        // other value enables it.
        switch (blackcardInfo.goldState) {
            case 1:
            case 2:
                goldGetButton.setText("已领取");
                goldGetButton.setEnabled(false);
                break;
            default:
                goldGetButton.setText("立即领取");
                goldGetButton.setEnabled(true);
                break;
        }
        goldEndTimeText.setText(DateUtils.formatDateYmd(blackcardInfo.goldTms) + "前领取，逾期无效");
        // 特权设置
        invisibleSwitch.setSelected(blackcardInfo.switchInvisible);
        chatSwitch.setSelected(blackcardInfo.switchChat);
        banSwitch.setSelected(blackcardInfo.switchBan);
        effectSwitch.setSelected(blackcardInfo.switchEffect);
        // A custom buy prompt from the server replaces the default "open" label when present.
        buyButton.setText(TextUtils.isEmpty(blackcardInfo.buyPrompt) ? "立即开通" : blackcardInfo.buyPrompt);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Always returns true, so initView continues with setup.
        uid = intent.getLongExtra("uid", UserSession.getUserId());
        return true;
    }

    @Override
    public void initViews() {
        showTitleOnly("黑卡中心");
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.getPaint().setFakeBoldText(true);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        endStateText = (TextView) findViewById(R.id.tv_end_state);
        privilegeList = (RelativeLayout) findViewById(R.id.v_privilege_list);
        privilegeList.setVisibility(View.GONE);
        goldIntroText = (TextView) findViewById(R.id.tv_gold_intro);
        goldNumText = (TextView) findViewById(R.id.tv_gold_num);
        goldNumText.getPaint().setFakeBoldText(true);
        goldDayText = (TextView) findViewById(R.id.tv_gold_day);
        goldGetButton = (TextView) findViewById(R.id.tv_gold_get);
        goldEndTimeText = (TextView) findViewById(R.id.tv_gold_end_time);
        invisibleSwitch = findViewById(R.id.v_switch_invisible);
        chatSwitch = findViewById(R.id.v_switch_chat);
        banSwitch = findViewById(R.id.v_switch_ban);
        effectSwitch = findViewById(R.id.v_switch_effect);
        buyButton = (TextView) findViewById(R.id.tv_buy);
    }

    @Override
    public void initData() {
        // Passing null makes the base class look up the loading view in this activity's own
        // layout.
        refresh(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 1 is the one onClickBuy uses; only a successful purchase opens the switch
        // dialog.
        if (requestCode == 1) {
            showPrivilegeSwitchDialog();
        }
    }

    public void onClickBuy(View view) {
        Intent i = new Intent(activity, BlackcardBuyActivity.class);
        // Passes the card holder's id and name to the purchase screen; blackcardInfo must already
        // be loaded.
        i.putExtra("uid", uid);
        i.putExtra("name", blackcardInfo.name);
        startActivityForResult(i, 1);
    }

    public void onClickGet(View view) {
        // Only state 1 can claim the monthly gold; any other state shows the purchase prompt
        // instead.
        if (blackcardInfo.state != 1) {
            cleanup();
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // On success, only goldState and the button are updated locally; nothing is
                // refetched.
                if (manager.refreshGold()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            blackcardInfo.goldState = 1;
                            goldGetButton.setText("已领取");
                            goldGetButton.setEnabled(false);
                        }
                    });
                }
                // Unlike the switch toggles, this closes the progress dialog at once, without the
                // minimum display time.
                cancelLoading();
            }
        });
    }

    public void onClickSwitchBan(final View view) {
        // The ban, chat and effect switches are blocked only for state 0, while invisible needs
        // state 1.
        if (blackcardInfo.state == 0) {
            cleanup();
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The new value is derived from blackcardInfo rather than from the view, so the
                // model and the view move together.
                final boolean newState = !blackcardInfo.switchBan;
                // Sends 1 or 2 in the ban position and 0 in the other three.
                if (manager.updateVipSettings(0, 0, newState ? 1 : 2, 0)) {
                    blackcardInfo.switchBan = newState;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(newState);
                        }
                    });
                }
                // hideLoading keeps the progress dialog visible for at least 500 ms after it
                // appeared.
                hideLoading();
            }
        });
    }

    public void onClickSwitchChat(final View view) {
        if (blackcardInfo.state == 0) {
            cleanup();
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean newState = !blackcardInfo.switchChat;
                // Same toggle flow as ban, with the new value in the chat position.
                if (manager.updateVipSettings(0, newState ? 1 : 2, 0, 0)) {
                    blackcardInfo.switchChat = newState;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(newState);
                        }
                    });
                }
                hideLoading();
            }
        });
    }

    public void onClickSwitchEffect(final View view) {
        if (blackcardInfo.state == 0) {
            cleanup();
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean newState = !blackcardInfo.switchEffect;
                // Same toggle flow, with the new value in the effect position.
                if (manager.updateVipSettings(0, 0, 0, newState ? 1 : 2)) {
                    blackcardInfo.switchEffect = newState;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(newState);
                        }
                    });
                }
                hideLoading();
            }
        });
    }

    public void onClickSwitchInvisible(final View view) {
        // Invisibility can be toggled only in state 1; every other state shows the purchase
        // prompt.
        if (blackcardInfo.state != 1) {
            cleanup();
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean newState = !blackcardInfo.switchInvisible;
                // Same toggle flow, with the new value in the invisible position.
                if (manager.updateVipSettings(newState ? 1 : 2, 0, 0, 0)) {
                    blackcardInfo.switchInvisible = newState;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(newState);
                        }
                    });
                }
                hideLoading();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the base setup sequence, which reads uid before the first load starts.
        initView(R.layout.activity_blackcard_center);
    }

    @Override
    public Object loadInBackground() {
        // Also stores the result in the field that bindData and the click handlers read.
        blackcardInfo = manager.getVipDetail(uid);
        return blackcardInfo;
    }
}
