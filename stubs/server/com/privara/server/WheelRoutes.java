/*
 * Replacement for the app's backend (stand-in server for runs and tests): the lucky-draw wheel:
 * module_wheel/wheel/query (its prize slots), module_wheel/wheel/free (the cost of a spin and the
 * user's free spins left today) and module_wheel/wheel/run (a spin: a free one while any is left,
 * else paid from the coins; errorCode 999 when neither). The data file's "wheel" holds the cost,
 * the daily free spins and the prizes with their weights; a prize of linkType 0 pays coins, 6 cash
 * (fen, to the promoter wallet), 3 gives one more free spin and 5 is nothing. Wins go to "wins"
 * (module_wheel/wheel/querywin in MallRoutes lists them); "wheelSpins" counts each user's free
 * spins per day.
 */
package com.privara.server;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class WheelRoutes {

    private static final Random RANDOM = new Random();

    private WheelRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // [{detailList: [{detailId, prizeName, prizeImg, linkType}]}]
        routes.put("module_wheel/wheel/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject wheel = s.object("wheel");
                if (!wheel.optBoolean("active", true)) {
                    throw new ApiException(1, "转盘活动已结束");
                }
                JSONArray details = new JSONArray();
                JSONArray prizes = wheel.getJSONArray("prizes");
                for (int i = 0; i < prizes.length(); i++) {
                    JSONObject prize = prizes.getJSONObject(i);
                    details.put(new JSONObject().put("detailId", prize.getString("detailId"))
                            .put("prizeName", prize.getString("prizeName"))
                            .put("prizeImg", prize.optString("prizeImg"))
                            .put("linkType", prize.getInt("linkType")));
                }
                return Reply.ok(new JSONArray().put(new JSONObject().put("detailList", details)));
            }
        });

        // [{cost, freeNumber}]
        routes.put("module_wheel/wheel/free", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject result = new JSONObject();
                result.put("cost", s.object("wheel").optInt("cost"));
                result.put("freeNumber", freeLeft(s, user.getInt("uid")));
                return Reply.ok(new JSONArray().put(result));
            }
        });

        // one spin: [{prize{detailId, prizeName, linkType}}]
        routes.put("module_wheel/wheel/run", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                int uid = user.getInt("uid");
                JSONObject wheel = s.object("wheel");
                JSONObject spins = spins(s, uid);
                if (freeLeft(s, uid) > 0) {
                    if (spins.optInt("bonus") > 0) {
                        spins.put("bonus", spins.optInt("bonus") - 1);
                    } else {
                        spins.put("used", spins.optInt("used") + 1);
                    }
                } else if (user.optInt("balance", 0) >= wheel.optInt("cost")) {
                    MallRoutes.changeBalance(s, user, -wheel.optInt("cost"), "wheel", "幸运大转盘");
                } else {
                    throw new ApiException(999, "余额不足");
                }
                JSONObject prize = draw(wheel.getJSONArray("prizes"));
                switch (prize.getInt("linkType")) {
                    case 0:
                        MallRoutes.changeBalance(s, user, prize.optInt("coins"), "wheel_prize",
                                "转盘奖励：" + prize.getString("prizeName"));
                        break;
                    case 3:
                        spins.put("bonus", spins.optInt("bonus") + 1);
                        break;
                    case 6:
                        for (JSONObject w : s.list("rmbAccounts")) {
                            if (w.getInt("accountId") == uid) {
                                w.put("balance", w.optInt("balance") + prize.optInt("fen"));
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (prize.getInt("linkType") != 5) {
                    s.array("wins").put(new JSONObject().put("uid", uid)
                            .put("userName", user.optString("nickname"))
                            .put("prizeName", prize.getString("prizeName"))
                            .put("detailId", prize.getString("detailId"))
                            .put("recordTime", ServerState.now("yyyy-MM-dd HH:mm:ss")));
                }
                JSONObject won = new JSONObject().put("detailId", prize.getString("detailId"))
                        .put("prizeName", prize.getString("prizeName")).put("linkType", prize.getInt("linkType"));
                return Reply.ok(new JSONArray().put(new JSONObject().put("prize", won)));
            }
        });
    }

    /** Today's record of the user's free spins: {date, used, bonus}; a new day starts afresh. */
    static JSONObject spins(ServerState s, int uid) throws Exception {
        JSONObject all = s.object("wheelSpins");
        JSONObject mine = all.optJSONObject(String.valueOf(uid));
        if (mine == null || !ServerState.today().equals(mine.optString("date"))) {
            int bonus = mine == null ? 0 : mine.optInt("bonus");
            mine = new JSONObject().put("date", ServerState.today()).put("used", 0).put("bonus", bonus);
            all.put(String.valueOf(uid), mine);
        }
        return mine;
    }

    static int freeLeft(ServerState s, int uid) throws Exception {
        JSONObject spins = spins(s, uid);
        return Math.max(0, s.object("wheel").optInt("dailyFree") - spins.optInt("used")) + spins.optInt("bonus");
    }

    /** One prize, drawn by the prizes' weights. */
    static JSONObject draw(JSONArray prizes) throws Exception {
        int total = 0;
        for (int i = 0; i < prizes.length(); i++) {
            total += prizes.getJSONObject(i).optInt("weight", 1);
        }
        int pick = RANDOM.nextInt(total);
        for (int i = 0; i < prizes.length(); i++) {
            pick -= prizes.getJSONObject(i).optInt("weight", 1);
            if (pick < 0) {
                return prizes.getJSONObject(i);
            }
        }
        return prizes.getJSONObject(prizes.length() - 1);
    }
}
