/*
 * Buys membership through PlanBuyActivity. Plans are PayManager.goods after loadGoods succeeds,
 * and each button shows the product's name, price and note. pay sends the chosen product for uid.
 * uid defaults to the logged-in user, and the page shows it after "ID:".
 */
package com.qk.qingka.module.pay;

import android.widget.TextView;

import com.qk.qingka.R;

import java.util.List;

import unnamed.PayCallback;
import unnamed.Product;
import unnamed.SystemUtils;
import unnamed.UserSession;

/**
 * 购买会员。extras: "uid" 开通给谁（缺省是自己）, "stats" 支付成功时记录的统计事件。
 * 支付成功后以 RESULT_OK 关闭。
 */
public class VipBuyActivity extends PlanBuyActivity<Product> {

    public VipBuyActivity() {
        super(R.layout.activity_vip_buy, "开通会员", "请选择会员套餐");
    }

    @Override
    protected long getDefaultUid() {
        return UserSession.getUserId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_uid)).setText("ID: " + uid);
    }

    @Override
    protected List<Product> loadPlans() {
        // Null marks a failed loadGoods.
        return payManager.loadGoods() ? payManager.goods : null;
    }

    @Override
    protected String getPlanText(Product item) {
        return item.name + "  " + SystemUtils.formatFen(item.price, true, false) + "  " + item.note;
    }

    @Override
    protected void pay(int payType, Product chosen, PayCallback callback) {
        payManager.pay(activity, payType, callback, uid, 0, chosen.id, chosen.name, chosen.name, chosen.price);
    }
}
