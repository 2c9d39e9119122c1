package com.qk.qingka.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppLog;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.Product;
import unnamed.SystemUtils;
import unnamed.ToastUtils;
import unnamed.UpdateManager;
import unnamed.UserSession;

/**
 * 购买会员。extras: "uid" 开通给谁（缺省是自己）, "stats" 支付成功时记录的统计事件。
 * 支付成功后以 RESULT_OK 关闭。
 */
public class VipBuyActivity extends MyActivity {
    private PayManager payManager = PayManager.getInstance();

    private long uid;
    private String stats;

    private RadioGroup goodsGroup;
    private Product product;

    // 1 = Alipay, 2 = WeChat
    private int payType;
    private View alipayCheck;
    private View wechatCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_vip_buy);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", UserSession.getUserId());
        stats = intent.getStringExtra("stats");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("开通会员");
        ((TextView) findViewById(R.id.tv_uid)).setText("ID: " + uid);
        goodsGroup = (RadioGroup) findViewById(R.id.rg_goods);
        alipayCheck = findViewById(R.id.v_select_zfb);
        wechatCheck = findViewById(R.id.v_select_wx);
        if (UpdateManager.isSpecialChannel) {
            findViewById(R.id.v_pay_type).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return payManager.loadGoods() ? payManager.goods : null;
    }

    @Override
    protected void bindData(Object data) {
        closeLoading(null);
        goodsGroup.removeAllViews();
        for (int i = 0; i < payManager.goods.size(); i++) {
            final Product item = payManager.goods.get(i);
            RadioButton button = new RadioButton(this);
            button.setText(item.name + "  " + SystemUtils.formatFen(item.price, true, false) + "  " + item.note);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    product = item;
                }
            });
            goodsGroup.addView(button);
            // The first product starts selected.
            if (i == 0) {
                button.setChecked(true);
                product = item;
            }
        }
        payType = 1;
        alipayCheck.setSelected(true);
        wechatCheck.setSelected(false);
    }

    public void onClickZFB(View view) {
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
        if (UpdateManager.isSpecialChannel) {
            payType = 1;
        }
        if (product == null || payType <= 0) {
            ToastUtils.show("请选择会员套餐");
            return;
        }
        final Product chosen = product;
        payManager.pay(activity, payType, new PayCallback() {
            @Override
            public void onResult(int result) {
                cancelLoading();
                if (result == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stats != null) {
                                AppLog.logMessage(stats);
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }, uid, 0, chosen.id, chosen.name, chosen.name, chosen.price);
    }
}
