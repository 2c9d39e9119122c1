/*
 * Shows the user's earnings and routes to the withdrawal, account binding, bill record, points
 * shop and fan-purchase screens. initData sets the loading flag and calls refresh, and
 * loadInBackground stores the result of ShowManager.fetchPointsInfo in income. Every onResume
 * calls cleanup, which starts a BaseLoadTask for the same data unless the loading flag shows a
 * fetch still running. bindData picks a layout by income.anchorType: types 1 and 2 get the signed
 * layout with points, fan amounts and the masked payout account, and any other type gets the
 * unsigned totals. The click handlers read income, so they rely on a load having completed.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.exchange.PointsShopActivity;

import unnamed.Alipay;
import unnamed.AppLog;
import unnamed.ServerApi;
import unnamed.BaseLoadTask;
import unnamed.PromptDialog;
import unnamed.IncomeInfo;
import unnamed.ShowManager;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class IncomeActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private View infoView;
    private View unsignView;
    private TextView tvCur;
    private TextView tvNext;
    private TextView tvTotal;
    private TextView tvPoints;
    private TextView tvDhfan;

    private View signLayout;
    private TextView tvPreDhfan;
    private TextView tvCurDhfan;
    private TextView tvPrePoints;
    private TextView tvCurPoints;
    private TextView tvAccount;
    private View accountArrow;
    private View recordView;
    private View pointsView;

    private IncomeInfo income;
    /**
     * True while a fetch is running. It is set before each load starts and cleared when the load
     * returns, so cleanup does not start a second load alongside it.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_my_income);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cleanup();
    }

    @Override
    protected void initViews() {
        showTitle("我的收益", "常见问题");
        infoView = findViewById(R.id.v_info);
        infoView.setVisibility(View.GONE);
        unsignView = findViewById(R.id.v_unsign);
        unsignView.setVisibility(View.GONE);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvCur = (TextView) findViewById(R.id.tv_cur);
        tvPoints = (TextView) findViewById(R.id.tv_points);
        tvDhfan = (TextView) findViewById(R.id.tv_dhfan);

        signLayout = findViewById(R.id.v_sign);
        signLayout.setVisibility(View.GONE);
        tvCurPoints = (TextView) findViewById(R.id.tv_cur_points);
        tvPrePoints = (TextView) findViewById(R.id.tv_pre_points);
        tvPreDhfan = (TextView) findViewById(R.id.tv_pre_dhfan);
        tvCurDhfan = (TextView) findViewById(R.id.tv_cur_dhfan);
        tvAccount = (TextView) findViewById(R.id.tv_account);

        accountArrow = findViewById(R.id.v_account_arrow);
        recordView = findViewById(R.id.v_record);
        recordView.setVisibility(View.GONE);
        pointsView = findViewById(R.id.v_points);
        pointsView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Set before refresh so that a cleanup call during this first load does not start a
        // parallel fetch.
        loading = true;
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        income = dataManager.fetchPointsInfo();
        // Cleared even when fetchPointsInfo returns null, so the next onResume can try again.
        loading = false;
        return income;
    }

    @Override
    protected void bindData(Object data) {
        // Any anchorType other than 1 or 2, such as 0 or 3, falls to default and shows the
        // unsigned layout.
        switch (income.anchorType) {
            default:
                // Amounts are integer fen shown as yuan with two decimals. A remainder below 10
                // gets a leading zero, so 1205 shows as "12.05" and 1230 as "12.30".
                tvTotal.setText(income.total / 100 + "." + (income.total % 100 < 10 ? "0" + income.total % 100 : (income.total % 100)));
                tvCur.setText(income.current / 100 + "." + (income.current % 100 < 10 ? "0" + income.current % 100 : (income.current % 100)));
                tvNext.setText(income.next / 100 + "." + (income.next % 100 < 10 ? "0" + income.next % 100 : (income.next % 100)));
                tvPoints.setText(income.points / 100 + "." + (income.points % 100 < 10 ? "0" + income.points % 100 : (income.points % 100)));
                tvDhfan.setText(income.dhfan / 100 + "." + (income.dhfan % 100 < 10 ? "0" + income.dhfan % 100 : (income.dhfan % 100)));
                unsignView.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.GONE);
                break;

            case 1:
            case 2:
                // Points are shown as plain integers, unlike the money fields, which are divided
                // by 100.
                tvCurPoints.setText(Integer.toString(income.curPoints));
                tvPrePoints.setText(Integer.toString(income.prePoints));
                tvPreDhfan.setText((income.preDhfan / 100) + "." + (income.preDhfan % 100 < 10 ? "0" + income.preDhfan % 100 : (income.preDhfan % 100)));
                tvCurDhfan.setText((income.curDhfan / 100) + "." + (income.curDhfan % 100 < 10 ? "0" + income.curDhfan % 100 : (income.curDhfan % 100)));
                signLayout.setVisibility(View.VISIBLE);
                unsignView.setVisibility(View.GONE);
                // With a bound account, the masked account is shown and the arrow hidden. With
                // none, the arrow stays visible and onClickBind opens the binding screen.
                if (!TextUtils.isEmpty(income.account)) {
                    tvAccount.setText(Alipay.maskAccount(income.account));
                    accountArrow.setVisibility(View.GONE);
                } else {
                    accountArrow.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The bill record entry is hidden for types above 1, such as 2 and 3. The points entry is
        // shown only for type 0.
        recordView.setVisibility(income.anchorType > 1 ? View.GONE : View.VISIBLE);
        pointsView.setVisibility(income.anchorType == 0 ? View.VISIBLE : View.GONE);

        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized around the check-and-set of loading, so two quick resumes cannot both pass the
     * check and start two tasks.
     */
    private synchronized void cleanup() {
        if (!loading) {
            loading = true;
            // Both onEmpty and onDataLoaded reset loading, so a later resume can reload. Fields
            // are re-bound only when data arrives.
            new BaseLoadTask(this, false) {
                @Override
                protected Object loadInBackground() {
                    return dataManager.fetchPointsInfo();
                }

                @Override
                protected void onEmpty(View emptyView) {
                    loading = false;
                }

                @Override
                protected void onDataLoaded(View innerView, Object data) {
                    loading = false;
                    income = (IncomeInfo) data;
                    bindData(data);
                }
            };
        }
    }

    @Override
    public void onClickTopRight(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/income_guide.htm"), "常见问题");
    }

    public void onClickApply(View v) {
        if (!checkRealNameAuth()) {
            return;
        }
        AppLog.logMessage("click_me_earnings_apply");
        // Passes income.current, the withdrawable amount in fen, as "total", along with the
        // account and name that IncomeApplyActivity reads in checkIntent.
        startActivity(new Intent(this, IncomeApplyActivity.class)
                .putExtra("account", income.account)
                .putExtra("name", income.name)
                .putExtra("total", income.current));
    }

    public void onClickJoinGuild(View v) {
        // anchorType 0 opens the guild page, types 1 to 3 show why joining is refused, and any
        // other value does nothing.
        switch (income.anchorType) {
            case 0: {
                WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildLiveUrl("app/guild/index.html"), "加入公会");
                return;
            }
            case 1: {
                new PromptDialog(activity, true, null, "您已是官方签约主播，无法申请加入公会", "知道了").show();
                return;
            }
            case 2: {
                new PromptDialog(activity, true, null, "您已是公会主播，无法申请加入公会", "知道了").show();
                return;
            }
            case 3: {
                new PromptDialog(activity, true, null, "您还不是主播，无法申请加入公会", "知道了").show();
                return;
            }
        }
    }

    public void onClickRecord(View v) {
        AppLog.logMessage("click_me_earnings_billrecord");
        openActivity(IncomeRecordActivity.class);
    }

    public void onClickPoints(View v) {
        AppLog.logMessage("click_me_earnings_exchange");
        openActivity(PointsShopActivity.class);
    }

    public void onClickBuy(View v) {
        AppLog.logMessage("click_me_earnings_bigfansrecord");
        // fansState 0 and 1 open guide pages, 2 opens the purchase records, and any other value
        // does nothing.
        switch (income.fansState) {
            case 0: {
                WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/fans_open_guide.htm"), "铁粉记录");
                return;
            }
            case 1: {
                WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/fans_add_guide.htm"), "铁粉记录");
                return;
            }
            case 2: {
                openActivity(IncomeBuyActivity.class);
                return;
            }
        }
    }

    public void onClickBind(View v) {
        if (!checkRealNameAuth()) {
            return;
        }
        // When an account is already bound, the tap does nothing beyond the real-name check.
        if (TextUtils.isEmpty(income.account)) {
            openActivity(IncomeBindZFBActivity.class);
        }
    }

    private boolean checkRealNameAuth() {
        // Only an authState of 1 counts as real-name verified. Any other value shows the prompt
        // and blocks the action.
        if (UserSession.authState == 1) {
            return true;
        }
        new PromptDialog(this, true, null, "您还没有实名认证，无法提现",
                "取消", "去认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(AuthActivity.class);
            }
        }, true).show();
        return false;
    }
}
