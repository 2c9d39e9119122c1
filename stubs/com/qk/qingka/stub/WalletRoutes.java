/*
 * Stand-in for the app's backend, wallet part (see ApiServer): gold, VIP, fan club and black card
 * purchases (PayManager: pay/charge_list, member_price_list, fans_price_list, blackcard_info, sign_card;
 * the order itself is ProgramRoutes' pay/order), the paid-order notice Alipay's server sends (pay/notify,
 * see notifyPaid), the black card center (VipRepository: blackcard/*), the fan club (ShowManager: fans/*),
 * income, withdrawal and the points shop (income/*, points/*), real-name auth (pay/request_url,
 * user/auth_complete), the call price (user/call_cost), the Me tab's lists (user/collect_list,
 * course/buy_list, user/follow_anchor_list, user/visitors, gift/*), invite codes (user/invite_code,
 * my_code, set_code), share income (income/share_*), entrance effects (user/live_effect_info,
 * user/live_effect) and a user's membership (user/member).
 * Tables and configuration: see "_comment_wallet" in the data file. Nothing here marks an order paid:
 * only pay/notify does, and only Alipay's server (the PayTask stand-in, when a test said paid) sends it.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletRoutes {

    /** Rows per page of the paged lists (visitors, records, collects, anchors, gifts) */
    static final int PAGE = 10;
    static final long DAY = 24L * 3600 * 1000;

    public static void register() {
        // ---- 购买 pay
        ApiServer.route("pay/charge_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // PayManager.getGoldItems / ShowManager.fetchGold: 余额和充值档位
                return new JSONObject().put("gold", req.state.user(req.uid).optInt("gold"))
                        .put("list", items(HomeRoutes.sorted(req.state.table("charge_items"), "order", false)));
            }
        });
        ApiServer.route("pay/member_price_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("list", items(HomeRoutes.sorted(req.state.table("member_plans"), "order", false)));
            }
        });
        ApiServer.route("pay/fans_price_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("list", items(req.state.table("fans_plans")));
            }
        });
        ApiServer.route("pay/blackcard_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // BlackCardProduct: 给 tuid 开通/续费黑卡的产品
                existing(req.state, req.params.optLong("tuid"));
                JSONObject product = req.state.table("blackcard_products").get(0);
                return new JSONObject().put("id", product.getLong("id")).put("price", product.optInt("price"))
                        .put("time", product.optString("time"));
            }
        });
        ApiServer.route("pay/sign_card", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject(req.state.config().getJSONObject("sign_card").toString());
            }
        });
        ApiServer.route("user/member", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("member", member(existing(req.state, req.params.optLong("tuid"))));
            }
        });

        // ---- 黑卡 blackcard
        ApiServer.route("blackcard/info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // VipRepository.getVipDetail: tuid 的黑卡状态、特权、月俸和特权开关
                StubState s = req.state;
                JSONObject u = existing(s, req.params.optLong("tuid"));
                JSONObject card = s.config().getJSONObject("blackcard");
                JSONObject sw = switches(u);
                JSONArray privileges = new JSONArray();
                for (JSONObject p : s.table("blackcard_privileges")) {
                    privileges.put(p);
                }
                return new JSONObject().put("name", u.optString("name")).put("head", u.optString("head"))
                        .put("state", blackcardState(u)).put("end_tms", u.optLong("blackcard_end_tms"))
                        .put("privilege_list", privileges).put("gold_intro", card.optString("gold_intro"))
                        .put("gold_num", card.optInt("gold_num")).put("gold_state", u.optInt("blackcard_gold_state"))
                        .put("gold_tms", monthEnd()).put("switch_invisible", sw.optBoolean("invisible"))
                        .put("switch_chat", sw.optBoolean("chat")).put("switch_ban", sw.optBoolean("ban"))
                        .put("switch_effect", sw.optBoolean("effect")).put("buy_prompt", card.optString("buy_prompt"));
            }
        });
        ApiServer.route("blackcard/switch", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 四个开关：0 不变，1 开，2 关；从没开通过黑卡的不能设
                JSONObject u = req.state.user(req.uid);
                if (blackcardState(u) == 0) {
                    throw new ApiServer.ApiError(-200, "请先开通黑卡");
                }
                JSONObject sw = switches(u);
                for (String key : new String[] { "invisible", "chat", "ban", "effect" }) {
                    int value = req.params.optInt(key);
                    if (value == 1 || value == 2) {
                        sw.put(key, value == 1);
                    }
                }
                u.put("blackcard_switches", sw);
                return null;
            }
        });
        ApiServer.route("blackcard/gold", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 黑卡月俸：有效的黑卡每月领一次
                JSONObject u = req.state.user(req.uid);
                if (blackcardState(u) != 1) {
                    throw new ApiServer.ApiError(-200, "黑卡会员才可以领取月俸");
                }
                if (u.optInt("blackcard_gold_state") == 1) {
                    throw new ApiServer.ApiError(-200, "本月月俸已领取");
                }
                int gold = u.optInt("gold") + req.state.config().getJSONObject("blackcard").optInt("gold_num");
                u.put("gold", gold).put("blackcard_gold_state", 1);
                return new JSONObject().put("gold", gold);
            }
        });

        // ---- 铁杆粉丝 fans（id 是主播自己）
        ApiServer.route("fans/open", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONObject u = existing(s, req.params.optLong("id"));
                if (MeTabRoutes.radioId(s, u.getLong("uid")) <= 0 && u.optInt("live_apply_state") != 2) {
                    throw new ApiServer.ApiError(-200, "开通电台或者开通直播才可以开通铁杆粉丝");
                }
                if (u.optString("fans_name").length() == 0) {
                    u.put("fans_name", u.optString("name") + "的铁粉");
                }
                u.put("open_dhfan", true);
                return new JSONObject().put("name", u.optString("fans_name"));
            }
        });
        ApiServer.route("fans/my", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 我的勋章（我是谁的铁粉，剩余天数）和我的铁粉
                StubState s = req.state;
                long id = req.params.optLong("id");
                JSONObject u = existing(s, id);
                JSONArray medals = new JSONArray();
                for (JSONObject f : s.findAll("dhfans", "uid", id)) {
                    JSONObject anchor = s.user(f.optLong("tuid"));
                    medals.put(new JSONObject().put("uid", f.optLong("tuid")).put("name", anchor.optString("name"))
                            .put("head", anchor.optString("head")).put("medal", anchor.optString("fans_name"))
                            .put("day", f.optInt("day")));
                }
                JSONArray fans = new JSONArray();
                for (JSONObject f : HomeRoutes.sorted(s.findAll("dhfans", "tuid", id), "tms", true)) {
                    fans.put(contact(s.user(f.optLong("uid")), f.optLong("tms")));
                }
                return new JSONObject().put("open", u.optBoolean("open_dhfan")).put("name", u.optString("fans_name"))
                        .put("medal_list", medals).put("dhfan_list", fans);
            }
        });
        ApiServer.route("fans/name", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject u = existing(req.state, req.params.optLong("id"));
                if (!u.optBoolean("open_dhfan")) {
                    throw new ApiServer.ApiError(-200, "还没有开通铁杆粉丝");
                }
                u.put("fans_name", req.params.optString("name"));
                return null;
            }
        });
        ApiServer.route("fans/pay_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 主播的铁粉购买记录，新的在前，tms 为 0 是第一页
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject p : page(s.findAll("fans_payments", "tuid", req.uid), req.params.optLong("tms"))) {
                    list.put(new JSONObject().put("pname", p.optString("pname")).put("uid", p.optLong("uid"))
                            .put("uname", HomeRoutes.userName(s, p.optLong("uid"))).put("pprice", p.optInt("pprice"))
                            .put("tms", p.optLong("tms")));
                }
                return new JSONObject().put("list", list);
            }
        });

        // ---- 收益 income、积分 points
        ApiServer.route("income/info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONObject in = income(s, req.uid);
                JSONObject out = new JSONObject(in.toString());
                out.remove("uid");
                out.put("auth_state", s.user(req.uid).optInt("auth_state")).put("type", in.optInt("type"));
                if (in.optString("zfb_act").length() > 0) {
                    out.put("zfb_info", new JSONObject().put("act", in.optString("zfb_act")).put("name", in.optString("zfb_name")));
                }
                return out;
            }
        });
        ApiServer.route("income/withdraw", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // IncomeApplyActivity: amount 单位为分，须绑定支付宝且不超过可提现余额
                StubState s = req.state;
                JSONObject in = income(s, req.uid);
                int amount = req.params.optInt("amount");
                if (in.optString("zfb_act").length() == 0) {
                    throw new ApiServer.ApiError(-200, "请先绑定支付宝");
                }
                if (amount <= 0 || amount > in.optInt("balance")) {
                    throw new ApiServer.ApiError(-200, "金额已超出可提现余额");
                }
                in.put("balance", in.optInt("balance") - amount);
                long id = s.nextId("withdrawals", "id");
                s.table("withdrawals").add(new JSONObject().put("id", id).put("uid", req.uid).put("amount", amount)
                        .put("state", "审核中").put("order_number", "W" + (1000 + id))
                        .put("account", req.params.optString("bank")).put("tms", System.currentTimeMillis()));
                return null;
            }
        });
        ApiServer.route("income/withdraw_records", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                List<JSONObject> all = req.state.findAll("withdrawals", "uid", req.uid);
                JSONArray list = new JSONArray();
                for (JSONObject w : page(all, req.params.optLong("tms"))) {
                    list.put(new JSONObject().put("title", "提现").put("desc", w.optString("state"))
                            .put("num", -w.optInt("amount")).put("tms", w.optLong("tms"))
                            .put("order_number", w.optString("order_number")).put("bill", true));
                }
                return new JSONObject().put("total_num", all.size()).put("list", list);
            }
        });
        ApiServer.route("income/bind_account", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ShowManager.bindAccount(账号, 姓名) 以 url、gold 两个参数送来
                String account = req.params.optString("url").trim();
                String name = req.params.optString("gold").trim();
                if (account.length() == 0 || name.length() == 0) {
                    throw new ApiServer.ApiError(-200, "请填写支付宝账号和姓名");
                }
                income(req.state, req.uid).put("zfb_act", account).put("zfb_name", name);
                return null;
            }
        });
        ApiServer.route("points/products", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("points", income(req.state, req.uid).optInt("exchange_points"))
                        .put("list", items(HomeRoutes.sorted(req.state.table("points_products"), "order", false)));
            }
        });
        ApiServer.route("points/exchange", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 用积分兑换商品：扣积分，加上商品的金币
                StubState s = req.state;
                JSONObject product = s.find("points_products", "id", req.params.optLong("product_id"));
                if (product == null || product.optBoolean("delete")) {
                    throw new ApiServer.ApiError(-200, "商品已下架");
                }
                JSONObject in = income(s, req.uid);
                int points = in.optInt("exchange_points");
                if (points < product.optInt("price")) {
                    throw new ApiServer.ApiError(-200, "积分不足");
                }
                points -= product.optInt("price");
                in.put("exchange_points", points);
                JSONObject u = s.user(req.uid);
                u.put("gold", u.optInt("gold") + product.optInt("gold"));
                return new JSONObject().put("points", points);
            }
        });

        // ---- 分享收益 share income
        ApiServer.route("income/share_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONObject share = shareIncome(s, req.uid);
                JSONArray list = new JSONArray();
                for (JSONObject r : HomeRoutes.sorted(s.findAll("share_records", "uid", req.uid), "tms", true)) {
                    list.put(new JSONObject().put("icon", r.optString("icon")).put("num", r.optInt("num"))
                            .put("title", r.optString("title")).put("des", r.optString("des")).put("tms", r.optLong("tms")));
                }
                JSONObject out = new JSONObject().put("total", share.optInt("total")).put("cur", share.optInt("cur"))
                        .put("red_packet_num", untaken(s, req.uid)).put("rate", share.optDouble("rate", 0)).put("list", list);
                JSONObject in = s.find("incomes", "uid", req.uid);
                if (in != null && in.optString("zfb_act").length() > 0) {
                    out.put("zfb_info", new JSONObject().put("act", in.optString("zfb_act")).put("name", in.optString("zfb_name")));
                }
                return out;
            }
        });
        ApiServer.route("income/share_redpacket_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 分享得到的红包，新的在前；id > 0 时只取那门课程的
                StubState s = req.state;
                long courseId = req.params.optLong("id");
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(s.findAll("share_red_packets", "uid", req.uid), "tms", true)) {
                    if (courseId > 0 && p.optLong("course_id") != courseId) {
                        continue;
                    }
                    JSONObject item = new JSONObject().put("id", p.getLong("id")).put("type", p.optInt("type"))
                            .put("num", p.optInt("num")).put("title", p.optString("title")).put("tms", p.optLong("tms"));
                    JSONObject course = s.find("courses", "id", p.optLong("course_id"));
                    if (course != null) {
                        item.put("course", HomeRoutes.courseItem(s, course, req.uid).getJSONObject("course"));
                    }
                    list.put(item);
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("income/share_redpacket_num", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("num", untaken(req.state, req.uid));
            }
        });
        ApiServer.route("income/share_exchange", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 领取红包（ShowManager.updateState(type, state)：type 是红包 id，state 1 领取），金额计入分享收益
                StubState s = req.state;
                JSONObject packet = s.find("share_red_packets", "id", req.params.optLong("type"));
                if (packet == null || packet.optLong("uid") != req.uid || req.params.optInt("state") != 1) {
                    throw new ApiServer.ApiError(-200, "红包不存在");
                }
                if (packet.optInt("type") != 0) {
                    throw new ApiServer.ApiError(-200, "红包已领取");
                }
                packet.put("type", 1);
                JSONObject share = shareIncome(s, req.uid);
                share.put("total", share.optInt("total") + packet.optInt("num")).put("cur", share.optInt("cur") + packet.optInt("num"));
                s.table("share_records").add(new JSONObject().put("uid", req.uid).put("icon", "").put("num", packet.optInt("num"))
                        .put("title", "领取红包").put("des", packet.optString("title")).put("tms", System.currentTimeMillis()));
                return null;
            }
        });

        // ---- 实名认证 auth
        ApiServer.route("pay/request_url", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ShowManager.requestUrl(姓名, 身份证号, 手机号) 以 price_id、level、password 送来；已认证答 -1003，
                // 否则记下申请，给出支付宝认证页的地址（这台机器上没有支付宝，认证不会完成）
                StubState s = req.state;
                if (s.user(req.uid).optInt("auth_state") == 1) {
                    throw new ApiServer.ApiError(-1003, "已完成实名认证");
                }
                long id = s.nextId("certifications", "id");
                s.table("certifications").add(new JSONObject().put("id", id).put("uid", req.uid)
                        .put("name", req.params.optString("price_id")).put("id_number", req.params.optString("level"))
                        .put("phone", req.params.optString("password")).put("tms", System.currentTimeMillis()));
                return new JSONObject().put("url", ApiServer.getBaseUrl() + "doc/wap/auth/certify.htm?id=" + id);
            }
        });
        ApiServer.route("user/auth_complete", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("success", req.state.user(req.uid).optInt("auth_state") == 1 ? 1 : 0);
            }
        });

        // ---- 通话价格 call cost
        ApiServer.route("user/call_cost", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ShowManager.setCallCost(价格, 接听状态, 开始, 结束, 说明) 以 display、data、question_id、title、
                // content 送来；写进 users.hotline，user/detail 读回
                JSONObject u = req.state.user(req.uid);
                int cost = req.params.optInt("display");
                int state = req.params.optInt("data");
                if (cost < 0 || state < 0 || state > 2) {
                    throw new ApiServer.ApiError(-200, "参数错误");
                }
                JSONObject hotline = u.optJSONObject("hotline");
                if (hotline == null) {
                    hotline = new JSONObject();
                    u.put("hotline", hotline);
                }
                hotline.put("cost", cost).put("answer_state", state).put("answer_start", req.params.optString("question_id"))
                        .put("answer_end", req.params.optString("title")).put("intro", req.params.optString("content"));
                return null;
            }
        });

        // ---- 我的列表 lists
        ApiServer.route("user/collect_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 收藏（collects，见 ProgramRoutes）：type 0 节目，1 课程；新收藏的在前
                StubState s = req.state;
                int type = req.params.optInt("type");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject c : s.findAll("collects", "uid", req.uid)) {
                    if (c.optInt("type") == type) {
                        mine.add(c);
                    }
                }
                JSONArray list = new JSONArray();
                for (JSONObject c : page(mine, req.params.optLong("tms"))) {
                    if (type == 0) {
                        JSONObject p = s.find("programs", "id", c.optLong("id"));
                        if (p != null) {
                            list.put(HomeRoutes.programItem(s, p).put("tms", c.optLong("tms")));
                        }
                    } else {
                        JSONObject course = s.find("courses", "id", c.optLong("id"));
                        if (course != null) {
                            list.put(HomeRoutes.courseItem(s, course, req.uid));
                        }
                    }
                }
                return new JSONObject().put(type == 0 ? "program_list" : "course_list", list);
            }
        });
        ApiServer.route("course/buy_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject c : HomeRoutes.sorted(s.table("courses"), "tms", true)) {
                    if (HomeRoutes.contains(c.optJSONArray("buyers"), req.uid)) {
                        list.put(HomeRoutes.courseItem(s, c, req.uid));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("user/follow_anchor_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 关注的主播的电台和最新一期节目，按更新时间新的在前；tms 为上一页最后一个的更新时间
                StubState s = req.state;
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject f : s.findAll("follows", "uid", req.uid)) {
                    JSONObject radio = s.find("radios", "uid", f.optLong("tuid"));
                    if (radio == null) {
                        continue;
                    }
                    List<JSONObject> programs = HomeRoutes.sorted(s.findAll("programs", "radio_id", radio.getLong("id")), "tms", true);
                    long uid = f.optLong("tuid");
                    rows.add(new JSONObject().put("id", radio.getLong("id")).put("uid", uid)
                            .put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                            .put("program_name", programs.isEmpty() ? "" : programs.get(0).optString("name"))
                            .put("tms", programs.isEmpty() ? radio.optLong("tms") : programs.get(0).optLong("tms")));
                }
                JSONArray list = new JSONArray();
                for (JSONObject r : page(rows, req.params.optLong("tms"))) {
                    list.put(r);
                }
                return new JSONObject().put("anchor_list", list);
            }
        });
        ApiServer.route("user/visitors", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject v : page(s.findAll("visitors", "tuid", req.uid), req.params.optLong("tms"))) {
                    JSONObject u = s.user(v.optLong("uid"));
                    list.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                            .put("head", u.optString("head")).put("gender", u.optInt("gender"))
                            .put("birthday", u.optString("birthday")).put("city", u.optString("city"))
                            .put("member", member(u)).put("tms", v.optLong("tms")));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("gift/list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // GiftManager.getGiftList: 我的金币、对方的人气和礼物
                StubState s = req.state;
                JSONObject to = existing(s, req.params.optLong("tuid"));
                JSONArray list = new JSONArray();
                for (JSONObject g : HomeRoutes.sorted(s.table("gifts"), "order", false)) {
                    list.put(g);
                }
                return new JSONObject().put("gold", s.user(req.uid).optInt("gold"))
                        .put("popularity", to.optInt("popularity")).put("list", list);
            }
        });
        ApiServer.route("gift/give", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 送礼物：扣金币，记进 gift_records（对方的礼物列表、我的页的礼物数都读它）
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                existing(s, tuid);
                JSONObject gift = s.find("gifts", "id", req.params.optInt("gift_id"));
                int num = req.params.optInt("num");
                if (gift == null || num <= 0) {
                    throw new ApiServer.ApiError(-200, "礼物不存在");
                }
                JSONObject me = s.user(req.uid);
                int cost = gift.optInt("price") * num;
                if (cost > me.optInt("gold")) {
                    throw new ApiServer.ApiError(-1002, "金币不足，请充值");
                }
                me.put("gold", me.optInt("gold") - cost);
                s.table("gift_records").add(new JSONObject().put("uid", req.uid).put("tuid", tuid)
                        .put("gift_id", gift.getInt("id")).put("num", num).put("text", req.params.optString("text"))
                        .put("tms", System.currentTimeMillis()));
                return new JSONObject().put("gold", me.optInt("gold"));
            }
        });
        ApiServer.route("gift/received", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // tuid 收到的礼物，按礼物合计
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject g : HomeRoutes.sorted(s.table("gifts"), "order", false)) {
                    int count = 0;
                    for (JSONObject r : s.findAll("gift_records", "tuid", req.params.optLong("tuid"))) {
                        if (r.optInt("gift_id") == g.optInt("id")) {
                            count += r.optInt("num", 1);
                        }
                    }
                    if (count > 0) {
                        list.put(new JSONObject().put("id", g.getLong("id")).put("name", g.optString("name"))
                                .put("icon", g.optString("icon")).put("count", count));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("gift/my_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 我收到的礼物，一次一条，新的在前
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject r : page(s.findAll("gift_records", "tuid", req.uid), req.params.optLong("tms"))) {
                    JSONObject from = s.user(r.optLong("uid"));
                    JSONObject gift = s.find("gifts", "id", r.optInt("gift_id"));
                    int num = r.optInt("num", 1);
                    list.put(new JSONObject().put("tms", r.optLong("tms"))
                            .put("profile", new JSONObject().put("uid", from.getLong("uid")).put("name", from.optString("name"))
                                    .put("gender", from.optInt("gender")).put("head", from.optString("head")))
                            .put("gift", new JSONObject().put("name", gift.optString("name")).put("icon", gift.optString("icon"))
                                    .put("num", num).put("points", gift.optInt("points") * num)
                                    .put("content", r.optString("text"))));
                }
                return new JSONObject().put("list", list);
            }
        });

        // ---- 邀请码 codes
        ApiServer.route("user/invite_code", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 填别人的邀请码：双方各得 invite.gold 金币；每人只能填一次
                StubState s = req.state;
                JSONObject owner = s.find("invite_codes", "code", req.params.optString("code").trim());
                if (owner == null) {
                    throw new ApiServer.ApiError(-200, "邀请码不存在");
                }
                if (owner.optLong("uid") == req.uid) {
                    throw new ApiServer.ApiError(-200, "不能填写自己的邀请码");
                }
                if (s.find("invites", "uid", req.uid) != null) {
                    throw new ApiServer.ApiError(-200, "你已经填写过邀请码");
                }
                int gold = s.config().getJSONObject("invite").optInt("gold");
                s.table("invites").add(new JSONObject().put("uid", req.uid).put("code", owner.optString("code"))
                        .put("tms", System.currentTimeMillis()));
                owner.put("count", owner.optInt("count") + 1).put("gold", owner.optInt("gold") + gold);
                for (long uid : new long[] { req.uid, owner.optLong("uid") }) {
                    JSONObject u = s.user(uid);
                    u.put("gold", u.optInt("gold") + gold);
                }
                return null;
            }
        });
        ApiServer.route("user/my_code", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject invite = req.state.config().getJSONObject("invite");
                JSONObject mine = inviteCode(req.state, req.uid);
                return new JSONObject().put("pic", invite.optString("pic")).put("title", invite.optString("title"))
                        .put("des", invite.optString("des")).put("time", invite.optString("time"))
                        .put("gold", mine.optInt("gold")).put("count", mine.optInt("count")).put("code", mine.optString("code"))
                        .put("share_pic", invite.optString("share_pic")).put("share_des", invite.optString("share_des"));
            }
        });
        ApiServer.route("user/set_code", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String code = req.params.optString("code").trim();
                JSONObject other = req.state.find("invite_codes", "code", code);
                if (other != null && other.optLong("uid") != req.uid) {
                    throw new ApiServer.ApiError(-200, "邀请码已被使用");
                }
                inviteCode(req.state, req.uid).put("code", code);
                return null;
            }
        });

        // ---- 进场特效 entrance effects
        ApiServer.route("user/live_effect_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ShowManager.loadLiveEffects: 开关、当前特效、规则和金币、我的特效（state 1 可用，time 剩余天数）
                StubState s = req.state;
                JSONObject setting = effectSetting(s, req.uid);
                JSONObject rule = s.config().getJSONObject("live_effect_rule");
                JSONArray list = new JSONArray();
                for (JSONObject mine : s.findAll("user_effects", "uid", req.uid)) {
                    JSONObject e = s.find("live_effects", "id", mine.optLong("effect_id"));
                    list.put(new JSONObject().put("id", e.getInt("id")).put("name", e.optString("name"))
                            .put("icon", e.optString("icon")).put("version", e.optString("version"))
                            .put("state", mine.optInt("state")).put("time", mine.optInt("time")).put("order", e.optInt("order")));
                }
                return new JSONObject().put("open", setting.optBoolean("open")).put("invisible", false)
                        .put("cur", setting.optInt("cur")).put("gold", rule.optInt("gold")).put("rule", rule.optString("rule"))
                        .put("list", list);
            }
        });
        ApiServer.route("user/live_effect", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 开（type 0）：用排在最前的可用特效，没有可用的就不能开；关：只关开关
                StubState s = req.state;
                JSONObject setting = effectSetting(s, req.uid);
                if (!req.params.optBoolean("open")) {
                    setting.put("open", false);
                    return null;
                }
                JSONObject use = null;
                for (JSONObject mine : s.findAll("user_effects", "uid", req.uid)) {
                    JSONObject e = s.find("live_effects", "id", mine.optLong("effect_id"));
                    if (mine.optInt("state") == 1 && (use == null || e.optInt("order") < use.optInt("order"))) {
                        use = e;
                    }
                }
                if (use == null) {
                    throw new ApiServer.ApiError(-200, "没有可用的进场特效");
                }
                setting.put("open", true).put("cur", use.getInt("id"));
                return new JSONObject().put("id", use.getInt("id"));
            }
        });
    }

    /**
     * Alipay's server telling the backend an order was paid (form fields out_trade_no, trade_status):
     * marks the order paid and gives its product. Only the PayTask stand-in sends it, and only when a
     * test made it answer paid. Returns whether the notice named an order of this server.
     */
    static boolean notifyPaid(StubState s, String form) throws Exception {
        String orderNo = null;
        boolean success = false;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("out_trade_no")) {
                orderNo = value;
            } else if (key.equals("trade_status")) {
                success = value.equals("TRADE_SUCCESS");
            }
        }
        JSONObject order = null;
        for (JSONObject o : s.table("orders")) {
            if (("QK" + o.optLong("id")).equals(orderNo)) {
                order = o;
            }
        }
        if (order == null) {
            return false;
        }
        if (success && !order.optBoolean("paid") && order.optInt("category") == 0) {
            order.put("paid", true);
            deliver(s, order.optLong("uid"), order.optLong("product_id"), order.optLong("parameter"));
        }
        return true;
    }

    /** Gives a paid product of category 0 (ids are one space over the four product tables). */
    private static void deliver(StubState s, long buyer, long productId, long parameter) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject product;
        if ((product = s.find("charge_items", "id", productId)) != null) {
            JSONObject u = s.user(parameter);
            u.put("gold", u.optInt("gold") + product.optInt("gold"));
        } else if ((product = s.find("member_plans", "id", productId)) != null) {
            JSONObject u = s.user(parameter);
            JSONObject m = member(u);
            long from = Math.max(now, m.optLong("mem_expire"));
            u.put("member", new JSONObject().put("mem_type", Math.max(m.optInt("mem_type"), product.optInt("mem_type")))
                    .put("mem_level", Math.max(1, m.optInt("mem_level"))).put("mem_expire", from + product.optInt("day") * DAY));
        } else if ((product = s.find("fans_plans", "id", productId)) != null) {
            JSONObject fan = null;
            for (JSONObject f : s.findAll("dhfans", "uid", buyer)) {
                if (f.optLong("tuid") == parameter) {
                    fan = f;
                }
            }
            if (fan == null) {
                fan = new JSONObject().put("uid", buyer).put("tuid", parameter).put("tms", now);
                s.table("dhfans").add(fan);
            }
            fan.put("day", Math.max(0, fan.optInt("day")) + product.optInt("day"));
            s.table("fans_payments").add(new JSONObject().put("uid", buyer).put("tuid", parameter)
                    .put("pname", product.optString("name")).put("pprice", product.optInt("price")).put("tms", now));
        } else if ((product = s.find("blackcard_products", "id", productId)) != null) {
            JSONObject u = s.user(parameter);
            long from = Math.max(now, u.optLong("blackcard_end_tms"));
            u.put("blackcard_state", 1).put("blackcard_end_tms", from + product.optInt("day") * DAY);
        }
    }

    private static JSONObject existing(StubState s, long uid) throws ApiServer.ApiError {
        JSONObject u = s.user(uid);
        if (u == null) {
            throw new ApiServer.ApiError(-1005, "用户不存在");
        }
        return u;
    }

    private static JSONObject member(JSONObject u) throws Exception {
        JSONObject m = u.optJSONObject("member");
        return m != null ? m : new JSONObject().put("mem_type", 0).put("mem_level", 0).put("mem_expire", 0);
    }

    /** 0 never held, 1 holder, 2 expired (users.blackcard_end_tms passed). */
    private static int blackcardState(JSONObject u) throws Exception {
        int state = u.optInt("blackcard_state");
        if (state == 1 && u.optLong("blackcard_end_tms") < System.currentTimeMillis()) {
            state = 2;
            u.put("blackcard_state", state);
        }
        return state;
    }

    /** The black card switches, defaults for one never set (invisible off, the rest on). */
    private static JSONObject switches(JSONObject u) throws Exception {
        JSONObject sw = u.optJSONObject("blackcard_switches");
        return sw != null ? sw : new JSONObject().put("invisible", false).put("chat", true).put("ban", true).put("effect", true);
    }

    /** The last moment of this month: when this month's black card gold can last be taken. */
    private static long monthEnd() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        c.set(java.util.Calendar.HOUR_OF_DAY, 23);
        c.set(java.util.Calendar.MINUTE, 59);
        return c.getTimeInMillis();
    }

    /** A fan as ContactInfo.parseFromJson reads a user. */
    private static JSONObject contact(JSONObject u, long tms) throws Exception {
        return new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name")).put("head", u.optString("head"))
                .put("gender", u.optInt("gender")).put("member", member(u)).put("note", u.optString("note"))
                .put("auth_state", u.optInt("auth_state")).put("tms", tms);
    }

    /** The user's incomes row (an empty unsigned one is made for a user without). */
    private static JSONObject income(StubState s, long uid) throws Exception {
        JSONObject in = s.find("incomes", "uid", uid);
        if (in == null) {
            in = new JSONObject().put("uid", uid).put("type", 0).put("total", 0).put("balance", 0).put("next_month", 0)
                    .put("points", 0).put("dh_fan", 0).put("dh_fan_status", 0).put("exchange_points", 0);
            s.table("incomes").add(in);
        }
        return in;
    }

    private static JSONObject shareIncome(StubState s, long uid) throws Exception {
        JSONObject share = s.find("share_incomes", "uid", uid);
        if (share == null) {
            share = new JSONObject().put("uid", uid).put("total", 0).put("cur", 0).put("rate", 0);
            s.table("share_incomes").add(share);
        }
        return share;
    }

    /** How many of the user's share red packets are not taken yet (also the Me tab's count, user/my_info). */
    static int untaken(StubState s, long uid) {
        int n = 0;
        for (JSONObject p : s.findAll("share_red_packets", "uid", uid)) {
            if (p.optInt("type") == 0) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject inviteCode(StubState s, long uid) throws Exception {
        JSONObject mine = s.find("invite_codes", "uid", uid);
        if (mine == null) {
            mine = new JSONObject().put("uid", uid).put("code", "QK" + uid).put("count", 0).put("gold", 0);
            s.table("invite_codes").add(mine);
        }
        return mine;
    }

    private static JSONObject effectSetting(StubState s, long uid) throws Exception {
        JSONObject setting = s.find("effect_settings", "uid", uid);
        if (setting == null) {
            setting = new JSONObject().put("uid", uid).put("open", false).put("cur", 0);
            s.table("effect_settings").add(setting);
        }
        return setting;
    }

    /** Rows as a JSON array. */
    private static JSONArray items(List<JSONObject> rows) {
        JSONArray list = new JSONArray();
        for (JSONObject r : rows) {
            list.put(r);
        }
        return list;
    }

    /** One page of rows, newest first: those older than cursor (tms of the last row shown; 0 = the first page). */
    private static List<JSONObject> page(List<JSONObject> rows, long cursor) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : HomeRoutes.sorted(rows, "tms", true)) {
            if ((cursor == 0 || r.optLong("tms") < cursor) && out.size() < PAGE) {
                out.add(r);
            }
        }
        return out;
    }
}
