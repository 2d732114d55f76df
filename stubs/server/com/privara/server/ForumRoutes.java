/*
 * Replacement for the app's backend (stand-in server for runs and tests): the forums
 * (module_forum/*; check_hot_forum and get_forum_game_list are GameRoutes', search_forum
 * SearchRoutes'; like_list, do_like, is_like). The data
 * file's forums are the boards (each tied to a game by gid), forumRecommends the forums shown at
 * a place of the app (place 1 is the hot-forum list of the find tab), topics the threads, floors
 * their numbered replies, comments the short replies under a floor and likes who praised which
 * topic. Posting a topic or a reply keeps the uploaded pictures (served under /files/forum/).
 * Texts holding one of the data file's words are refused, as the client's KeywordFilter does.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ForumRoutes {

    private ForumRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // place → the recommended forums {fid, name, logo, todayReplyNumber, totalReplyNumber,
        // totalTopicNumber}; an unknown place has none
        routes.put("module_forum/forum_recommend_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject places = s.object("forumRecommends");
                JSONArray fids = places.has(r.str("place")) ? places.getJSONArray(r.str("place")) : new JSONArray();
                JSONArray result = new JSONArray();
                for (int i = 0; i < fids.length(); i++) {
                    JSONObject f = forum(s, fids.getString(i));
                    if (f != null) {
                        result.put(forumItem(f));
                    }
                }
                return Reply.ok(result);
            }
        });

        // the forums by topics, most first
        routes.put("module_forum/hot_forum_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> forums = new ArrayList<JSONObject>();
                for (JSONObject f : s.list("forums")) {
                    forums.add(forumItem(f));
                }
                Collections.sort(forums, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("totalTopicNumber") - a.optInt("totalTopicNumber");
                    }
                });
                return Reply.ok(ServerState.page(forums, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // fid → {logo, name, totalTopicNumber}
        routes.put("module_forum/forum_detail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                return Reply.ok(forumItem(forumOrFail(s, r.str("fid"))));
            }
        });

        // fid + pageIndex/pageSize (+ subject words): the forum's topics, newest first; or
        // uid + isMyself (+ pageIndex/pageSize): the user's own topics, each with its forum
        routes.put("module_forum/topic_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                boolean mine = r.bool("isMyself");
                for (JSONObject t : s.list("topics")) {
                    boolean match = mine ? t.getInt("uid") == r.uid("uid")
                            : t.getString("fid").equals(r.str("fid"))
                                && (r.str("subject").length() == 0 || t.getString("subject").contains(r.str("subject")));
                    if (match) {
                        JSONObject item = topicItem(s, t, r.base);
                        if (mine) {
                            item.put("forum", forumItem(forum(s, t.getString("fid"))));
                        }
                        found.add(0, item);
                    }
                }
                return Reply.ok(ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", mine ? 0 : 20)));
            }
        });

        // tid → the topic with its text ([{"text": …}]) and forum
        routes.put("module_forum/topic_detail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject t = topicOrFail(s, r.str("tid"));
                JSONObject item = topicItem(s, t, r.base);
                item.put("fid", t.getString("fid"));
                item.put("isAdmin", false);
                item.put("content", new JSONArray().put(new JSONObject().put("text", t.getString("content"))).toString());
                item.put("updateTime", t.optString("updateTime", t.getString("createTime")));
                return Reply.ok(item);
            }
        });

        // tid, pageIndex or floor, pageSize, commentSize → {replys: the floors in order, each
        // with its first comments}; totalCount, currentPage (the page holding floor)
        routes.put("module_forum/get_reply_comment", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                topicOrFail(s, r.str("tid"));
                List<JSONObject> floors = floorsOf(s, r.str("tid"));
                int pageSize = Math.max(1, r.integer("pageSize", 20));
                int page = r.integer("pageIndex", 1);
                if (r.has("floor")) {
                    page = 1;
                    for (int i = 0; i < floors.size(); i++) {
                        if (floors.get(i).getInt("floor") == r.integer("floor", 0)) {
                            page = i / pageSize + 1;
                        }
                    }
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject f : floors) {
                    items.add(floorItem(s, f, r.base, r.integer("commentSize", 8)));
                }
                return Reply.ok(new JSONObject().put("replys", ServerState.page(items, page, pageSize)))
                        .with("totalCount", floors.size()).with("currentPage", page);
            }
        });

        // replyId → the floor with its tid and all its comments
        routes.put("module_forum/reply_detail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject f = floorOrFail(s, r.str("replyId"));
                return Reply.ok(floorItem(s, f, r.base, Integer.MAX_VALUE).put("tid", f.getString("tid")));
            }
        });

        // replyId, pageIndex, pageSize → the floor's comments, oldest first
        routes.put("module_forum/get_comments", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                floorOrFail(s, r.str("replyId"));
                return Reply.ok(ServerState.page(commentsOf(s, r.str("replyId")), r.integer("pageIndex", 1),
                        r.integer("pageSize", 20)));
            }
        });

        // replyId, uid, content, toUid?, parentId? → the new comment's id
        routes.put("module_forum/add_comment", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject f = floorOrFail(s, r.str("replyId"));
                String content = checkText(s, r.str("content"), "评论内容不能为空");
                JSONObject c = new JSONObject();
                c.put("id", "C" + nextId(s, "comments"));
                c.put("replyId", f.getString("id"));
                c.put("uid", user.getInt("uid"));
                c.put("toUid", r.has("toUid") ? r.integer("toUid", 0) : f.getInt("replier"));
                c.put("content", content);
                if (r.has("parentId")) {
                    c.put("parentId", r.str("parentId"));
                }
                c.put("createTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                s.array("comments").put(c);
                return Reply.ok(c.getString("id"));
            }
        });

        // id, uid → the comment deleted when it is the user's own; R {}
        routes.put("module_forum/del_comment", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray comments = s.array("comments");
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject c = comments.getJSONObject(i);
                    if (c.getString("id").equals(r.str("id"))) {
                        if (c.getInt("uid") != r.uid("uid")) {
                            throw new ApiException(3, "只能删除自己的评论");
                        }
                        comments.remove(i);
                        return Reply.ok(new JSONObject());
                    }
                }
                throw new ApiException(2, "评论不存在或已删除");
            }
        });

        // multipart replier, tid, message + pictures → a new floor at the end; its id
        routes.put("module_forum/add_reply_for_app", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("replier"));
                JSONObject t = topicOrFail(s, r.str("tid"));
                String message = checkText(s, r.str("message"), "回复内容不能为空");
                int last = 0;
                for (JSONObject f : floorsOf(s, t.getString("tid"))) {
                    last = Math.max(last, f.getInt("floor"));
                }
                JSONObject f = new JSONObject();
                f.put("id", "R" + nextId(s, "floors"));
                f.put("tid", t.getString("tid"));
                f.put("floor", last + 1);
                f.put("replier", user.getInt("uid"));
                f.put("content", message);
                f.put("createTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                f.put("pics", storePictures(s, r));
                s.array("floors").put(f);
                t.put("updateTime", f.getString("createTime"));
                forum(s, t.getString("fid")).put("totalReplyNumber", forum(s, t.getString("fid")).optInt("totalReplyNumber") + 1);
                return Reply.ok(f.getString("id"));
            }
        });

        // id, uid → the floor deleted when it is the user's own
        routes.put("module_forum/del_reply", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray floors = s.array("floors");
                for (int i = 0; i < floors.length(); i++) {
                    JSONObject f = floors.getJSONObject(i);
                    if (f.getString("id").equals(r.str("id"))) {
                        if (f.getInt("replier") != r.uid("uid")) {
                            throw new ApiException(3, "只能删除自己的回复");
                        }
                        floors.remove(i);
                        return Reply.ok(true);
                    }
                }
                throw new ApiException(2, "回复不存在或已删除");
            }
        });

        // multipart fid, uid, subject, message (+ bid, award) + pictures → the topic, newest of its forum
        routes.put("module_forum/post_topic_for_app", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject forum = forumOrFail(s, r.str("fid"));
                String subject = checkText(s, r.str("subject"), "标题不能为空");
                String message = r.str("message").trim();
                if (message.length() > 0) {
                    checkText(s, message, "");
                }
                JSONObject t = new JSONObject();
                t.put("tid", String.valueOf(nextTid(s)));
                t.put("fid", forum.getString("fid"));
                t.put("uid", user.getInt("uid"));
                t.put("subject", subject);
                t.put("content", message);
                t.put("createTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                t.put("isTop", false);
                t.put("isGood", false);
                t.put("isAsk", r.integer("award", 0) > 0);
                t.put("award", r.integer("award", 0));
                t.put("watchs", 0);
                t.put("pics", storePictures(s, r));
                s.array("topics").put(t);
                forum.put("totalTopicNumber", forum.optInt("totalTopicNumber") + 1);
                return Reply.ok(t.getString("tid"));
            }
        });

        // tid, uid → the topic (with its floors and their comments) deleted when it is the user's own
        routes.put("module_forum/delete_personal_topic", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject t = topicOrFail(s, r.str("tid"));
                if (t.getInt("uid") != r.uid("uid")) {
                    throw new ApiException(3, "只能删除自己的帖子");
                }
                removeWhere(s.array("topics"), "tid", t.getString("tid"));
                for (JSONObject f : floorsOf(s, t.getString("tid"))) {
                    removeWhere(s.array("comments"), "replyId", f.getString("id"));
                }
                removeWhere(s.array("floors"), "tid", t.getString("tid"));
                JSONObject forum = forum(s, t.getString("fid"));
                forum.put("totalTopicNumber", Math.max(0, forum.optInt("totalTopicNumber") - 1));
                return Reply.ok(true);
            }
        });

        // tid → one more watch of the topic
        routes.put("module_forum/add_watch", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject t = topicOrFail(s, r.str("tid"));
                t.put("watchs", t.optInt("watchs") + 1);
                return Reply.ok(true);
            }
        });

        // uid, pageIndex, pageSize → the user's floors, newest first, each with its topic and forum
        routes.put("module_forum/get_my_reply", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("uid")).getInt("uid");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject f : s.list("floors")) {
                    JSONObject t = topic(s, f.getString("tid"));
                    if (f.getInt("replier") == uid && t != null) {
                        JSONObject item = floorItem(s, f, r.base, 0);
                        item.remove("comments");
                        item.put("topic", new JSONObject().put("isActive", true).put("subject", t.getString("subject"))
                                .put("tid", t.getString("tid")).put("replies", floorsOf(s, t.getString("tid")).size()));
                        JSONObject forum = forum(s, t.getString("fid"));
                        item.put("forum", new JSONObject().put("logo", forum.getString("logo")).put("name", forum.getString("name")));
                        mine.add(0, item);
                    }
                }
                return Reply.ok(ServerState.page(mine, r.integer("pageIndex", 1), r.integer("pageSize", 20)))
                        .with("totalCount", mine.size());
            }
        });

        // toUid, pageIndex, pageSize → what others replied to the user, newest first: floors on
        // the user's topics (open the topic) and comments to the user (open the floor's comments)
        routes.put("module_forum/reply_at_me", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("toUid")).getInt("uid");
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject f : s.list("floors")) {
                    JSONObject t = topic(s, f.getString("tid"));
                    if (t != null && t.getInt("uid") == uid && f.getInt("replier") != uid) {
                        items.add(atMe("帖子", f.getInt("replier"), uid, f.getString("createTime"),
                                t.getString("subject"), "topic", 0, t.getString("tid"), f.getString("content")));
                    }
                }
                for (JSONObject c : s.list("comments")) {
                    JSONObject f = floor(s, c.getString("replyId"));
                    if (f != null && c.getInt("toUid") == uid && c.getInt("uid") != uid) {
                        items.add(atMe("回复", c.getInt("uid"), uid, c.getString("createTime"),
                                f.getString("content"), "reply", 1, f.getString("id"), c.getString("content")));
                    }
                }
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("createTime").compareTo(a.optString("createTime"));
                    }
                });
                int pageIndex = r.integer("pageIndex", 1);
                int pageSize = r.integer("pageSize", 20);
                return Reply.ok(ServerState.page(items, pageIndex, pageSize))
                        .with("hasMore", pageIndex * pageSize < items.size());
            }
        });

        // target_id (a tid), pageSize → the users who praised the topic: [{avatar, uid, nickname}]
        routes.put("like_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> users = new ArrayList<JSONObject>();
                for (JSONObject like : s.list("likes")) {
                    JSONObject user = s.user(like.getInt("uid"));
                    if (like.getString("tid").equals(r.str("target_id")) && user != null) {
                        users.add(new JSONObject().put("avatar", user.optString("avatar")).put("uid", user.getInt("uid"))
                                .put("nickname", user.optString("nickname")));
                    }
                }
                return Reply.ok(ServerState.page(users, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // uid, target_id → {success}: false when the user had praised the topic already
        routes.put("do_like", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("uid")).getInt("uid");
                JSONObject t = topicOrFail(s, r.str("target_id"));
                if (liked(s, uid, t.getString("tid"))) {
                    return Reply.ok(new JSONObject().put("success", false));
                }
                s.array("likes").put(new JSONObject().put("uid", uid).put("tid", t.getString("tid"))
                        .put("time", ServerState.now("yyyy-MM-dd HH:mm:ss")));
                return Reply.ok(new JSONObject().put("success", true));
            }
        });

        // uid, target_id → whether the user praised the topic
        routes.put("is_like", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                return Reply.ok(liked(s, r.uid("uid"), r.str("target_id")));
            }
        });
    }

    // ---- lookups

    static JSONObject forum(ServerState s, String fid) throws Exception {
        return s.find("forums", "fid", fid);
    }

    private static JSONObject forumOrFail(ServerState s, String fid) throws Exception {
        JSONObject f = forum(s, fid);
        if (f == null) {
            throw new ApiException(2, "论坛不存在");
        }
        return f;
    }

    private static JSONObject topic(ServerState s, String tid) throws Exception {
        return s.find("topics", "tid", tid);
    }

    private static JSONObject topicOrFail(ServerState s, String tid) throws Exception {
        JSONObject t = topic(s, tid);
        if (t == null) {
            throw new ApiException(2, "帖子不存在或已删除");
        }
        return t;
    }

    private static JSONObject floor(ServerState s, String id) throws Exception {
        return s.find("floors", "id", id);
    }

    private static JSONObject floorOrFail(ServerState s, String id) throws Exception {
        JSONObject f = floor(s, id);
        if (f == null) {
            throw new ApiException(2, "回复不存在或已删除");
        }
        return f;
    }

    /** The topic's floors in floor order. */
    private static List<JSONObject> floorsOf(ServerState s, String tid) throws Exception {
        List<JSONObject> floors = new ArrayList<JSONObject>();
        for (JSONObject f : s.list("floors")) {
            if (f.getString("tid").equals(tid)) {
                floors.add(f);
            }
        }
        Collections.sort(floors, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("floor") - b.optInt("floor");
            }
        });
        return floors;
    }

    /** The floor's comments as answered: {id, isAdmin, content, uid, toUid, replyId}. */
    private static List<JSONObject> commentsOf(ServerState s, String replyId) throws Exception {
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (JSONObject c : s.list("comments")) {
            if (c.getString("replyId").equals(replyId)) {
                comments.add(new JSONObject().put("id", c.getString("id")).put("isAdmin", false)
                        .put("content", c.getString("content")).put("uid", c.getInt("uid"))
                        .put("toUid", c.optInt("toUid")).put("replyId", replyId));
            }
        }
        return comments;
    }

    private static boolean liked(ServerState s, int uid, String tid) throws Exception {
        for (JSONObject like : s.list("likes")) {
            if (like.getInt("uid") == uid && like.getString("tid").equals(tid)) {
                return true;
            }
        }
        return false;
    }

    // ---- answers

    private static JSONObject forumItem(JSONObject f) throws Exception {
        JSONObject item = new JSONObject();
        item.put("fid", f.getString("fid"));
        item.put("name", f.getString("name"));
        item.put("logo", f.getString("logo"));
        item.put("todayReplyNumber", f.optInt("todayReplyNumber"));
        item.put("totalReplyNumber", f.optInt("totalReplyNumber"));
        item.put("totalTopicNumber", f.optInt("totalTopicNumber"));
        return item;
    }

    /** A topic as the lists answer it; summary is the start of its text, listpic its pictures. */
    private static JSONObject topicItem(ServerState s, JSONObject t, String base) throws Exception {
        JSONObject item = new JSONObject();
        item.put("tid", t.getString("tid"));
        item.put("uid", String.valueOf(t.getInt("uid")));
        item.put("subject", t.getString("subject"));
        String content = t.optString("content");
        item.put("summary", content.length() > 60 ? content.substring(0, 60) : content);
        item.put("createTime", t.getString("createTime"));
        item.put("isTop", t.optBoolean("isTop"));
        item.put("isGood", t.optBoolean("isGood"));
        item.put("isAsk", t.optBoolean("isAsk"));
        item.put("award", t.optInt("award"));
        item.put("replies", floorsOf(s, t.getString("tid")).size());
        item.put("watchs", t.optInt("watchs"));
        item.put("displayOrder", t.optBoolean("isTop") ? 1 : 0);
        item.put("listpic", pictures(t, base));
        return item;
    }

    /** A floor as answered, with up to commentSize of its comments. */
    private static JSONObject floorItem(ServerState s, JSONObject f, String base, int commentSize) throws Exception {
        List<JSONObject> comments = commentsOf(s, f.getString("id"));
        JSONObject item = new JSONObject();
        item.put("id", f.getString("id"));
        item.put("floor", f.getInt("floor"));
        item.put("replier", String.valueOf(f.getInt("replier")));
        item.put("isActive", true);
        item.put("isAdmin", false);
        item.put("isBest", f.optBoolean("isBest"));
        item.put("createTime", f.getString("createTime"));
        item.put("content", new JSONArray().put(new JSONObject().put("text", f.getString("content"))).toString());
        item.put("listpic", pictures(f, base));
        item.put("commentCount", comments.size());
        item.put("comments", new JSONArray(comments.subList(0, Math.min(commentSize, comments.size()))));
        return item;
    }

    /** The item's pictures as one comma-separated list of absolute URLs. */
    private static String pictures(JSONObject item, String base) throws Exception {
        JSONArray pics = item.optJSONArray("pics");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            String url = pics.getString(i);
            sb.append(sb.length() > 0 ? "," : "").append(PrivaraServer.isLocalPath(url) ? base + url : url);
        }
        return sb.toString();
    }

    private static JSONObject atMe(String fromPlace, int fromUid, int toUid, String time, String data,
            String dataType, int linkId, String linkValue, String content) throws Exception {
        JSONObject item = new JSONObject();
        item.put("fromPlace", fromPlace);
        item.put("isActive", true);
        item.put("fromUid", fromUid);
        item.put("toUid", toUid);
        item.put("createTime", time);
        item.put("data", data);
        item.put("dataType", dataType);
        item.put("linkId", linkId);
        item.put("linkValue", linkValue);
        item.put("replyContent", content);
        return item;
    }

    // ---- changes

    /** The trimmed text; refused when empty (with emptyMessage) or when it holds a filtered word. */
    private static String checkText(ServerState s, String text, String emptyMessage) throws Exception {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            throw new ApiException(1, emptyMessage);
        }
        String plain = trimmed.replaceAll("[。，,\\-_\\.\\s]*", "");
        JSONArray words = s.array("words");
        for (int i = 0; i < words.length(); i++) {
            if (plain.contains(words.getString(i))) {
                throw new ApiException(4, "内容含有敏感词");
            }
        }
        return trimmed;
    }

    /** Keeps the request's uploaded pictures; their served paths. */
    private static JSONArray storePictures(ServerState s, ApiRequest r) {
        JSONArray paths = new JSONArray();
        for (ApiRequest.Upload upload : r.files) {
            paths.put(s.storeFile("forum", upload));
        }
        return paths;
    }

    private static int nextId(ServerState s, String section) throws Exception {
        int max = 0;
        for (JSONObject o : s.list(section)) {
            max = Math.max(max, Integer.parseInt(o.getString("id").replaceAll("\\D", "")));
        }
        return max + 1;
    }

    private static int nextTid(ServerState s) throws Exception {
        int max = 0;
        for (JSONObject t : s.list("topics")) {
            max = Math.max(max, Integer.parseInt(t.getString("tid")));
        }
        return max + 1;
    }

    private static void removeWhere(JSONArray array, String key, String value) throws Exception {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                array.remove(i);
            }
        }
    }
}
