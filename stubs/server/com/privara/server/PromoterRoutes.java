/*
 * Replacement for the app's backend (stand-in server for runs and tests): the promoter's records
 * (module_promoter/*): the trades of recruited users with the promoter's share (stance/list), the
 * recruited users with their trade totals (promoteruser/list), the promoter's share text
 * (promotion/index) and configured values such as the rule picture (config/list). The data file's
 * promoterUsers says who recruited whom, promoterStances holds the trades.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class PromoterRoutes {

    private PromoterRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // promoterMobile (+ hasFee: only trades that earned the promoter a share) or userMobile
        // → {list: the trades, newest first}
        routes.put("module_promoter/stance/list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> trades = new ArrayList<JSONObject>();
                for (JSONObject t : s.list("promoterStances")) {
                    boolean match = r.has("promoterMobile")
                            ? t.getString("promoterMobile").equals(r.str("promoterMobile"))
                                && (!r.bool("hasFee") || t.getInt("feeAmount") > 0)
                            : t.getString("userMobile").equals(r.str("userMobile"));
                    if (match && r.str(r.has("promoterMobile") ? "promoterMobile" : "userMobile").length() > 0) {
                        trades.add(trade(s, t));
                    }
                }
                Collections.sort(trades, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("tradeTime").compareTo(a.optString("tradeTime"));
                    }
                });
                JSONObject result = new JSONObject();
                result.put("list", ServerState.page(trades, r.integer("pageIndex", 1), r.integer("pageSize", 10)));
                return Reply.ok(result);
            }
        });

        // pMobile, sortField (ps.PromoteUser.PromoteTime: newest recruit first; ps.TradeFeeAmount:
        // largest share first) → the users the promoter recruited, with their trade totals
        routes.put("module_promoter/promoteruser/list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> users = new ArrayList<JSONObject>();
                final Map<String, Integer> fees = new java.util.HashMap<String, Integer>();
                for (JSONObject p : s.list("promoterUsers")) {
                    if (!p.getString("promoterMobile").equals(r.str("pMobile")) || r.str("pMobile").length() == 0) {
                        continue;
                    }
                    JSONObject user = s.userByName(p.getString("userMobile"));
                    int trades = 0;
                    int amount = 0;
                    int fee = 0;
                    for (JSONObject t : s.list("promoterStances")) {
                        if (t.getString("userMobile").equals(p.getString("userMobile")) && t.getInt("currencyType") == 2) {
                            trades++;
                            amount += t.getInt("tradeAmount");
                            fee += t.getInt("feeAmount");
                        }
                    }
                    JSONObject stats = new JSONObject();
                    stats.put("currencyType", 2);
                    stats.put("tradeAmountShow", WalletRoutes.yuan(amount));
                    stats.put("tradeFeeAmountShow", WalletRoutes.yuan(fee));
                    stats.put("tradeNum", String.valueOf(trades));
                    JSONObject item = new JSONObject();
                    item.put("promoterUserId", user == null ? "" : String.valueOf(user.getInt("uid")));
                    item.put("promoterUserYxdId", user == null ? "" : String.valueOf(user.getInt("uid")));
                    item.put("userMobile", p.getString("userMobile"));
                    item.put("promoterUserImg", user == null ? "" : user.optString("avatar"));
                    item.put("promoterUserName", user == null ? "" : user.optString("nickname"));
                    item.put("promoteTime", p.getString("promoteTime"));
                    item.put("actionName", p.optString("actionName"));
                    item.put("promoterMobile", p.getString("promoterMobile"));
                    item.put("sticBeanList", new JSONArray().put(stats));
                    fees.put(p.getString("userMobile"), fee);
                    users.add(item);
                }
                final boolean byTime = "ps.PromoteUser.PromoteTime".equals(r.str("sortField"));
                final boolean byFee = "ps.TradeFeeAmount".equals(r.str("sortField"));
                Collections.sort(users, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        if (byFee) {
                            return fees.get(b.optString("userMobile")) - fees.get(a.optString("userMobile"));
                        }
                        return byTime ? b.optString("promoteTime").compareTo(a.optString("promoteTime")) : 0;
                    }
                });
                return Reply.ok(ServerState.page(users, r.integer("pageIndex", 1), r.integer("pageSize", 10)));
            }
        });

        // phone → [ {promotionSummary, promotionDesc, linkUrl, promotionImg} ] for the promoter's share
        routes.put("module_promoter/promotion/index", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userByName(r.str("phone").trim());
                if (user == null) {
                    throw new ApiException(1, "该手机号未注册");
                }
                JSONObject share = ServerState.copy(s.object("promotion"));
                share.put("linkUrl", r.base + share.getString("linkUrl") + "?p=" + user.getString("mobile"));
                return Reply.ok(new JSONArray().put(share));
            }
        });

        // confKey → the configured value (ruleImg: the rule picture)
        routes.put("module_promoter/config/list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject config = s.object("promoterConfig");
                if (!config.has(r.str("confKey"))) {
                    throw new ApiException(1, "没有该配置");
                }
                return Reply.ok(config.get(r.str("confKey")));
            }
        });
    }

    /** A trade as the list answers it: the user's name and picture, the amounts shown in yuan. */
    private static JSONObject trade(ServerState s, JSONObject t) throws Exception {
        JSONObject user = s.userByName(t.getString("userMobile"));
        JSONObject game = s.game(t.getInt("gameId"));
        JSONObject item = new JSONObject();
        item.put("stanceId", t.getString("stanceId"));
        item.put("userName", user == null ? "" : user.optString("nickname"));
        item.put("userImg", user == null ? "" : user.optString("avatar"));
        item.put("userYxdId", user == null ? "" : String.valueOf(user.getInt("uid")));
        item.put("userMobile", t.getString("userMobile"));
        item.put("tradeTime", t.getString("tradeTime"));
        item.put("gameId", String.valueOf(t.getInt("gameId")));
        item.put("gameName", game == null ? "" : game.optString("title"));
        item.put("actionName", t.optString("actionName"));
        item.put("tradeAmountShow", WalletRoutes.yuan(t.getInt("tradeAmount")));
        item.put("feeAmountShow", WalletRoutes.yuan(t.getInt("feeAmount")));
        item.put("currencyType", t.getInt("currencyType"));
        item.put("promoterMobile", t.getString("promoterMobile"));
        return item;
    }
}
