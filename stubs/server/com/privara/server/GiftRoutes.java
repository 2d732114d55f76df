/*
 * Replacement for the app's backend (stand-in server for runs and tests): what only gifts use. The
 * SMS check before a gift order (module_adapter_other/usercheckconfig/get_usercheckconfig_list),
 * drawing a code already given out (淘号: module_mall/draw/place, module_mall/draw/pay), gift
 * reserves (add_reserve, delete_reserve, my_reserve, module_mall/product/addreserve,
 * module_mall/product/judgereserve) and the older gift routes with numeric gift ids (getmygift,
 * giftshow). Codes go out DES-encrypted (DES/ECB/PKCS5, Base64) with the key the reading class
 * decrypts them with.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class GiftRoutes {

    /** Reserve types of add_reserve/delete_reserve: 1 a game's gifts, 2 the game itself. */
    static final String GIFT_RESERVE = "1";

    private GiftRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // totalCount 1: no SMS check before a gift order; 0: the user must verify the phone first
        routes.put("module_adapter_other/usercheckconfig/get_usercheckconfig_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray result = new JSONArray();
                if (!needsCheck(s, user)) {
                    JSONObject pass = new JSONObject();
                    pass.put("uid", user.getInt("uid"));
                    pass.put("platform", r.str("platform"));
                    pass.put("checkType", "none");
                    result.put(pass);
                }
                return Reply.ok(result).with("totalCount", result.length());
            }
        });

        // a draw (淘号) of a product whose given-out codes may be drawn: result the draw's orderId
        routes.put("module_mall/draw/place", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject p = MallRoutes.productById(s, r.str("productCode"));
                if (p == null || !p.optBoolean("isDraw", false)) {
                    throw new ApiException(201, "E201|||该礼包暂不能淘号");
                }
                int cost = p.has("drawConf") ? p.getJSONObject("drawConf").optInt("cost", 0) : 0;
                if (user.optInt("balance", 0) < cost) {
                    throw new ApiException(104, "E104|||游币不足");
                }
                return Reply.ok(MallRoutes.newOrder(s, user, p, "draw").getString("orderId"));
            }
        });

        // pays a draw: one of the product's given-out codes, in turn; result [{cardInfo (DES)}]
        routes.put("module_mall/draw/pay", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject order = MallRoutes.order(s, r.str("orderId"), "draw");
                JSONObject user = s.userOrFail(r.uid("payer"));
                if (order.getInt("uid") != user.getInt("uid") || !"placed".equals(order.optString("status"))) {
                    throw new ApiException(107, "E107|||订单无效");
                }
                JSONObject p = MallRoutes.product(s, order.getString("productCode"));
                int given = p.optInt("totalCount") - p.optInt("restCount");
                if (given <= 0) {
                    throw new ApiException(202, "E202|||暂无可淘的号");
                }
                int cost = p.has("drawConf") ? p.getJSONObject("drawConf").optInt("cost", 0) : 0;
                if (cost > 0) {
                    MallRoutes.changeBalance(s, user, -cost, "draw", "淘号" + p.optString("productName"));
                }
                int drawn = p.optInt("drawn", 0);
                p.put("drawn", drawn + 1);
                String code = String.format("%s-%04d", p.getString("productCode"), drawn % given + 1);
                order.put("code", code);
                order.put("status", "paid");
                order.put("payTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                JSONObject item = new JSONObject();
                item.put("cardInfo", des(code, "11111111"));
                return Reply.ok(new JSONArray().put(item));
            }
        });

        // reserves a game's gifts (type 1) or the game (type 2)
        routes.put("add_reserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                if (s.game(r.integer("gid", 0)) == null) {
                    throw new ApiException(301, "游戏不存在");
                }
                JSONArray gids = reserves(s, user.getInt("uid"), r.first("type").length() > 0 ? r.str("type") : GIFT_RESERVE);
                if (GameRoutes.contains(gids, r.integer("gid", 0))) {
                    throw new ApiException(302, "已经预约过了");
                }
                gids.put(r.integer("gid", 0));
                return Reply.ok(true);
            }
        });

        // cancels reserves of one or more games (gid csv)
        routes.put("delete_reserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray gids = reserves(s, user.getInt("uid"), r.first("type").length() > 0 ? r.str("type") : GIFT_RESERVE);
                Set<String> gone = ServerState.csv(r.str("gid"));
                JSONArray kept = new JSONArray();
                for (int i = 0; i < gids.length(); i++) {
                    if (!gone.contains(String.valueOf(gids.get(i)))) {
                        kept.put(gids.get(i));
                    }
                }
                if (kept.length() == gids.length()) {
                    throw new ApiException(303, "没有这个预约");
                }
                s.object("reserves").getJSONObject(String.valueOf(user.getInt("uid")))
                        .put(r.first("type").length() > 0 ? r.str("type") : GIFT_RESERVE, kept);
                return Reply.ok(true);
            }
        });

        // the games whose gifts the user reserved: [{gid, gname, ico, is_has, gfid (when a gift is out)}]
        routes.put("my_reserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray gids = reserves(s, user.getInt("uid"), GIFT_RESERVE);
                JSONArray result = new JSONArray();
                for (int i = gids.length() - 1; i >= 0; i--) {
                    JSONObject g = s.game(gids.getInt(i));
                    if (g == null) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("gid", g.getInt("gid"));
                    item.put("gname", g.getString("title"));
                    item.put("ico", g.optString("img"));
                    String gfid = latestGift(s, g.getInt("gid"));
                    item.put("is_has", gfid != null);
                    if (gfid != null) {
                        item.put("gfid", gfid);
                    }
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // the mall's gift reserve of a game (the same reserves as add_reserve type 1)
        routes.put("module_mall/product/addreserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                if (s.game(r.integer("gid", 0)) == null) {
                    throw new ApiException(301, "游戏不存在");
                }
                JSONArray gids = reserves(s, user.getInt("uid"), GIFT_RESERVE);
                if (!GameRoutes.contains(gids, r.integer("gid", 0))) {
                    gids.put(r.integer("gid", 0));
                }
                return Reply.ok(true);
            }
        });

        // "<not reserved>|<players who reserved>": "false|12" is a user who reserved, among 12
        routes.put("module_mall/product/judgereserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gid = r.integer("gid", 0);
                int count = 0;
                boolean mine = false;
                JSONObject all = s.object("reserves");
                java.util.Iterator<String> uids = all.keys();
                while (uids.hasNext()) {
                    String uid = uids.next();
                    JSONArray gids = all.getJSONObject(uid).optJSONArray(GIFT_RESERVE);
                    if (GameRoutes.contains(gids, gid)) {
                        count++;
                        mine |= uid.equals(String.valueOf(r.uid("uid")));
                    }
                }
                return Reply.ok(!mine + "|" + count);
            }
        });

        // the user's gifts of the older gift system: [{gfid, url, gname, title, date, number}]
        routes.put("getmygift", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String uid = String.valueOf(s.userOrFail(r.uid("uid")).getInt("uid"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject g : s.list("oldGifts")) {
                    JSONObject codes = g.optJSONObject("codes");
                    if (codes != null && codes.has(uid)) {
                        JSONObject item = new JSONObject();
                        for (String k : new String[]{"gfid", "url", "gname", "title", "date"}) {
                            item.put(k, g.get(k));
                        }
                        item.put("number", codes.getString(uid));
                        found.add(item);
                    }
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // one gift of the older system, with the asking user's code (number) when held
        routes.put("giftshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                for (JSONObject g : s.list("oldGifts")) {
                    if (String.valueOf(g.get("gfid")).equals(r.str("gfid"))) {
                        JSONObject item = ServerState.copy(g);
                        item.remove("codes");
                        JSONObject codes = g.optJSONObject("codes");
                        String uid = String.valueOf(r.uid("uid"));
                        boolean has = codes != null && codes.has(uid);
                        item.put("ishas", has ? 1 : 0);
                        item.put("number", has ? codes.getString(uid) : "");
                        return Reply.ok(item);
                    }
                }
                throw new ApiException(404, "礼包不存在");
            }
        });
    }

    /** True when the user must pass an SMS check before a gift order: set for all users, or for this one. */
    static boolean needsCheck(ServerState s, JSONObject user) throws Exception {
        return s.object("config").optBoolean("giftbag_verifycode", false) || user.optBoolean("giftSmsCheck", false);
    }

    /** The user's reserved game ids of the type (made on first use). */
    static JSONArray reserves(ServerState s, int uid, String type) throws Exception {
        JSONObject all = s.object("reserves");
        String key = String.valueOf(uid);
        if (!all.has(key)) {
            all.put(key, new JSONObject());
        }
        JSONObject mine = all.getJSONObject(key);
        if (!mine.has(type)) {
            mine.put(type, new JSONArray());
        }
        return mine.getJSONArray(type);
    }

    /** The gfid of the game's gift on shelf, newest first, or null. */
    static String latestGift(ServerState s, int gid) throws Exception {
        String gfid = null;
        String newest = "";
        for (JSONObject p : s.list("products")) {
            if (p.optInt("productType") == 2 && p.optInt("gid", -1) == gid && p.optBoolean("isOnshelf", true)
                    && p.optString("addTime").compareTo(newest) >= 0) {
                newest = p.optString("addTime");
                gfid = p.optString("gfid", p.optString("productCode"));
            }
        }
        return gfid;
    }

    /** Base64 of the text's UTF-8 bytes under DES/ECB/PKCS5Padding with the key's first 8 bytes. */
    static String des(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }
}
