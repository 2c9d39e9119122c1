/*
 * Runs the shared purchase flow. checkIntent reads the target uid and the stats event, and refresh
 * loads plans off the UI thread through the subclass's loadPlans. bindData builds one radio button
 * per plan, with the first plan chosen and Alipay preselected. plan and payType hold the current
 * choice; the radio buttons and the two pay-method handlers update them. onClickPay passes that
 * choice to the subclass's pay. A result of 1 logs stats, lets setPaidResult set the result and
 * finishes the screen.
 */
package com.qk.qingka.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.AppLog;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.ToastUtils;
import unnamed.UpdateManager;

/**
 * 选一个方案、选支付方式（支付宝/微信）再付款的购买页（开通会员、铁杆粉丝）的共同部分。
 * extras: "uid" 开通给谁, "stats" 支付成功时记录的统计事件。支付成功后以 RESULT_OK 关闭。
 * 子类给出布局、标题、方案列表、方案的文字和付款参数。
 */
public abstract class PlanBuyActivity<T> extends MyActivity {
    /**
     * Shared PayManager, used by subclasses in loadPlans and pay.
     */
    protected PayManager payManager = PayManager.getInstance();

    /**
     * The layout, the title and the toast for a missing choice come from the subclass constructor.
     */
    private final int layoutId;
    private final String title;
    private final String noPlanTip;

    protected long uid;
    private String stats;

    private RadioGroup planGroup;
    /**
     * The plan tied to the checked button; null until bindData runs.
     */
    private T plan;

    // 1 = Alipay, 2 = WeChat
    private int payType;
    private View alipayCheck;
    private View wechatCheck;

    protected PlanBuyActivity(int layoutId, String title, String noPlanTip) {
        this.layoutId = layoutId;
        this.title = title;
        this.noPlanTip = noPlanTip;
    }

    /** "uid" 缺省时开通给谁 */
    protected abstract long getDefaultUid();

    /** 读方案列表（阻塞），失败为 null */
    protected abstract List<T> loadPlans();

    /** 单选按钮上的文字 */
    protected abstract String getPlanText(T item);

    /** 用 payType 为 chosen 付款 */
    protected abstract void pay(int payType, T chosen, PayCallback callback);

    /** 支付成功、关闭前设置的返回结果 */
    protected void setPaidResult(T chosen) {
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(layoutId);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // getDefaultUid supplies the target when "uid" is absent: VipBuyActivity falls back to the
        // logged-in user and DHFanBuyActivity to 0.
        uid = intent.getLongExtra("uid", getDefaultUid());
        stats = intent.getStringExtra("stats");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly(title);
        planGroup = (RadioGroup) findViewById(R.id.rg_plans);
        alipayCheck = findViewById(R.id.v_select_zfb);
        wechatCheck = findViewById(R.id.v_select_wx);
        // Special channels hide the pay-method row, and onClickPay then forces Alipay.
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
        return loadPlans();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<T> plans = (List<T>) data;
        closeLoading(null);
        // Cleared first so a second refresh does not duplicate the buttons.
        planGroup.removeAllViews();
        for (int i = 0; i < plans.size(); i++) {
            final T item = plans.get(i);
            RadioButton button = new RadioButton(this);
            button.setText(getPlanText(item));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own item, so the choice follows the tapped row.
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
        // Every bind resets the method to Alipay, to match the selected marker.
        payType = 1;
        alipayCheck.setSelected(true);
        wechatCheck.setSelected(false);
    }

    public void onClickZFB(View view) {
        // The guard skips view updates when Alipay is already chosen.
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
        // payType stays 0 until bindData runs, so a tap before the plans arrive shows noPlanTip.
        if (plan == null || payType <= 0) {
            ToastUtils.show(noPlanTip);
            return;
        }
        // Copied to a final local, so the callback reports the plan that was paid for even if the
        // selection changes meanwhile.
        final T chosen = plan;
        pay(payType, chosen, new PayCallback() {
            @Override
            public void onResult(int result) {
                // cancelLoading runs for any result; only 1 counts as paid.
                cancelLoading();
                if (result == 1) {
                    // runOnUiThread keeps logging, the result and finish on the UI thread
                    // whichever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stats != null) {
                                AppLog.logMessage(stats);
                            }
                            setPaidResult(chosen);
                            finish();
                        }
                    });
                }
            }
        });
    }
}
