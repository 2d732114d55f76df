/*
 * Replacement for the app's backend (stand-in server for runs and tests): accounts, sessions and
 * check-in: login, create_phone_user, verify_mobile, send_phone_verifycode, check_phone_verifycode,
 * reset_pwd, modify_mobile, modify_user, useravatar, perfect_task_list, systemfeedback, userinfo,
 * the chat helpers user-create and users, check_phone_soundverify, versionnotice, user_tag_list, update_user_channel, checkinfo,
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

    private static final java.util.Random RANDOM = new java.util.Random();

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
                user.put("avatar", "/img/avatars/default.png");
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

        // registration check: an error when the mobile already belongs to (another) account
        routes.put("verify_mobile", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject owner = s.userByName(r.str("mobile").trim());
                if (owner != null && owner.getInt("uid") != r.uid("uid")) {
                    throw new ApiException(2, "该手机号已注册");
                }
                return Reply.ok(true);
            }
        });

        // makes a new code for the mobile (no SMS goes out: it is logged and kept for tests)
        routes.put("send_phone_verifycode", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String mobile = r.str("mobile").trim();
                if (mobile.length() != 11) {
                    throw new ApiException(1, "手机号格式不正确");
                }
                // the client takes four digits (InputValidator.isValidCode)
                String code = String.valueOf(1000 + RANDOM.nextInt(9000));
                s.object("verifyCodes").put(mobile, code);
                System.err.println("[privara-server] verify code for " + mobile + " ("
                        + ("1".equals(r.str("sms")) ? "sms" : "voice") + "): " + code);
                return Reply.ok(true);
            }
        });

        // a right code; from a session whose phone is not verified yet, the mobile becomes its bound phone
        routes.put("check_phone_verifycode", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String mobile = r.str("mobile").trim();
                checkCode(s, mobile, r.str("verifycode"));
                JSONObject user = userBySession(s, r.str("session_id"));
                if (user != null && !user.optBoolean("mobile_is_verify", true)) {
                    JSONObject owner = s.userByName(mobile);
                    if (owner != null && owner != user) {
                        throw new ApiException(2, "该手机号已注册");
                    }
                    user.put("mobile", mobile);
                    user.put("mobile_is_verify", true);
                }
                return Reply.ok(true);
            }
        });

        // a new password for the account of a mobile
        routes.put("reset_pwd", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userByName(r.str("mobile").trim());
                if (user == null) {
                    throw new ApiException(1, "该手机号未注册");
                }
                if (r.str("password").length() == 0) {
                    throw new ApiException(2, "密码不能为空");
                }
                user.remove("password");
                user.put("passwordHash", r.str("password"));
                return Reply.ok(true);
            }
        });

        // moves the account to a new mobile: needs the password and the code sent to the new one
        routes.put("modify_mobile", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                String mobile = r.str("mobile").trim();
                if (!ServerState.passwordMatches(user, r.str("password"))) {
                    throw new ApiException(1, "密码错误");
                }
                JSONObject owner = s.userByName(mobile);
                if (owner != null && owner != user) {
                    throw new ApiException(2, "该手机号已注册");
                }
                checkCode(s, mobile, r.str("verifycode"));
                if (user.optString("username").equals(user.optString("mobile"))) {
                    user.put("username", mobile);
                }
                user.put("mobile", mobile);
                user.put("mobile_is_verify", true);
                return Reply.ok(true);
            }
        });

        // profile fields as sent; a profile task done for the first time pays its coins
        routes.put("modify_user", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                List<String> doneBefore = doneProfileTasks(s, user);
                String[] keys = {"nickname", "summary", "birthday", "email", "province", "city", "region"};
                for (String k : keys) {
                    if (r.has(k)) {
                        user.put(k, r.str(k));
                    }
                }
                if (r.has("sex")) {
                    user.put("sex", r.str("sex").length() == 0 ? 0 : r.integer("sex", 0));
                }
                payProfileTasks(s, user, doneBefore);
                return Reply.ok(true);
            }
        });

        // a new avatar (the picture itself is not kept: a new placeholder path stands for it)
        routes.put("useravatar", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                if (r.integer("_files", 0) == 0) {
                    throw new ApiException(1, "请选择头像图片");
                }
                List<String> doneBefore = doneProfileTasks(s, user);
                int n = user.optInt("avatarUploads", 0) + 1;
                user.put("avatarUploads", n);
                user.put("avatar", "/img/avatars/" + user.getInt("uid") + "-" + n + ".png");
                payProfileTasks(s, user, doneBefore);
                return Reply.ok(true);
            }
        });

        // the profile tasks and whether each is done: [{action, money, finish_status}]
        routes.put("perfect_task_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                List<String> done = doneProfileTasks(s, user);
                JSONArray result = new JSONArray();
                for (JSONObject task : s.list("profileTasks")) {
                    JSONObject item = new JSONObject();
                    item.put("action", task.getString("action"));
                    item.put("money", task.getInt("money"));
                    item.put("finish_status", done.contains(task.getString("action")));
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // feedback is kept with its sender and app version
        routes.put("systemfeedback", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                if (r.str("feedback").trim().length() == 0) {
                    throw new ApiException(1, "反馈内容不能为空");
                }
                JSONObject fb = new JSONObject();
                fb.put("uid", r.str("uid"));
                fb.put("feedback", r.str("feedback"));
                fb.put("appver", r.str("appver"));
                fb.put("iosver", r.str("iosver"));
                fb.put("time", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                s.array("feedbacks").put(fb);
                return Reply.ok(true);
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

        // true once the user's mobile is verified (false: the client asks to verify it before
        // login-gated actions, and RegisterPhone sets it true after verifying)
        routes.put("check_phone_soundverify", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                return Reply.ok(user.optBoolean("mobile_is_verify", true));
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

    /** The account whose current session the request carries, or null. */
    static JSONObject userBySession(ServerState s, String session) throws Exception {
        if (session.length() == 0) {
            return null;
        }
        for (JSONObject user : s.list("accounts")) {
            if (session.equals(user.optString("session_id"))) {
                return user;
            }
        }
        return null;
    }

    /** An error unless the code is the last one sent to the mobile. */
    static void checkCode(ServerState s, String mobile, String code) throws Exception {
        JSONObject codes = s.object("verifyCodes");
        if (code.length() == 0 || !code.trim().equals(codes.optString(mobile, null))) {
            throw new ApiException(3, "验证码错误");
        }
    }

    /** The profile tasks (upload-avatar, nickname, summary, sex, birthday, location) the account has done. */
    static List<String> doneProfileTasks(ServerState s, JSONObject user) throws Exception {
        List<String> done = new ArrayList<String>();
        if (user.optInt("avatarUploads", 0) > 0) {
            done.add("upload-avatar");
        }
        if (user.optString("nickname").length() > 0) {
            done.add("nickname");
        }
        if (user.optString("summary").length() > 0) {
            done.add("summary");
        }
        if (user.optInt("sex", 0) == 1 || user.optInt("sex", 0) == 2) {
            done.add("sex");
        }
        if (user.optString("birthday").length() > 0) {
            done.add("birthday");
        }
        if (user.optString("province").length() > 0) {
            done.add("location");
        }
        return done;
    }

    /** Pays the coins of each profile task done now that was not done before. */
    static void payProfileTasks(ServerState s, JSONObject user, List<String> doneBefore) throws Exception {
        List<String> doneNow = doneProfileTasks(s, user);
        for (JSONObject task : s.list("profileTasks")) {
            String action = task.getString("action");
            if (doneNow.contains(action) && !doneBefore.contains(action)) {
                MallRoutes.changeBalance(s, user, task.getInt("money"), "perfect_info", "完善资料奖励");
            }
        }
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
