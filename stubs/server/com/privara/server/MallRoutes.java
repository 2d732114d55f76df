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

        // an order of one product (gfid or productCode) for a user: refused when the product is sold
        // out, its limit per user is reached or the coins are short, and without the SMS code where
        // the user's check asks for one for a gift (verifycode = md5(salt + code), mobile); result: orderId
        routes.put("module_mall/order/placeorder_reform", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject p = productById(s, r.first("gfid", "productCode"));
                if (p == null || !p.optBoolean("isOnshelf", true)) {
                    throw new ApiException(101, "E101|||商品已下架");
                }
                checkOrderable(s, user, p);
                if (r.has("verifycode")) {
                    String code = s.object("verifyCodes").optString(r.str("mobile"), "");
                    if (code.length() == 0 || !ServerState.md5(ORDER_SALT + code).equalsIgnoreCase(r.str("verifycode"))) {
                        throw new ApiException(105, "E105|||验证码错误");
                    }
                } else if (p.optInt("productType") == 2 && GiftRoutes.needsCheck(s, user)) {
                    throw new ApiException(106, "E106|||请先验证手机号");
                }
                if (p.optBoolean("isNeedTemplate", false) && r.str("address").length() == 0) {
                    throw new ApiException(108, "E108|||请填写收货信息");
                }
                JSONObject order = newOrder(s, user, p, "order");
                if (r.has("address")) {
                    order.put("address", r.str("address"));
                }
                return Reply.ok(order.getString("orderId"));
            }
        });

        // pays a placed order: the price leaves the payer's coins, the stock drops by one, a gift
        // or virtual product gets its code; result [{productType, productInfo (DES of the code)}]
        routes.put("module_mall/order/payorder_reform", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject order = order(s, r.str("orderId"), "order");
                JSONObject user = s.userOrFail(r.uid("payer"));
                if (order.getInt("uid") != user.getInt("uid") || !"placed".equals(order.optString("status"))) {
                    throw new ApiException(107, "E107|||订单无效");
                }
                JSONObject p = product(s, order.getString("productCode"));
                checkOrderable(s, user, p);
                int price = p.optInt("productGamePrice", 0);
                if (price > 0) {
                    changeBalance(s, user, -price, "exchange", "兑换" + p.optString("productName"));
                }
                p.put("restCount", p.optInt("restCount") - 1);
                int type = p.optInt("productType");
                if (type != 1) {
                    order.put("code", issueCode(p));
                }
                order.put("status", "paid");
                order.put("payTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                JSONObject item = new JSONObject();
                item.put("productType", type);
                item.put("orderId", order.getString("orderId"));
                if (order.has("code")) {
                    item.put("productInfo", GiftRoutes.des(order.getString("code"), "YOUR_DES_KEY"));
                }
                return Reply.ok(new JSONArray().put(item));
            }
        });

        // the products an account holds (paid orders), of the product types asked for, or the holders
        // of one product (productCode): product fields with the order's (orderId, getTime, the code
        // as card and productInfo, accountBean)
        routes.put("module_account/accountproduct/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                Set<String> types = ServerState.csv(r.str("productType"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                List<JSONObject> orders = s.list("orders");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject o = orders.get(i);
                    if (!"order".equals(o.optString("kind")) || !"paid".equals(o.optString("status"))) {
                        continue;
                    }
                    if (r.has("accountId") && o.getInt("uid") != r.uid("accountId")) {
                        continue;
                    }
                    if (r.has("productCode") && !r.str("productCode").equals(o.optString("productCode"))) {
                        continue;
                    }
                    JSONObject p = product(s, o.getString("productCode"));
                    if (p == null || (!types.isEmpty() && !types.contains(String.valueOf(p.optInt("productType"))))) {
                        continue;
                    }
                    found.add(heldProduct(s, p, o, r));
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
    }

    static JSONObject order(ServerState s, String orderId) throws Exception {
        for (JSONObject order : s.list("orders")) {
            if (orderId.equals(order.optString("orderId"))) {
                return order;
            }
        }
        return null;
    }

    /** The salt the app puts before an order's SMS code when it hashes it. */
    static final String ORDER_SALT = "YOUR_SALT";

    /** The product whose gfid or productCode is the id. */
    static JSONObject productById(ServerState s, String id) throws Exception {
        for (JSONObject p : s.list("products")) {
            if (id.equals(p.optString("gfid")) || id.equals(p.optString("productCode"))) {
                return p;
            }
        }
        return null;
    }

    /** Refuses an order of the product that its stock, its limit per user or the user's coins forbid. */
    static void checkOrderable(ServerState s, JSONObject user, JSONObject p) throws Exception {
        if (p.optInt("restCount") <= 0) {
            throw new ApiException(102, "E102|||库存不足");
        }
        int limit = p.optInt("singleLimit", 0);
        if (limit > 0 && held(s, user.getInt("uid"), p.getString("productCode")) >= limit) {
            throw new ApiException(103, p.optInt("productType") == 2 ? "E103|||您已领取过该礼包" : "E103|||每人限兑" + limit + "件");
        }
        if (user.optInt("balance", 0) < p.optInt("productGamePrice", 0)) {
            throw new ApiException(104, "E104|||游币不足");
        }
    }

    /** A new placed order (kind "order" or "draw") of the product for the user. */
    static JSONObject newOrder(ServerState s, JSONObject user, JSONObject p, String kind) throws Exception {
        JSONArray orders = s.array("orders");
        JSONObject order = new JSONObject();
        order.put("orderId", "O" + (10001 + orders.length()));
        order.put("kind", kind);
        order.put("uid", user.getInt("uid"));
        order.put("productCode", p.getString("productCode"));
        order.put("productType", p.optInt("productType"));
        order.put("status", "placed");
        order.put("createTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
        orders.put(order);
        return order;
    }

    /** The order of that kind with the id, or a refusal. */
    static JSONObject order(ServerState s, String orderId, String kind) throws Exception {
        for (JSONObject o : s.list("orders")) {
            if (orderId.equals(o.optString("orderId")) && kind.equals(o.optString("kind"))) {
                return o;
            }
        }
        throw new ApiException(107, "E107|||订单无效");
    }

    /** The next code of the product's stock: its code and the number of the share given out. */
    static String issueCode(JSONObject p) throws Exception {
        int serial = p.optInt("totalCount") - p.optInt("restCount");
        return String.format("%s-%04d", p.getString("productCode"), serial);
    }

    /** How many paid orders of the product the user holds. */
    static int held(ServerState s, int uid, String productCode) throws Exception {
        int n = 0;
        for (JSONObject o : s.list("orders")) {
            if (o.getInt("uid") == uid && productCode.equals(o.optString("productCode"))
                    && "order".equals(o.optString("kind")) && "paid".equals(o.optString("status"))) {
                n++;
            }
        }
        return n;
    }

    /** The code of the user's latest paid order of the product, or null. */
    static String heldCode(ServerState s, int uid, String productCode) throws Exception {
        String code = null;
        for (JSONObject o : s.list("orders")) {
            if (o.getInt("uid") == uid && productCode.equals(o.optString("productCode"))
                    && "order".equals(o.optString("kind")) && "paid".equals(o.optString("status"))) {
                code = o.optString("code", null);
            }
        }
        return code;
    }

    /** A held product as the account-product lists read it. */
    static JSONObject heldProduct(ServerState s, JSONObject p, JSONObject o, ApiRequest r) throws Exception {
        JSONObject item = productAnswer(s, p, o.getInt("uid"), r);
        item.put("productImgpath", item.optString("img"));
        item.put("orderId", o.getString("orderId"));
        item.put("createTime", o.optString("createTime"));
        item.put("getTime", o.optString("payTime"));
        item.put("addTime", o.optString("payTime"));
        item.put("inventedType", 1);
        item.put("productId", p.getString("productCode"));
        item.put("productSummary", p.optString("title", p.optString("productName")));
        if (o.has("address")) {
            item.put("address", o.getString("address"));
        }
        if (o.has("code")) {
            item.put("cardCode", o.getString("code"));
            item.put("card", GiftRoutes.des(o.getString("code"), "11111111"));
            item.put("productInfo", GiftRoutes.des(o.getString("code"), "YOUR_KEY"));
        }
        JSONObject account = new JSONObject();
        account.put("accountId", o.getInt("uid"));
        JSONObject holder = s.user(o.getInt("uid"));
        account.put("userName", holder == null ? "" : holder.optString("nickname"));
        item.put("accountBean", account);
        return item;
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
        String code = uid > 0 ? heldCode(s, uid, p.optString("productCode")) : null;
        boolean claimed = uid > 0 && held(s, uid, p.optString("productCode")) > 0;
        // drawStatus: codes given out may be drawn again (淘号)
        item.put("drawStatus", p.optBoolean("isDraw", false) ? 1 : 0);
        item.put("ishas", claimed);
        if (code != null) {
            // the holder's code: plain for the gift lists, DES for the look-up by code
            item.put("number", code);
            if (r.has("productCode")) {
                item.put("productInfo", GiftRoutes.des(code, "CHANGEME"));
            }
        }
        return item;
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
