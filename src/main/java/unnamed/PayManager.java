/*
 * Runs in-app purchases and loads price lists from the server through one shared instance. pay
 * shows a progress alert, then inside a Runnable given to TimedExecutor calls requestOrder, which
 * asks the server for an order and stores the reply in this instance's public fields. payByAlipay
 * or payByWeixin then read those fields, so requestOrder must succeed before either one is called.
 * The load and get methods fetch goods, gold items, member plans, the black card and the sign
 * package, and each returns false or null on a rejected response or a JSON error.
 */
package unnamed;

import android.app.Activity;

import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager extends BaseCleaner {

    /**
     * Created lazily by getInstance; the method is synchronized so two threads calling it at once
     * cannot create two instances.
     */
    private static PayManager instance;

    /**
     * orderId and cbUrl are set by requestOrder for payment method 1 and read by payByAlipay.
     */
    public String orderId;
    public String cbUrl;

    /**
     * These six values come from the "weixin" object of the order reply for method 2 and are
     * passed unchanged to WechatPay.pay.
     */
    public String prepayId;
    public String timeStamp;
    public String nonceStr;
    public String pkg;
    public String paySign;
    public String partnerId;

    /**
     * Each load method clears and refills these lists rather than replacing them, so a caller that
     * holds the list sees the new contents.
     */
    public List<Product> goods;
    public List<MemberPlan> memberPlans;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * The price arrives as text already formatted by pay, and the order id and callback URL come
     * from the last successful requestOrder.
     */
    private void payByAlipay(Activity activity, PayCallback callback, String productName, String displayName, String price) {
        Alipay alipay = new Alipay();
        alipay.pay2(activity, callback, productName, displayName, price, orderId, cbUrl);
    }

    /**
     * Returns false without paying when checkInstalled fails; otherwise returns the result of
     * WechatPay.pay.
     */
    private boolean payByWeixin(Activity activity, PayCallback callback) {
        if (!WechatApi.checkInstalled(activity, true)) {
            return false;
        } else {
            return WechatPay.pay(activity, callback, partnerId, prepayId, pkg, nonceStr, timeStamp, paySign);
        }
    }

    /**
     * Asks the server for an order for the current user and copies the fields for the chosen
     * method into this instance. It returns true only for method 1 or 2 when every required key is
     * present. Any other method, a rejected response or a missing key falls through to the failure
     * toast and returns false.
     */
    private boolean requestOrder(int productCategory, long productId, long parameter, int paymentMethod) {
        String response = ServerApi.generateOrderId(UserSession.getUserId(), productCategory, productId, parameter, paymentMethod);
        if (ApiClient.checkResponse(response, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(response);
            try {
                if (paymentMethod == 1) { // alipay
                    orderId = dataObj.getString("order_id");
                    // cb_url is read with optString, so a reply without it still succeeds; the
                    // other keys use getters that throw and end in failure.
                    cbUrl = dataObj.optString("cb_url");
                    // The key from the reply goes into a static field of Alipay, not into this
                    // instance.
                    Alipay.rsaPrivateKey = dataObj.getString("private_key");
                    return true;
                } else if (paymentMethod == 2) { // weixin
                    JSONObject weixinObj = dataObj.getJSONObject("weixin");
                    timeStamp = weixinObj.getString("time_stamp");
                    nonceStr = weixinObj.getString("nonce_str");
                    pkg = weixinObj.getString("package");
                    paySign = weixinObj.getString("pay_sign");
                    prepayId = weixinObj.getString("prepay_id");
                    partnerId = weixinObj.getString("partner_id");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ToastUtils.show("创建订单失败");
        return false;
    }

    /**
     * priceFen is an amount in fen. It is formatted into text only for the Alipay path; the WeChat
     * path uses the server-signed values instead.
     */
    public void pay(final MyActivity activity, final int paymentMethod, final PayCallback callback, final long parameter, final int productCategory, final long productId, final String productName, final String displayName, final int priceFen) {
        ProfileViewHelper.showAlert(activity, (String) null, "正在创建订单，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (requestOrder(productCategory, productId, parameter, paymentMethod)) {
                    // Only methods 1 and 2 appear here, because requestOrder returns false for any
                    // other value.
                    switch (paymentMethod) {
                        case 1:
                            payByAlipay(activity, callback, productName, displayName, SystemUtils.formatFen(priceFen, false, false));
                            break;
                        case 2:
                            // On the WeChat path resetActivity runs before the app is launched,
                            // and on failure refreshActivity runs; the Alipay path calls neither.
                            ProfileViewHelper.resetActivity(activity);
                            payByWeixin(activity, callback);
                            break;
                    }
                } else {
                    ProfileViewHelper.refreshActivity(activity);
                }
            }
        });
    }

    /**
     * Rebuilds goods from the member price list. A JSONException part-way through leaves the
     * entries already added in goods and returns false.
     */
    public boolean loadGoods() {
        if (goods == null) {
            goods = new ArrayList<>();
        } else {
            goods.clear();
        }

        String response = ServerApi.syncMemberPriceList();
        if (ApiClient.checkResponse(response, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(response);
            try {
                JSONArray listArray = dataObj.getJSONArray("list");
                int jsonLength = listArray.length();
                for (int i = 0; i < jsonLength; i++) {
                    JSONObject jsonObj = listArray.getJSONObject(i);
                    Product product = new Product();
                    // Product.fromJson uses opt getters, so single entries never throw; only
                    // reading the array or one of its objects can fail.
                    product.fromJson(jsonObj);
                    goods.add(product);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a new ListDataResult on each call and returns it as the list. It stores the user's
     * gold balance in UserSession.gold before reading the items, and returns null on a rejected
     * response or a JSON error.
     */
    public List<GoldItem> getGoldItems() {
        String response = ServerApi.syncChargeList(UserSession.getUserId());
        ListDataResult<GoldItem> result = new ListDataResult<>();
        if (ApiClient.handleResponse(result, response, true)) {
            JSONObject dataObj = result.getData();
            try {
                // The balance is written first, so it stays updated even when a later item fails
                // and null is returned.
                UserSession.gold = dataObj.getInt("gold");
                JSONArray listArray = dataObj.getJSONArray("list");
                int jsonLength = listArray.length();
                for (int i = 0; i < jsonLength; i++) {
                    JSONObject jsonObj = listArray.getJSONObject(i);
                    GoldItem goldItem = new GoldItem();
                    goldItem.fromJson(jsonObj);
                    result.add(goldItem);
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the product only when handleResponse accepts the response and parseCurrentData
     * throws no JSONException; otherwise it returns null.
     */
    public BlackCardProduct getBlackCard(long uid) {
        String response = ServerApi.getBlackcardInfo(uid);
        BlackCardProduct blackCard = new BlackCardProduct();
        if (ApiClient.handleResponse(blackCard, response, true)) {
            try {
                blackCard.parseCurrentData();
                return blackCard;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the same steps as loadGoods, but an empty list counts as failure and returns false.
     * id, name and price are required keys, while day defaults to 0 when missing.
     */
    public boolean loadMemberPlans() {
        if (memberPlans == null) {
            memberPlans = new ArrayList<>();
        } else {
            memberPlans.clear();
        }

        String response = ServerApi.syncDieHardFanPriceList();
        if (ApiClient.checkResponse(response, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(response);
            try {
                JSONArray listArray = dataObj.getJSONArray("list");
                int jsonLength = listArray.length();
                if (jsonLength > 0) {
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject jsonObj = listArray.getJSONObject(i);
                        MemberPlan memberPlan = new MemberPlan();
                        memberPlan.id = jsonObj.getLong("id");
                        memberPlan.name = jsonObj.getString("name");
                        memberPlan.price = jsonObj.getInt("price");
                        memberPlan.day = jsonObj.optInt("day");
                        memberPlans.add(memberPlan);
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads a single package straight from the data object. sign_pr, id, name and price are all
     * required, and a missing one returns null.
     */
    public SignPackage getSignPackage() {
        String response = ServerApi.getLiveSignCardInfo();
        if (ApiClient.checkResponse(response, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(response);
            SignPackage signPackage = new SignPackage();
            try {
                signPackage.signPr = dataObj.getInt("sign_pr");
                signPackage.id = dataObj.getLong("id");
                signPackage.name = dataObj.getString("name");
                signPackage.price = dataObj.getInt("price");
                return signPackage;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
