/*
 * Replacement for the app's backend (stand-in server for runs and tests): products (gifts and
 * goods), prizes, activities, wheel wins and coin balances as the home tabs show them:
 * module_mall/product/query_product, module_mall/product/recommend, prize/query_prize_list_by_gid,
 * getactivitybygids, getactivity, module_wheel/wheel/querywin, module_account/account/query,
 * module_account/account/operation_query; and the orders of products of any type:
 * module_mall/order/placeorder_reform, module_mall/order/payorder_reform,
 * module_mall/order/query_order and module_account/accountproduct/query (the paid orders, as a
 * user's goods or as the buyers of a product). Order errors carry the text after "|||", as the
 * mall shows it.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class MallRoutes {

    private MallRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // products filtered by the parameters sent; top-level totalCount
        routes.put("module_mall/product/query_product", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                Set<String> types = ServerState.csv(r.str("productType"));
                boolean byGame = r.has("gids") || r.has("gid") || r.has("gameId");
                Set<String> gids = ServerState.csv(r.first("gids", "gid", "gameId"));
                String name = r.first("productName", "gname");
                for (JSONObject p : s.list("products")) {
                    if (!types.isEmpty() && !types.contains(String.valueOf(p.optInt("productType")))) {
                        continue;
                    }
                    if (byGame && !gids.contains(String.valueOf(p.optInt("gid", -1)))) {
                        continue;
                    }
                    if (r.has("productCode") && !r.str("productCode").equals(p.optString("productCode"))) {
                        continue;
                    }
                    if (r.has("categoryId") && !r.str("categoryId").equals(p.optString("categoryId"))) {
                        continue;
                    }
                    if (name.length() > 0 && !p.optString("productName").contains(name)
                            && !p.optString("gname").contains(name)) {
                        continue;
                    }
                    if (r.bool("isOnshelf") && !p.optBoolean("isOnshelf", true)) {
                        continue;
                    }
                    if ((r.bool("isActive") || r.bool("active")) && !p.optBoolean("isActive", true)) {
                        continue;
                    }
                    if (r.bool("isHot") && !p.optBoolean("isHot", false)) {
                        continue;
                    }
                    if (r.bool("isRecommend") && !p.optBoolean("isRecommend", false)) {
                        continue;
                    }
                    found.add(p);
                }
                final boolean byTime = "Create_Time".equals(r.str("sortType"));
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        if (byTime) {
                            return b.optString("addTime").compareTo(a.optString("addTime"));
                        }
                        return a.optInt("productSort") - b.optInt("productSort");
                    }
                });
                List<JSONObject> answered = new ArrayList<JSONObject>();
                for (JSONObject p : found) {
                    answered.add(productAnswer(s, p, r.uid("uid"), r));
                }
                return Reply.ok(ServerState.page(answered, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", answered.size());
            }
        });

        // recommended products of a place: [{recommendId, isTop, imgUrl, title, …, product{…}}]
        routes.put("module_mall/product/recommend", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> picks = s.list("productRecommends");
                Collections.sort(picks, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optInt("sort") - b.optInt("sort");
                    }
                });
                JSONArray result = new JSONArray();
                for (JSONObject pick : picks) {
                    if (r.has("location") && !r.str("location").equals(pick.optString("location", r.str("location")))) {
                        continue;
                    }
                    JSONObject product = product(s, pick.getString("productCode"));
                    if (product == null || (r.bool("isOnshelf") && !product.optBoolean("isOnshelf", true))) {
                        continue;
                    }
                    JSONObject item = ServerState.copy(pick);
                    item.put("product", productAnswer(s, product, r.uid("uid"), r));
                    if (!item.has("title")) {
                        item.put("title", product.optString("title", product.optString("productName")));
                    }
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // task prizes of the games (gids or gid, csv): [{prizeIcon, prizeName, prizeId, taskId, gid, stock}]
        routes.put("prize/query_prize_list_by_gid", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                Set<String> gids = ServerState.csv(r.first("gids", "gid"));
                JSONArray result = new JSONArray();
                for (JSONObject prize : s.list("prizes")) {
                    if (gids.contains(String.valueOf(prize.optInt("gid", -1)))) {
                        result.put(prize);
                    }
                }
                return Reply.ok(result);
            }
        });

        // activities of the games (gids csv); isRecommand=1 keeps the recommended ones
        routes.put("getactivitybygids", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                boolean byGame = r.has("gids");
                Set<String> gids = ServerState.csv(r.str("gids"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject a : s.list("activities")) {
                    if (byGame && !gids.contains(String.valueOf(a.optInt("gid", -1)))) {
                        continue;
                    }
                    if (r.bool("isRecommand") && !a.optBoolean("recommend", false)) {
                        continue;
                    }
                    found.add(activityAnswer(a));
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", found.size());
            }
        });

        // all activities, or those of one game
        routes.put("getactivity", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gid = r.integer("gid", 0);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject a : s.list("activities")) {
                    if (gid <= 0 || a.optInt("gid") == gid) {
                        found.add(activityAnswer(a));
                    }
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", found.size());
            }
        });

        // wheel wins, newest first, all or one user's: [{prizeName, recordTime, userName}]
        routes.put("module_wheel/wheel/querywin", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = r.uid("uid");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject w : s.list("wins")) {
                    if (uid <= 0 || w.optInt("uid") == uid) {
                        found.add(w);
                    }
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("recordTime").compareTo(a.optString("recordTime"));
                    }
                });
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // one account's coins ([{accountId, balance}]), or with sortField=Balance the ranking
        routes.put("module_account/account/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                if (r.has("accountId")) {
                    JSONObject user = s.userOrFail(r.uid("accountId"));
                    found.add(balanceRow(user));
                } else {
                    for (JSONObject user : s.list("accounts")) {
                        found.add(balanceRow(user));
                    }
                    Collections.sort(found, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return b.optInt("balance") - a.optInt("balance");
                        }
                    });
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", found.size());
            }
        });

        // coin changes of an account, newest first; by operationType or incomeFlag
        routes.put("module_account/account/operation_query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("accountId"));
                JSONArray ops = user.has("operations") ? user.getJSONArray("operations") : new JSONArray();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = ops.length() - 1; i >= 0; i--) {
                    JSONObject op = ops.getJSONObject(i);
                    if (r.has("operationType") && !r.str("operationType").equals(op.optString("operationType"))) {
                        continue;
                    }
                    if (r.has("incomeFlag") && r.bool("incomeFlag") != (op.optInt("balanceChange") > 0)) {
                        continue;
                    }
                    found.add(op);
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", found.size());
            }
        });

        // an order of one product (by gfid) for the user, with the address the product needs
        routes.put("module_mall/order/placeorder_reform", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject product = productByGfid(s, r.str("gfid"));
                if (product == null) {
                    throw new ApiException(100, "E100|||商品不存在");
                }
                if (!product.optBoolean("isOnshelf", true)) {
                    throw new ApiException(101, "E101|||商品已下架");
                }
                if (product.optInt("restCount") < 1) {
                    throw new ApiException(102, "E102|||库存不足");
                }
                int limit = product.optInt("singleLimit", 0);
                if (limit > 0 && paidOrders(s, user.getInt("uid"), product.getString("productCode")) >= limit) {
                    throw new ApiException(103, "E103|||每人限兑" + limit + "件");
                }
                if (product.optBoolean("isNeedTemplate", false) && r.str("address").length() == 0) {
                    throw new ApiException(104, "E104|||请填写收货信息");
                }
                JSONArray orders = s.array("orders");
                JSONObject order = new JSONObject();
                order.put("orderId", "O" + (10001 + orders.length()));
                order.put("uid", user.getInt("uid"));
                order.put("productCode", product.getString("productCode"));
                order.put("gfid", product.optString("gfid"));
                order.put("productType", product.optInt("productType"));
                order.put("price", product.optInt("productGamePrice"));
                order.put("status", "placed");
                if (r.str("address").length() > 0) {
                    order.put("address", r.str("address"));
                }
                order.put("addTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                orders.put(order);
                return Reply.ok(order.getString("orderId"));
            }
        });

        // the payer pays a placed order in coins: [{productType, productInfo (DES card code)}]
        routes.put("module_mall/order/payorder_reform", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject order = order(s, r.str("orderId"));
                if (order == null) {
                    throw new ApiException(200, "E200|||订单不存在");
                }
                JSONObject user = s.userOrFail(r.uid("payer"));
                if (user.getInt("uid") != order.getInt("uid")) {
                    throw new ApiException(201, "E201|||不能支付他人的订单");
                }
                if (!"placed".equals(order.optString("status"))) {
                    throw new ApiException(202, "E202|||订单已支付");
                }
                JSONObject product = product(s, order.getString("productCode"));
                int price = order.optInt("price");
                if (user.optInt("balance", 0) < price) {
                    throw new ApiException(203, "E203|||游币不足");
                }
                if (product.optInt("restCount") < 1) {
                    throw new ApiException(102, "E102|||库存不足");
                }
                changeBalance(s, user, -price, "exchange",
                        "兑换：" + product.optString("title", product.optString("productName")));
                product.put("restCount", product.optInt("restCount") - 1);
                order.put("status", "paid");
                order.put("payTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                JSONObject paid = new JSONObject();
                paid.put("productType", order.optInt("productType"));
                int type = order.optInt("productType");
                if (type == 0 || type == 2) {
                    order.put("cardCode", order.getString("productCode") + "-" + order.getString("orderId").substring(1));
                    paid.put("productInfo", desEncrypt(order.getString("cardCode"), "YOUR_DES_KEY"));
                }
                if (type == 2) {
                    JSONObject claims = s.object("claims");
                    if (!claims.has(String.valueOf(user.getInt("uid")))) {
                        claims.put(String.valueOf(user.getInt("uid")), new JSONArray());
                    }
                    claims.getJSONArray(String.valueOf(user.getInt("uid"))).put(order.getString("productCode"));
                }
                return Reply.ok(new JSONArray().put(paid));
            }
        });

        // one order: [{orderId, status, address?}]
        routes.put("module_mall/order/query_order", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject order = order(s, r.str("orderId"));
                if (order == null) {
                    throw new ApiException(200, "订单不存在");
                }
                JSONObject item = new JSONObject();
                item.put("orderId", order.getString("orderId"));
                item.put("status", order.getString("status"));
                if (order.has("address")) {
                    item.put("address", order.getString("address"));
                }
                return Reply.ok(new JSONArray().put(item));
            }
        });

        // paid orders newest first: with productCode its buyers ([{accountBean{accountId}}]); with
        // accountId the user's goods of the productType(s), each its product with the order's id
        // and card code (inventedType 1: an owned copy)
        routes.put("module_account/accountproduct/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> paid = new ArrayList<JSONObject>();
                for (JSONObject order : s.list("orders")) {
                    if ("paid".equals(order.optString("status"))) {
                        paid.add(0, order);
                    }
                }
                List<JSONObject> found = new ArrayList<JSONObject>();
                if (r.has("productCode")) {
                    for (JSONObject order : paid) {
                        if (r.str("productCode").equals(order.optString("productCode"))) {
                            found.add(new JSONObject().put("accountBean", new JSONObject().put("accountId", order.getInt("uid"))));
                        }
                    }
                } else {
                    int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                    Set<String> types = ServerState.csv(r.str("productType"));
                    for (JSONObject order : paid) {
                        if (order.getInt("uid") != uid
                                || (!types.isEmpty() && !types.contains(String.valueOf(order.optInt("productType"))))) {
                            continue;
                        }
                        JSONObject product = product(s, order.getString("productCode"));
                        JSONObject item = productAnswer(s, product, uid, r);
                        item.put("productImgpath", item.optString("img"));
                        item.put("orderId", order.getString("orderId"));
                        item.put("addTime", order.optString("payTime"));
                        item.put("inventedType", 1);
                        if (order.has("cardCode")) {
                            item.put("cardCode", order.getString("cardCode"));
                        }
                        found.add(item);
                    }
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", found.size());
            }
        });
    }

    static JSONObject productByGfid(ServerState s, String gfid) throws Exception {
        for (JSONObject p : s.list("products")) {
            if (gfid.length() > 0 && gfid.equals(p.optString("gfid"))) {
                return p;
            }
        }
        return null;
    }

    static JSONObject order(ServerState s, String orderId) throws Exception {
        for (JSONObject order : s.list("orders")) {
            if (orderId.equals(order.optString("orderId"))) {
                return order;
            }
        }
        return null;
    }

    static int paidOrders(ServerState s, int uid, String productCode) throws Exception {
        int n = 0;
        for (JSONObject order : s.list("orders")) {
            if (order.getInt("uid") == uid && productCode.equals(order.optString("productCode"))
                    && "paid".equals(order.optString("status"))) {
                n++;
            }
        }
        return n;
    }

    /** DES/ECB/PKCS5 with the key's first 8 bytes, Base64: the card codes' encoding the app reads. */
    static String desEncrypt(String plain, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                .generateSecret(new javax.crypto.spec.DESKeySpec(key.getBytes("UTF-8"))));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
    }

    static JSONObject product(ServerState s, String code) throws Exception {
        for (JSONObject p : s.list("products")) {
            if (code.equals(p.optString("productCode"))) {
                return p;
            }
        }
        return null;
    }

    /**
     * A product as the lists read it: img turned into the JSON string the parsers expect, and
     * drawStatus/ishas for the asking user.
     */
    static JSONObject productAnswer(ServerState s, JSONObject p, int uid, ApiRequest r) throws Exception {
        JSONObject item = ServerState.copy(p);
        if (p.opt("img") instanceof JSONObject) {
            String base = r.base;
            item.put("img", PrivaraServer.resolve(p.getJSONObject("img"), base).toString());
        }
        boolean claimed = uid > 0 && claimed(s, uid, p.optString("productCode"));
        item.put("drawStatus", claimed ? 1 : 0);
        item.put("ishas", claimed);
        return item;
    }

    static boolean claimed(ServerState s, int uid, String productCode) throws Exception {
        JSONObject claims = s.object("claims");
        JSONArray mine = claims.optJSONArray(String.valueOf(uid));
        return mine != null && GameRoutes.contains(mine, productCode);
    }

    /** An activity with both date keys (lists read starttimenew/endtimenew, others starttime/endtime). */
    static JSONObject activityAnswer(JSONObject a) throws Exception {
        JSONObject item = ServerState.copy(a);
        item.put("starttimenew", a.optString("starttime"));
        item.put("endtimenew", a.optString("endtime"));
        String end = a.optString("endtime");
        if (end.length() > 0 && end.compareTo(ServerState.now(end.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd")) < 0) {
            item.put("status", 2); // ended
        }
        return item;
    }

    static JSONObject balanceRow(JSONObject user) throws Exception {
        JSONObject row = new JSONObject();
        row.put("accountId", user.getInt("uid"));
        row.put("balance", user.optInt("balance", 0));
        return row;
    }

    /** Adds delta coins to the account and records the operation. */
    static void changeBalance(ServerState s, JSONObject user, int delta, String type, String desc) throws Exception {
        user.put("balance", user.optInt("balance", 0) + delta);
        if (!user.has("operations")) {
            user.put("operations", new JSONArray());
        }
        JSONObject op = new JSONObject();
        op.put("balanceChange", delta);
        op.put("operationType", type);
        op.put("operationDesc", desc);
        op.put("operationTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
        user.getJSONArray("operations").put(op);
    }

    static boolean hasGift(ServerState s, int gid) throws Exception {
        for (JSONObject p : s.list("products")) {
            if (p.optInt("productType") == 2 && p.optInt("gid", -1) == gid && p.optBoolean("isOnshelf", true)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasActivity(ServerState s, int gid) throws Exception {
        for (JSONObject a : s.list("activities")) {
            if (a.optInt("gid", -1) == gid) {
                return true;
            }
        }
        return false;
    }
}
