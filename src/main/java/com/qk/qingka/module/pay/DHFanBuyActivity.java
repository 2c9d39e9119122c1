/*
 * Buys fan membership for one host through PlanBuyActivity. Plans come from
 * PayManager.loadMemberPlans, and each radio button shows the plan's name and price. pay hands the
 * chosen plan's id, name and price to PayManager.pay for uid. The host's name and head are read in
 * checkIntent so initViews can show them. setPaidResult returns uid together with the plan's day
 * count.
 */
package com.qk.qingka.module.pay;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;

import java.util.List;

import unnamed.ImageUtils;
import unnamed.MemberPlan;
import unnamed.PayCallback;
import unnamed.SystemUtils;

/**
 * 开通/续费某位主播的铁杆粉丝。extras: "uid" 主播（必需）, "name", "head", "stats" 支付成功时记录的统计事件。
 * 支付成功后以 RESULT_OK 带回 "uid" 和所购方案的 "day"。
 */
public class DHFanBuyActivity extends PlanBuyActivity<MemberPlan> {

    private String name;
    private String head;

    public DHFanBuyActivity() {
        super(R.layout.activity_dhfan_buy, "铁杆粉丝", "请选择开通方案");
    }

    @Override
    protected long getDefaultUid() {
        // A missing "uid" therefore reaches checkValidId as 0.
        return 0;
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        return super.checkIntent(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // head may be null here; the placeholder variant is used for the avatar.
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), head);
        ((TextView) findViewById(R.id.tv_name)).setText(name == null ? "" : name);
    }

    @Override
    protected List<MemberPlan> loadPlans() {
        // A failed load gives null, as the loadPlans contract asks.
        return payManager.loadMemberPlans() ? payManager.memberPlans : null;
    }

    @Override
    protected String getPlanText(MemberPlan item) {
        return item.name + "  " + SystemUtils.formatFen(item.price, true, false);
    }

    @Override
    protected void pay(int payType, MemberPlan chosen, PayCallback callback) {
        payManager.pay(activity, payType, callback, uid, 0, chosen.id, chosen.name, chosen.name, chosen.price);
    }

    @Override
    protected void setPaidResult(MemberPlan chosen) {
        setResult(RESULT_OK, new Intent().putExtra("uid", uid).putExtra("day", chosen.day));
    }
}
