/*
 * Replacement for the app's backend (stand-in server for runs and tests): one activity (event) and
 * taking part in it. activityshow, the reward choice of an activity that offers gift bags
 * (v3_select), the proof pictures of a player (module_android_activity/fileUpload/upload_pic, the
 * files kept), and the sign-up forms sent from the secretary chat
 * (module_android_activity/add_charge_info, activity/lottery/subinfo).
 */
package com.privara.server;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ActivityRoutes {

    private ActivityRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // one activity with its page (body) and, where it offers gift bags, the reward choice
        // (v3data; checked is the asking user's choice) — "false" where it offers none
        routes.put("activityshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject a = activity(s, r.integer("atid", 0));
                JSONObject item = MallRoutes.activityAnswer(a);
                item.remove("rewards");
                item.put("type", a.optString("type", "0"));
                item.put("body", a.optString("body", ""));
                item.put("v4data", "false");
                if (a.has("rewards")) {
                    JSONObject rewards = a.getJSONObject("rewards");
                    String chosen = choice(s, a.getInt("atid"), r.uid("uid"));
                    JSONObject v3 = new JSONObject();
                    v3.put("v3_actid", a.getInt("atid"));
                    v3.put("is_over", item.optInt("status") == 2 ? 1 : 0);
                    v3.put("share_title", a.getString("title"));
                    v3.put("share_pic", a.optString("url"));
                    v3.put("share_des", rewards.optString("des", a.getString("title")));
                    v3.put("url", "/page/activities/" + a.getInt("atid"));
                    JSONArray bags = new JSONArray();
                    JSONArray given = rewards.getJSONArray("giftbags");
                    for (int i = 0; i < given.length(); i++) {
                        JSONObject bag = ServerState.copy(given.getJSONObject(i));
                        bag.put("checked", bag.getString("depot_id").equals(chosen) ? 1 : 0);
                        bags.put(bag);
                    }
                    v3.put("giftbags", bags);
                    item.put("v3data", v3);
                } else {
                    item.put("v3data", "false");
                }
                return Reply.ok(item);
            }
        });

        // a player takes part by choosing one gift bag; once per player, while the activity runs
        routes.put("v3_select", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject a = activity(s, r.integer("v3_actid", 0));
                if (!a.has("rewards") || MallRoutes.activityAnswer(a).optInt("status") == 2) {
                    throw new ApiException(401, "活动已结束");
                }
                if (choice(s, a.getInt("atid"), user.getInt("uid")) != null) {
                    throw new ApiException(402, "您已经参加过该活动了");
                }
                boolean known = false;
                JSONArray bags = a.getJSONObject("rewards").getJSONArray("giftbags");
                for (int i = 0; i < bags.length(); i++) {
                    known |= bags.getJSONObject(i).getString("depot_id").equals(r.str("depot_id"));
                }
                if (!known) {
                    throw new ApiException(403, "没有这个奖励");
                }
                JSONObject join = new JSONObject();
                join.put("atid", a.getInt("atid"));
                join.put("uid", user.getInt("uid"));
                join.put("depot_id", r.str("depot_id"));
                join.put("time", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                s.array("activityJoins").put(join);
                return Reply.ok(true);
            }
        });

        // proof pictures of a player for an activity: the files are kept, the upload recorded
        routes.put("module_android_activity/fileUpload/upload_pic", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                if (r.files.isEmpty()) {
                    throw new ApiException(404, "请先添加图片");
                }
                JSONArray paths = new JSONArray();
                for (ApiRequest.Upload f : r.files) {
                    String path = s.storeFile("activity", f);
                    paths.put(path);
                }
                JSONObject upload = new JSONObject();
                upload.put("uid", user.getInt("uid"));
                upload.put("activityId", r.integer("activityId", -1));
                upload.put("activityDesc", r.str("activityDesc"));
                upload.put("files", paths);
                upload.put("time", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                s.array("activityUploads").put(upload);
                return Reply.ok(true);
            }
        });

        // a top-up sign-up form (its fields as sent, with the uid)
        routes.put("module_android_activity/add_charge_info", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                s.userOrFail(r.uid("uid"));
                s.array("chargeInfos").put(form(r));
                return Reply.ok(true);
            }
        });

        // a lottery sign-up form of the secretary chat; one per player and form (its hidden fields)
        routes.put("activity/lottery/subinfo", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                s.userOrFail(r.uid("uid"));
                JSONObject form = form(r);
                for (JSONObject sent : s.list("lotteryInfos")) {
                    if (sent.optString("uid").equals(form.optString("uid")) && sameHidden(sent, form)) {
                        throw new ApiException(500, "不能重复提交了");
                    }
                }
                s.array("lotteryInfos").put(form);
                return Reply.ok(true);
            }
        });
    }

    static JSONObject activity(ServerState s, int atid) throws Exception {
        for (JSONObject a : s.list("activities")) {
            if (a.getInt("atid") == atid) {
                return a;
            }
        }
        throw new ApiException(404, "活动不存在");
    }

    /** The gift bag the user chose in the activity, or null. */
    static String choice(ServerState s, int atid, int uid) throws Exception {
        for (JSONObject j : s.list("activityJoins")) {
            if (j.getInt("atid") == atid && j.getInt("uid") == uid) {
                return j.getString("depot_id");
            }
        }
        return null;
    }

    /** The form fields sent, without the parameters every request carries. */
    static JSONObject form(ApiRequest r) throws Exception {
        JSONObject form = new JSONObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (!k.equals("version") && !k.equals("idcode") && !k.equals("appname") && !k.equals("channel")
                    && !k.equals("session_id") && !k.equals("source")) {
                form.put(k, e.getValue());
            }
        }
        return form;
    }

    static boolean sameHidden(JSONObject a, JSONObject b) throws Exception {
        boolean any = false;
        Iterator<String> keys = b.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.endsWith("_hidden")) {
                any = true;
                if (!b.getString(k).equals(a.optString(k))) {
                    return false;
                }
            }
        }
        return any;
    }
}
