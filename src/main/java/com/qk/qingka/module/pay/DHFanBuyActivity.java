package com.qk.qingka.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppLog;
import unnamed.ImageUtils;
import unnamed.MemberPlan;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.SystemUtils;
import unnamed.ToastUtils;
import unnamed.UpdateManager;

/**
 * 开通/续费某位主播的铁杆粉丝。extras: "uid" 主播（必需）, "name", "head", "stats" 支付成功时记录的统计事件。
 * 支付成功后以 RESULT_OK 带回 "uid" 和所购方案的 "day"。
 */
public class DHFanBuyActivity extends MyActivity {
    private PayManager payManager = PayManager.getInstance();

    private long uid;
    private String name;
    private String head;
    private String stats;

    private RadioGroup planGroup;
    private MemberPlan plan;

    // 1 = Alipay, 2 = WeChat
    private int payType;
    private View alipayCheck;
    private View wechatCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_dhfan_buy);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        stats = intent.getStringExtra("stats");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("铁杆粉丝");
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), head);
        ((TextView) findViewById(R.id.tv_name)).setText(name == null ? "" : name);
        planGroup = (RadioGroup) findViewById(R.id.rg_plans);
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
        return payManager.loadMemberPlans() ? payManager.memberPlans : null;
    }

    @Override
    protected void bindData(Object data) {
        closeLoading(null);
        planGroup.removeAllViews();
        for (int i = 0; i < payManager.memberPlans.size(); i++) {
            final MemberPlan item = payManager.memberPlans.get(i);
            RadioButton button = new RadioButton(this);
            button.setText(item.name + "  " + SystemUtils.formatFen(item.price, true, false));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plan = item;
                }
            });
            planGroup.addView(button);
            // The first plan starts selected.
            if (i == 0) {
                button.setChecked(true);
                plan = item;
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
        if (plan == null || payType <= 0) {
            ToastUtils.show("请选择开通方案");
            return;
        }
        final MemberPlan chosen = plan;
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
                            setResult(RESULT_OK, new Intent().putExtra("uid", uid).putExtra("day", chosen.day));
                            finish();
                        }
                    });
                }
            }
        }, uid, 0, chosen.id, chosen.name, chosen.name, chosen.price);
    }
}
