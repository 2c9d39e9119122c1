/*
 * Buys a black card for the user whose id arrives in the launching intent. checkIntent validates
 * the id and name, loadInBackground fetches the card product into cardInfo, and bindData shows it
 * and selects Alipay by default. The pay button then passes the product to PayManager and closes
 * the screen with RESULT_OK when the callback reports success. On the special update channel the
 * payment-type selector is hidden and Alipay is used for every payment.
 */
package com.qk.qingka.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.UpdateManager;
import unnamed.BlackCardProduct;
import unnamed.PayCallback;
import unnamed.SystemUtils;
import unnamed.PayManager;
import unnamed.ServerApi;
import unnamed.ToastUtils;
import unnamed.WebLauncher;

public class BlackcardBuyActivity extends MyActivity {
    private PayManager payManager = PayManager.getInstance();

    private long uid;
    private String userName;
    /**
     * Set by loadInBackground and read by bindData and onClickPay for the price, duration text,
     * product id and name.
     */
    private BlackCardProduct cardInfo;

    private TextView priceView;
    private TextView nameView;
    private TextView uidView;
    private TextView timeView;

    // 1 = Alipay, 2 = WeChat
    private int payType;
    private View alipayCheck;
    private View wechatCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_blackcard_buy);
    }

    @Override
    protected void bindData(Object result) {
        priceView.setText(SystemUtils.formatFen(cardInfo.price, true, false));
        nameView.setText(userName);
        uidView.setText("ID: " + uid);
        timeView.setText(cardInfo.time);

        // payType stays 0 until this runs, and onClickPay ignores taps while it is 0; here Alipay
        // becomes the default and both check views are synced to it.
        payType = 1;
        alipayCheck.setSelected(true);
        wechatCheck.setSelected(false);
    }

    @Override
    protected Object loadInBackground() {
        cardInfo = payManager.getBlackCard(uid);

        return cardInfo;
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // A missing extra yields 0, which fails the check below just like a negative id, so the
        // screen shows a toast and closes instead of loading.
        uid = intent.getLongExtra("uid", 0L);
        if (uid <= 0L) {
            ToastUtils.show("情咖号错误");
            finish();

            return false;
        }

        userName = intent.getStringExtra("name");
        // An absent name becomes an empty string so userName is never null when bindData shows it.
        if (userName == null) {
            userName = "";
        }

        return super.checkIntent(intent);
    }

    @Override
    protected void initViews() {
        showTitleOnly("黑卡购买");

        priceView = (TextView) findViewById(R.id.tv_price);
        priceView.getPaint().setFakeBoldText(true);

        nameView = (TextView) findViewById(R.id.tv_name);
        uidView = (TextView) findViewById(R.id.tv_uid);
        timeView = (TextView) findViewById(R.id.tv_time);

        alipayCheck = findViewById(R.id.v_select_zfb);
        wechatCheck = findViewById(R.id.v_select_wx);

        // Hides the payment-type selector on the special channel; onClickPay forces Alipay there
        // to match.
        if (UpdateManager.isSpecialChannel) {
            findViewById(R.id.v_pay_type).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    public void onClickAgreement(View view) {
        WebLauncher.getInstance().openWebWithTitle(activity,
                                       ServerApi.buildDocUrl("wap/agreement/member.htm"),
                                       "会员协议");
    }

    public void onClickZFB(View view) {
        // The guard makes a repeated tap on the already selected option do nothing.
        if (payType != 1) {
            payType = 1;
            alipayCheck.setSelected(true);
            wechatCheck.setSelected(false);
        }
    }

    public void onClickWX(View view) {
        if (payType != 2) {
            payType = 2;
            wechatCheck.setSelected(true);
            alipayCheck.setSelected(false);
        }
    }

    public void onClickPay(View view) {
        // The selector is hidden on this channel, so Alipay is used regardless of the stored
        // choice.
        if (UpdateManager.isSpecialChannel) {
            payType = 1;
        }
        if (payType > 0) {
            payManager.pay(activity, payType, new PayCallback() {
                @Override
                public void onResult(int result) {
                    cancelLoading();
                    // Only a result of 1 closes the screen; any other value leaves it open once
                    // the loading indicator is dismissed. Finishing is posted to the UI thread
                    // because the callback may arrive on another thread.
                    if (result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
            }, uid, 0, cardInfo.productId, cardInfo.name, cardInfo.name, cardInfo.price);
        }
    }
}
