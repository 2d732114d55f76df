/*
 * Replacement for the app's backend (stand-in server for runs and tests): products (gifts and
 * goods), prizes, activities, wheel wins and coin balances as the home tabs show them:
 * module_mall/product/query_product, module_mall/product/recommend, prize/query_prize_list_by_gid,
 * getactivitybygids, getactivity, module_wheel/wheel/querywin, module_account/account/query,
 * module_account/account/operation_query.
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
