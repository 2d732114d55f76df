/*
 * Replacement for the app's backend (stand-in server for runs and tests): accounts, sessions and
 * check-in: login, create_phone_user, userinfo, the chat helpers user-create and users,
 * check_phone_soundverify, versionnotice, user_tag_list, update_user_channel, checkinfo,
 * checkins_history and checkins_reward.
 */
package com.privara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // username (or mobile) + hashed password → a new session
        routes.put("login", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userByName(r.str("username"));
                if (user == null || !ServerState.passwordMatches(user, r.str("password"))) {
                    throw new ApiException(1, "用户名或密码错误");
                }
                JSONObject result = new JSONObject();
                result.put("uid", String.valueOf(user.getInt("uid")));
                result.put("session_id", s.newSession(user));
                result.put("mobile_is_verify", user.optBoolean("mobile_is_verify", true));
                return Reply.ok(result);
            }
        });

        // a new account for a mobile number, logged in at once
        routes.put("create_phone_user", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String mobile = r.str("mobile").trim();
                if (mobile.length() == 0 || r.str("password").length() == 0) {
                    throw new ApiException(1, "手机号或密码不能为空");
                }
                if (s.userByName(mobile) != null) {
                    throw new ApiException(2, "该手机号已注册");
                }
                JSONObject user = new JSONObject();
                user.put("uid", s.nextUid());
                user.put("username", mobile);
                user.put("mobile", mobile);
                user.put("passwordHash", r.str("password"));
                user.put("nickname", "");
                user.put("mobile_is_verify", true);
                user.put("balance", 0);
                user.put("experience", 0);
                s.array("accounts").put(user);
                JSONObject result = new JSONObject();
                result.put("uid", String.valueOf(user.getInt("uid")));
                result.put("session_id", s.newSession(user));
                return Reply.ok(result);
            }
        });

        // one uid → an object; a csv ("5,9,") → an array of the known ones
        routes.put("userinfo", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String uid = r.str("uid").trim();
                if (uid.contains(",")) {
                    JSONArray users = new JSONArray();
                    for (String one : ServerState.csv(uid)) {
                        JSONObject user = s.user(toInt(one));
                        if (user != null) {
                            users.put(profile(s, user));
                        }
                    }
                    return Reply.ok(users);
                }
                JSONObject user = s.user(toInt(uid));
                if (user == null) {
                    throw new ApiException(1, "用户不存在");
                }
                return Reply.ok(profile(s, user));
            }
        });

        // the chat name of a user, made on first request
        routes.put("user-create", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("uid"));
                if (user == null) {
                    throw new ApiException(1, "用户不存在");
                }
                if (user.optString("im", "").length() == 0) {
                    user.put("im", "privara" + user.getInt("uid"));
                }
                return Reply.ok(user.getString("im"));
            }
        });

        // chat names (csv) → {name: uid} for the known ones
        routes.put("users", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject result = new JSONObject();
                for (String im : ServerState.csv(r.str("username"))) {
                    for (JSONObject user : s.list("accounts")) {
                        if (im.equalsIgnoreCase(user.optString("im"))) {
                            result.put(im, user.getInt("uid"));
                        }
                    }
                }
                return Reply.ok(result);
            }
        });

        // true while the user's mobile is not verified yet (the client then asks to register it)
        routes.put("check_phone_soundverify", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                return Reply.ok(!user.optBoolean("mobile_is_verify", true));
            }
        });

        // the version notice of the cash wallet: remembered once per account
        routes.put("module_rmb/account/versionnotice", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("accountId"));
                if (user != null) {
                    user.put("versionNotice", r.str("orderId"));
                }
                return Reply.ok(true);
            }
        });

        routes.put("service_push/backend/user_tag_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("uid"));
                return Reply.ok(user != null && user.has("tags") ? user.getJSONArray("tags") : new JSONArray());
            }
        });

        routes.put("service_push/backend/update_user_channel", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("uid"));
                if (user != null) {
                    user.put("pushChannel", r.str("channelId"));
                }
                return Reply.ok(true);
            }
        });

        // sign in today: adds today's date and the reward; errorCode 1 when already signed
        routes.put("checkinfo", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray dates = checkins(s, user.getInt("uid"));
                String today = ServerState.today();
                for (int i = 0; i < dates.length(); i++) {
                    if (today.equals(dates.getString(i))) {
                        throw new ApiException(1, "今日已签到");
                    }
                }
                dates.put(today);
                int money = s.object("checkin").optInt("reward", 0);
                MallRoutes.changeBalance(s, user, money, "reward_checkins", "签到奖励");
                JSONObject result = new JSONObject();
                result.put("money", money);
                result.put("message", "签到成功，获得" + money + "游币");
                return Reply.ok(result);
            }
        });

        // the signed dates between start_time and end_time (yyyy-MM-dd, both included)
        routes.put("checkins_history", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                List<String> dates = signedBetween(s, user.getInt("uid"), r.str("start_time"), r.str("end_time"));
                return Reply.ok(new JSONArray(dates));
            }
        });

        // {running_days (up to today), cumulative_days (in the range), today_reward}
        routes.put("checkins_reward", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                int uid = user.getInt("uid");
                List<String> all = signedBetween(s, uid, "", "");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(System.currentTimeMillis());
                if (!all.contains(fmt.format(day.getTime()))) {
                    day.add(Calendar.DAY_OF_MONTH, -1);
                }
                int running = 0;
                while (all.contains(fmt.format(day.getTime()))) {
                    running++;
                    day.add(Calendar.DAY_OF_MONTH, -1);
                }
                JSONObject result = new JSONObject();
                result.put("running_days", running);
                result.put("cumulative_days", signedBetween(s, uid, r.str("start_time"), r.str("end_time")).size());
                result.put("today_reward", s.object("checkin").optInt("reward", 0));
                return Reply.ok(result);
            }
        });
    }

    /** The public profile of an account, with its level worked out from the experience. */
    static JSONObject profile(ServerState s, JSONObject user) throws Exception {
        JSONObject p = new JSONObject();
        p.put("uid", user.getInt("uid"));
        p.put("nickname", user.optString("nickname", ""));
        p.put("email", user.optString("email", ""));
        p.put("mobile", user.optString("mobile", ""));
        p.put("avatar", user.optString("avatar", ""));
        p.put("sex", user.optInt("sex", 0));
        p.put("birthday", user.optString("birthday", ""));
        p.put("summary", user.optString("summary", ""));
        int experience = user.optInt("experience", 0);
        p.put("experience", experience);
        String levelName = "";
        int levelMax = 0;
        JSONArray levels = s.array("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            levelName = level.getString("name");
            levelMax = level.getInt("max");
            if (experience < levelMax) {
                break;
            }
        }
        p.put("level_name", levelName);
        p.put("level_max", levelMax);
        p.put("province", user.optString("province", ""));
        p.put("city", user.optString("city", ""));
        p.put("region", user.optString("region", ""));
        return p;
    }

    static JSONArray checkins(ServerState s, int uid) throws Exception {
        JSONObject all = s.object("checkins");
        String key = String.valueOf(uid);
        if (!all.has(key)) {
            all.put(key, new JSONArray());
        }
        return all.getJSONArray(key);
    }

    /** Sorted signed dates within [from, to]; an empty bound is open. */
    static List<String> signedBetween(ServerState s, int uid, String from, String to) throws Exception {
        JSONArray dates = checkins(s, uid);
        // only the day counts: "2026-12-16 23:59:59" bounds like "2026-12-16"
        from = from.length() > 10 ? from.substring(0, 10) : from;
        to = to.length() > 10 ? to.substring(0, 10) : to;
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < dates.length(); i++) {
            String d = dates.getString(i);
            if ((from.length() == 0 || d.compareTo(from) >= 0) && (to.length() == 0 || d.compareTo(to) <= 0)) {
                out.add(d);
            }
        }
        Collections.sort(out);
        return out;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
