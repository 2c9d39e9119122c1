/*
 * Shows the user's gold balance and a list of gold packages, and charges the chosen one.
 * loadInBackground fills chargeItems, and bindData inflates one row per item whose taps open a
 * payment menu. The chosen payment type and the item go to PayManager, with this activity as the
 * callback. On success, onResult refreshes the balance in a TimedExecutor task, retrying once
 * after three seconds if it has not grown yet, and posts label updates to the UI thread. The
 * special update channel skips the menu and pays with Alipay.
 */
package com.qk.qingka.module.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.UpdateManager;
import unnamed.PayCallback;
import unnamed.GoldItem;
import unnamed.ImageUtils;
import unnamed.SystemUtils;
import unnamed.WechatApi;
import unnamed.PayManager;
import unnamed.ServerApi;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class ChargeActivity extends MyActivity implements PayCallback {
    private PayManager payManager = PayManager.getInstance();

    private View bodyView;
    private TextView goldView;
    private LinearLayout itemContainer;
    /**
     * Filled by loadInBackground; row listeners keep only an index into it, which startPayment
     * resolves back to the item.
     */
    private List<GoldItem> chargeItems;
    /**
     * Built lazily on first use and then reused; its payment-option listeners are replaced on
     * every show.
     */
    private Dialog payMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_charge);
        WechatApi.ensureRegistered(this);
    }

    @Override
    protected Object loadInBackground() {
        chargeItems = payManager.getGoldItems();

        return chargeItems;
    }

    @Override
    protected void bindData(Object result) {
        goldView.setText(Integer.toString(UserSession.gold));

        // Rows are appended to itemContainer in list order; with an empty list nothing is added
        // and the body stays hidden.
        int count = chargeItems.size();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                GoldItem item = chargeItems.get(i);

                View itemView = View.inflate(activity, R.layout.item_charge, null);

                SimpleDraweeView iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
                ImageUtils.loadDraweeImage(iconView, item.icon);

                TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
                nameView.setText(item.name);

                TextView noteView = (TextView) itemView.findViewById(R.id.tv_note);
                noteView.setText(item.note);

                // Copied into a final local so each row's listeners capture their own index rather
                // than the loop variable.
                final int position = i;
                TextView buyView = (TextView) itemView.findViewById(R.id.btn_buy);
                buyView.setText(SystemUtils.formatFen(item.price, true, false));
                buyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayMenu(position);
                    }
                });

                // The whole row and its price button both open the same menu for this item.
                itemView.findViewById(R.id.v_charge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayMenu(position);
                    }
                });

                // The last row drops its divider line, so with three items only the first two show
                // one.
                if (i == count - 1) {
                    itemView.findViewById(R.id.v_line).setVisibility(View.GONE);
                }

                itemContainer.addView(itemView);
            }

            bodyView.setVisibility(View.VISIBLE);
        }
        else {
            bodyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        showTitle("我的钱袋", "交易记录");

        bodyView = findViewById(R.id.v_body);
        // Kept hidden until bindData finds at least one item.
        bodyView.setVisibility(View.GONE);

        goldView = (TextView) findViewById(R.id.tv_gold);
        itemContainer = (LinearLayout) findViewById(R.id.v_list);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    public void onClickTopRight(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity,
                                       ServerApi.buildDocUrl("wap/user/transaction_record.htm"),
                                       "交易记录");
    }

    private void showPayMenu(final int position) {
        // Only Alipay (1) is offered on this channel, so skip the menu
        if (UpdateManager.isSpecialChannel) {
            startPayment(position, 1);
            return;
        }
        // Only the cancel listener is set once here, because it does not depend on which item was
        // tapped.
        if (payMenuDialog == null) {
            payMenuDialog = new Dialog(this, R.style.DialogTheme);
            payMenuDialog.setCanceledOnTouchOutside(true);
            payMenuDialog.getWindow().setContentView(R.layout.dialog_pay_menu);
            payMenuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            payMenuDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payMenuDialog.cancel();
                }
            });
        }
        // These two listeners are reassigned on each call so the reused dialog pays for the row
        // just tapped, not the row that first created the dialog.
        payMenuDialog.findViewById(R.id.v_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMenuDialog.cancel();
                startPayment(position, 1);
            }
        });
        payMenuDialog.findViewById(R.id.v_wxzf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMenuDialog.cancel();
                startPayment(position, 2);
            }
        });
        payMenuDialog.show();
    }

    private void startPayment(int position, int payType) {
        GoldItem item = chargeItems.get(position);
        // The user id comes from UserSession, and the item's name is passed twice alongside its id
        // and price; the outcome comes back to onResult.
        payManager.pay(activity, payType, this, UserSession.getUserId(), 0, item.id, item.name, item.name, item.price);
    }

    @Override
    public void onResult(int result) {
        cancelLoading();

        // Only result 1 triggers a balance refresh; other results just dismiss the loading
        // indicator.
        if (result == 1) {
            showLoadingMessage("正在更新，请稍候...");

            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // The snapshot is taken before the fetch so the comparison below can tell
                    // whether the purchase has already reached UserSession.gold.
                    int oldGold = UserSession.gold;
                    if (ShowManager.getInstance().fetchGold()) {
                        if (UserSession.gold > oldGold) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goldView.setText(Integer.toString(UserSession.gold));
                                }
                            });
                        }
                        else {
                            // The balance may lag behind the payment; fetch once more after a delay
                            try {
                                Thread.sleep(3000L);
                            } catch (InterruptedException e) {
                                // An interruption only logs the trace; the second fetch still
                                // runs.
                                e.printStackTrace();
                            }

                            // The retry updates the label whenever the fetch succeeds, even if the
                            // balance still has not grown; if a fetch fails, the label is left
                            // unchanged.
                            if (ShowManager.getInstance().fetchGold()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        goldView.setText(Integer.toString(UserSession.gold));
                                    }
                                });
                            }
                        }
                    }

                    // Reached on every path, so the update message is dismissed whether or not a
                    // fetch succeeded.
                    cancelLoading();
                }
            });
        }
    }
}
