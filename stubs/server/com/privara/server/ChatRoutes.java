/*
 * Replacement for the app's backend (stand-in server for runs and tests): chat and friends. The
 * routes the Easemob stand-in (stubs/java/com/easemob/chat/EMChatManager) calls instead of
 * Easemob's cloud: chat-login, chat-send (a picture or voice file is stored and served under
 * /files/), chat-poll (each message and contact event handed out once), chat-contacts and
 * chat-contact (add, accept, refuse, delete); the chat helpers member-list, group-create,
 * group-addMember, group-deleteMember and codeword_lottery; and the friend look-ups
 * matching_friend (search_user is SearchRoutes'). Chat names are the accounts' "im" (user-create makes one);
 * the state is the data file's "chat" section (password, contacts, requests, groups, inboxes,
 * events, the log of every message sent) and its "codewords".
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // username, password → the user is online (may send and poll)
        routes.put("chat-login", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String user = r.str("username").toLowerCase();
                if (account(s, user) == null) {
                    throw new ApiException(1, "用户不存在");
                }
                // The password is checked against one value kept in the "chat" section, shared by
                // every chat name. Easemob's cloud, which this route replaces, checks each user's
                // own password.
                if (!chat(s).optString("password").equals(r.str("password"))) {
                    throw new ApiException(2, "密码错误");
                }
                chat(s).getJSONObject("online").put(user, true);
                return Reply.ok(true);
            }
        });

        // a message to a user (Chat) or to a group (GroupChat); a picture or voice comes as part "file"
        routes.put("chat-send", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String from = online(s, r.str("from"));
                String to = r.str("to");
                String type = r.str("type");
                boolean group = "GroupChat".equals(r.str("chatType"));
                JSONObject message = new JSONObject();
                message.put("msgId", r.has("msgId") ? r.str("msgId") : "m" + (chat(s).getJSONArray("log").length() + 1));
                message.put("from", from);
                message.put("to", to);
                message.put("chatType", group ? "GroupChat" : "Chat");
                message.put("type", type);
                message.put("time", r.has("time") ? Long.parseLong(r.str("time")) : System.currentTimeMillis());
                JSONObject result = new JSONObject();
                if ("TXT".equals(type)) {
                    message.put("text", r.str("text"));
                } else if ("IMAGE".equals(type) || "VOICE".equals(type)) {
                    ApiRequest.Upload file = r.file("file");
                    if (file == null || file.content.length == 0) {
                        throw new ApiException(4, "文件不能为空");
                    }
                    String url = s.storeFile("chat", file);
                    message.put("url", url);
                    result.put("url", url);
                    if ("IMAGE".equals(type)) {
                        message.put("thumbnailUrl", url);
                        message.put("width", r.integer("width", 0));
                        message.put("height", r.integer("height", 0));
                        result.put("thumbnailUrl", url);
                    } else {
                        message.put("length", r.integer("length", 0));
                    }
                } else {
                    throw new ApiException(3, "不支持的消息类型");
                }
                List<String> receivers = new ArrayList<String>();
                if (group) {
                    JSONObject g = group(s, to);
                    if (g == null) {
                        throw new ApiException(5, "群组不存在");
                    }
                    JSONObject sender = account(s, from);
                    if (!contains(g.getJSONArray("members"), String.valueOf(sender.getInt("uid")))) {
                        throw new ApiException(6, "不是群成员");
                    }
                    JSONArray members = g.getJSONArray("members");
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = s.user(Integer.parseInt(members.getString(i)));
                        if (member != null && member.has("im") && !from.equals(member.getString("im"))) {
                            receivers.add(member.getString("im"));
                        }
                    }
                } else {
                    if (account(s, to.toLowerCase()) == null) {
                        throw new ApiException(1, "用户不存在");
                    }
                    receivers.add(to.toLowerCase());
                }
                for (String receiver : receivers) {
                    queue(s, "inbox", receiver).put(message);
                }
                chat(s).getJSONArray("log").put(message);
                return Reply.ok(result);
            }
        });

        // the user's new messages and contact events, each handed out once
        routes.put("chat-poll", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String user = online(s, r.str("username"));
                JSONObject result = new JSONObject();
                result.put("messages", queue(s, "inbox", user));
                result.put("events", queue(s, "events", user));
                chat(s).getJSONObject("inbox").remove(user);
                chat(s).getJSONObject("events").remove(user);
                return Reply.ok(result);
            }
        });

        // the user's friends (chat names)
        routes.put("chat-contacts", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                return Reply.ok(list(s, "contacts", online(s, r.str("username"))));
            }
        });

        // add (a request to target), accept or refuse target's request, delete a friend
        routes.put("chat-contact", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String user = online(s, r.str("username"));
                String target = r.str("target").toLowerCase();
                String action = r.str("action");
                if (account(s, target) == null) {
                    throw new ApiException(1, "用户不存在");
                }
                if (target.equals(user)) {
                    throw new ApiException(7, "不能对自己操作");
                }
                JSONArray friends = list(s, "contacts", user);
                JSONArray asked = list(s, "requests", user);
                if ("add".equals(action)) {
                    if (contains(friends, target)) {
                        throw new ApiException(8, "已经是好友");
                    }
                    JSONArray targetAsked = list(s, "requests", target);
                    if (!contains(targetAsked, user)) {
                        targetAsked.put(user);
                    }
                    event(s, target, "invited", user, r.str("reason"));
                } else if ("accept".equals(action) || "refuse".equals(action)) {
                    if (!contains(asked, target)) {
                        throw new ApiException(9, "没有该好友请求");
                    }
                    remove(asked, target);
                    if ("accept".equals(action)) {
                        friends.put(target);
                        JSONArray theirs = list(s, "contacts", target);
                        if (!contains(theirs, user)) {
                            theirs.put(user);
                        }
                        event(s, target, "agreed", user, null);
                        event(s, user, "added", target, null);
                    } else {
                        event(s, target, "refused", user, null);
                    }
                } else if ("delete".equals(action)) {
                    if (!contains(friends, target)) {
                        throw new ApiException(10, "不是好友");
                    }
                    remove(friends, target);
                    remove(list(s, "contacts", target), user);
                    event(s, target, "deleted", user, null);
                    event(s, user, "deleted", target, null);
                } else {
                    throw new ApiException(3, "未知操作");
                }
                return Reply.ok(true);
            }
        });

        // groupId → the members' uids (as strings)
        routes.put("member-list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = group(s, r.str("groupId"));
                if (g == null) {
                    throw new ApiException(5, "群组不存在");
                }
                return Reply.ok(g.getJSONArray("members"));
            }
        });

        // the chat group of a game (made on first request); the asking user (session) joins it
        routes.put("group-create", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gid = r.integer("gid", -1);
                if (gid <= 0 || r.str("gname").length() == 0) {
                    throw new ApiException(11, "缺少游戏");
                }
                JSONObject found = null;
                for (JSONObject g : ServerState.list(chat(s).getJSONArray("groups"))) {
                    if (g.getInt("gid") == gid) {
                        found = g;
                    }
                }
                if (found == null) {
                    found = new JSONObject();
                    found.put("groupId", String.valueOf(1400000000L + gid));
                    found.put("gid", gid);
                    found.put("name", r.str("gname"));
                    found.put("members", new JSONArray());
                    chat(s).getJSONArray("groups").put(found);
                }
                Object uid = s.object("sessions").opt(r.str("session_id"));
                if (uid != null && !contains(found.getJSONArray("members"), String.valueOf(uid))) {
                    found.getJSONArray("members").put(String.valueOf(uid));
                }
                return Reply.ok(found.getString("groupId"));
            }
        });

        routes.put("group-addMember", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = groupOrFail(s, r.str("groupId"));
                JSONObject user = accountOrFail(s, r.str("username"));
                if (!contains(g.getJSONArray("members"), String.valueOf(user.getInt("uid")))) {
                    g.getJSONArray("members").put(String.valueOf(user.getInt("uid")));
                }
                return Reply.ok(true);
            }
        });

        routes.put("group-deleteMember", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = groupOrFail(s, r.str("groupId"));
                JSONObject user = accountOrFail(s, r.str("username"));
                if (!remove(g.getJSONArray("members"), String.valueOf(user.getInt("uid")))) {
                    throw new ApiException(6, "不是群成员");
                }
                return Reply.ok(true);
            }
        });

        // uid, activityId, keyword → the prize text of that codeword, once per user
        routes.put("codeword_lottery", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                for (JSONObject codeword : s.list("codewords")) {
                    if (codeword.optString("activityId").equals(r.str("activityId"))
                            && codeword.optString("keyword").equalsIgnoreCase(r.str("keyword").trim())) {
                        JSONArray winners = codeword.optJSONArray("winners");
                        if (winners == null) {
                            winners = new JSONArray();
                            codeword.put("winners", winners);
                        }
                        if (contains(winners, String.valueOf(user.getInt("uid")))) {
                            throw new ApiException(2, "您已经参与过了");
                        }
                        winners.put(String.valueOf(user.getInt("uid")));
                        return Reply.ok(codeword.getString("prize"));
                    }
                }
                throw new ApiException(1, "暗语不正确");
            }
        });

        // mobiles (one csv) → the accounts with those numbers, but the asking user
        routes.put("matching_friend", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                s.userOrFail(r.uid("uid"));
                JSONArray result = new JSONArray();
                for (String mobile : ServerState.csv(r.str("mobile"))) {
                    for (JSONObject user : s.list("accounts")) {
                        if (mobile.endsWith(user.optString("mobile", "-")) && user.getInt("uid") != r.uid("uid")) {
                            JSONObject match = new JSONObject();
                            match.put("uid", user.getInt("uid"));
                            match.put("mobile", user.getString("mobile"));
                            result.put(match);
                        }
                    }
                }
                return Reply.ok(result);
            }
        });
    }

    // ---- state

    /** The "chat" section, with its parts made on first use. */
    static JSONObject chat(ServerState s) throws org.json.JSONException {
        JSONObject chat = s.object("chat");
        for (String key : new String[] { "online", "contacts", "requests", "inbox", "events" }) {
            if (!chat.has(key)) {
                chat.put(key, new JSONObject());
            }
        }
        for (String key : new String[] { "groups", "log" }) {
            if (!chat.has(key)) {
                chat.put(key, new JSONArray());
            }
        }
        return chat;
    }

    /** The account with this chat name, or null. */
    static JSONObject account(ServerState s, String im) throws Exception {
        for (JSONObject user : s.list("accounts")) {
            if (im.length() > 0 && im.equalsIgnoreCase(user.optString("im"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject accountOrFail(ServerState s, String im) throws Exception {
        JSONObject user = account(s, im);
        if (user == null) {
            throw new ApiException(1, "用户不存在");
        }
        return user;
    }

    /** The chat name (lower case) when that user has logged in to chat; refused otherwise. */
    private static String online(ServerState s, String im) throws Exception {
        String user = im.toLowerCase();
        if (!chat(s).getJSONObject("online").optBoolean(user)) {
            throw new ApiException(12, "未登录聊天服务器");
        }
        return user;
    }

    static JSONObject group(ServerState s, String groupId) throws Exception {
        for (JSONObject g : ServerState.list(chat(s).getJSONArray("groups"))) {
            if (g.getString("groupId").equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    private static JSONObject groupOrFail(ServerState s, String groupId) throws Exception {
        JSONObject g = group(s, groupId);
        if (g == null) {
            throw new ApiException(5, "群组不存在");
        }
        return g;
    }

    /** One user's list in a section of "chat" (contacts, requests), made on first use. */
    static JSONArray list(ServerState s, String section, String user) throws Exception {
        JSONObject map = chat(s).getJSONObject(section);
        if (!map.has(user)) {
            map.put(user, new JSONArray());
        }
        return map.getJSONArray(user);
    }

    private static JSONArray queue(ServerState s, String section, String user) throws Exception {
        return list(s, section, user);
    }

    private static void event(ServerState s, String to, String kind, String user, String reason) throws Exception {
        JSONObject event = new JSONObject();
        event.put("event", kind);
        event.put("user", user);
        if (reason != null) {
            event.put("reason", reason);
        }
        queue(s, "events", to).put(event);
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.optString(i))) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }
}
