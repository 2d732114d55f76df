/*
 * Replacement for the app's backend (stand-in server for runs and tests): game lists for the start
 * and the home tabs: match_games, recommendgame, homegame, gameslist, gametype, tagtype; a game's
 * detail page: gameshowheader, gameshow, zhibo, its forums (module_relevance/get_forum_game_list,
 * module_forum/check_hot_forum); comments, replies, votes and scores on games and videos (comment,
 * commentreplys, commentpublish, commentreply, commentupdown, commentscore); whether a game is
 * reserved (is_reserve; GiftRoutes keeps the reserves).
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

final class GameRoutes {

    private GameRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // installed apps (gname, "|"-separated labels, as the app sends them, or package names) or
        // game ids (gameId, csv) → the games with what each has; with only a uid, that user's
        // games. A uid with names records them as the user's games.
        routes.put("match_games", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("uid"));
                List<JSONObject> games = new ArrayList<JSONObject>();
                if (r.str("gname").length() > 0) {
                    Set<String> packages = ServerState.csv(r.str("gname"));
                    for (JSONObject g : s.list("games")) {
                        if (packages.contains(g.optString("packagename")) || packages.contains(g.getString("title"))) {
                            games.add(g);
                        }
                    }
                    if (user != null) {
                        JSONArray mine = user.has("mygames") ? user.getJSONArray("mygames") : new JSONArray();
                        for (JSONObject g : games) {
                            if (!contains(mine, g.getInt("gid"))) {
                                mine.put(g.getInt("gid"));
                            }
                        }
                        user.put("mygames", mine);
                    }
                } else if (r.str("gameId").length() > 0) {
                    for (String gid : ServerState.csv(r.str("gameId"))) {
                        JSONObject g = s.game(AccountRoutes.toInt(gid));
                        if (g != null) {
                            games.add(g);
                        }
                    }
                } else if (user != null && user.has("mygames")) {
                    JSONArray mine = user.getJSONArray("mygames");
                    for (int i = 0; i < mine.length(); i++) {
                        JSONObject g = s.game(mine.getInt(i));
                        if (g != null) {
                            games.add(g);
                        }
                    }
                }
                JSONArray result = new JSONArray();
                for (JSONObject g : games) {
                    int gid = g.getInt("gid");
                    JSONObject item = new JSONObject();
                    item.put("gid", gid);
                    item.put("gname", g.getString("title"));
                    item.put("ico", g.getString("img"));
                    item.put("count", g.optInt("players", 0));
                    item.put("has_info", g.optBoolean("has_info", false));
                    item.put("has_tool", g.optBoolean("has_tool", false));
                    item.put("has_gift", MallRoutes.hasGift(s, gid));
                    item.put("has_activity", MallRoutes.hasActivity(s, gid));
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // the recommended games of one list (type g or ah): [{gid, title, img, downurl, summary}]
        routes.put("recommendgame", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject lists = s.object("recommend");
                JSONArray gids = lists.has(r.str("type")) ? lists.getJSONArray(r.str("type")) : new JSONArray();
                JSONArray result = new JSONArray();
                for (int i = 0; i < gids.length(); i++) {
                    JSONObject g = s.game(gids.getInt(i));
                    if (g == null) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("gid", g.getInt("gid"));
                    item.put("title", g.getString("title"));
                    item.put("img", g.getString("img"));
                    item.put("downurl", g.optString("downurl", ""));
                    item.put("summary", g.optString("summary", ""));
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // the new-game picks of the home page, at most size of them:
        // [{gid, title, img, comment, score, linktype, link, typename, size}]
        routes.put("homegame", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int size = r.integer("size", 0);
                JSONArray result = new JSONArray();
                for (JSONObject pick : s.list("homegame")) {
                    if (size > 0 && result.length() >= size) {
                        break;
                    }
                    JSONObject g = s.game(pick.getInt("gid"));
                    if (g == null) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("gid", g.getInt("gid"));
                    item.put("title", g.getString("title"));
                    item.put("img", g.getString("img"));
                    item.put("comment", pick.optString("comment", ""));
                    item.put("score", String.valueOf(g.optDouble("score", 0)));
                    item.put("linktype", pick.optInt("linktype", 1));
                    item.put("link", pick.optString("link", String.valueOf(g.getInt("gid"))));
                    item.put("typename", g.optString("tname", ""));
                    item.put("size", g.optString("size", ""));
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // games of a type (gtid 0 = all) and tag; order 1 = newest, 2 = most downloaded, else best
        // scored; week 1 = added in the last 7 days
        routes.put("gameslist", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gtid = r.integer("gtid", 0);
                String tag = r.str("tag");
                boolean week = "1".equals(r.str("week"));
                String weekAgo = daysAgo(7);
                List<JSONObject> games = new ArrayList<JSONObject>();
                for (JSONObject g : s.list("games")) {
                    if (gtid > 0 && g.optInt("gtid") != gtid) {
                        continue;
                    }
                    if (tag.length() > 0 && !contains(g.optJSONArray("tags"), tag)) {
                        continue;
                    }
                    if (week && g.optString("adddate").compareTo(weekAgo) < 0) {
                        continue;
                    }
                    games.add(g);
                }
                final int order = r.integer("order", 1);
                Collections.sort(games, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        if (order == 1) {
                            return b.optString("adddate").compareTo(a.optString("adddate"));
                        }
                        if (order == 2) {
                            return b.optInt("downcount") - a.optInt("downcount");
                        }
                        return Double.compare(b.optDouble("score", 0), a.optDouble("score", 0));
                    }
                });
                JSONArray result = new JSONArray();
                for (JSONObject g : games) {
                    result.put(listItem(g));
                }
                List<JSONObject> items = ServerState.list(result);
                return Reply.ok(ServerState.page(items, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", items.size());
            }
        });

        // the game types with their game counts: [{gtid, title, img, gamecount}]
        routes.put("gametype", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray result = new JSONArray();
                for (JSONObject type : s.list("gametypes")) {
                    JSONObject item = ServerState.copy(type);
                    int count = 0;
                    for (JSONObject g : s.list("games")) {
                        if (g.optInt("gtid") == type.getInt("gtid")) {
                            count++;
                        }
                    }
                    item.put("gamecount", count);
                    result.put(item);
                }
                return Reply.ok(result);
            }
        });

        // the tags used by the games of a type: [{tag}]
        routes.put("tagtype", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gtid = r.integer("gtid", 0);
                List<String> tags = new ArrayList<String>();
                for (JSONObject g : s.list("games")) {
                    JSONArray gameTags = g.optJSONArray("tags");
                    if ((gtid > 0 && g.optInt("gtid") != gtid) || gameTags == null) {
                        continue;
                    }
                    for (int i = 0; i < gameTags.length(); i++) {
                        if (!tags.contains(gameTags.getString(i))) {
                            tags.add(gameTags.getString(i));
                        }
                    }
                }
                JSONArray result = new JSONArray();
                for (String tag : tags) {
                    result.put(new JSONObject().put("tag", tag));
                }
                return Reply.ok(result);
            }
        });

        registerDetail(routes, s);
        registerComments(routes, s);
        registerReserves(routes, s);
    }

    /** The detail page of a game: its header, its details, live video and forums. */
    private static void registerDetail(Map<String, Route> routes, final ServerState s) {
        // the header of a game's page: {title, updatetime, version, size, score, img, gametype,
        // downcount, commentcount, tname, download, favs, packagename}; an unknown game is refused
        routes.put("gameshowheader", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = gameOrFail(s, r.integer("gid", 0));
                JSONObject item = new JSONObject();
                item.put("title", g.getString("title"));
                item.put("updatetime", g.optString("updatetime", g.optString("adddate")));
                item.put("version", g.optString("version", ""));
                item.put("size", g.optString("size", ""));
                item.put("score", g.optDouble("score", 0));
                item.put("img", g.getString("img"));
                item.put("gametype", g.optString("tname", ""));
                item.put("downcount", g.optInt("downcount", 0));
                item.put("commentcount", commentsOf(s, "gid", g.getInt("gid")).size());
                item.put("tname", g.optString("tname", ""));
                if (g.optString("downurl").length() > 0) {
                    item.put("download", g.getString("downurl"));
                }
                item.put("favs", g.optBoolean("video", false) ? 1 : 0);
                item.put("packagename", g.optString("packagename", ""));
                return Reply.ok(item);
            }
        });

        // a game's details: {images[{img}], appraise, gametype, size, developer, platform, version,
        // score{score, count}, likes[{gid, title, img}]}; the score is the mean of the data file's
        // ratings (score × scorecount) and the users' scores; the likes are up to four other
        // games of the same type or with a tag in common
        routes.put("gameshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = gameOrFail(s, r.integer("gid", 0));
                int gid = g.getInt("gid");
                JSONObject item = new JSONObject();
                JSONArray images = new JSONArray();
                JSONArray shots = g.optJSONArray("images");
                for (int i = 0; shots != null && i < shots.length(); i++) {
                    images.put(new JSONObject().put("img", shots.getString(i)));
                }
                item.put("images", images);
                item.put("appraise", g.optString("appraise", ""));
                item.put("gametype", g.optString("tname", ""));
                item.put("size", g.optString("size", ""));
                item.put("developer", g.optString("developer", ""));
                item.put("platform", g.optString("platform", ""));
                item.put("version", g.optString("version", ""));

                int count = g.optInt("scorecount", 0);
                double sum = g.optDouble("score", 0) * count;
                for (JSONObject score : s.list("gameScores")) {
                    if (score.getInt("gid") == gid) {
                        sum += score.getDouble("score");
                        count++;
                    }
                }
                JSONObject score = new JSONObject();
                score.put("score", count > 0 ? String.valueOf(Math.round(sum / count * 10) / 10.0) : "null");
                score.put("count", count);
                item.put("score", score);

                JSONArray likes = new JSONArray();
                for (JSONObject other : s.list("games")) {
                    if (likes.length() >= 4 || other.getInt("gid") == gid) {
                        continue;
                    }
                    if (other.optInt("gtid") == g.optInt("gtid") || sharesTag(g, other)) {
                        likes.put(new JSONObject().put("gid", other.getInt("gid"))
                                .put("title", other.getString("title")).put("img", other.getString("img")));
                    }
                }
                item.put("likes", likes);
                return Reply.ok(item);
            }
        });

        // a game's live video: {has_video, video_url}
        routes.put("zhibo", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject g = gameOrFail(s, r.integer("gid", 0));
                JSONObject item = new JSONObject();
                item.put("has_video", g.optString("live").length() > 0);
                if (g.optString("live").length() > 0) {
                    item.put("video_url", g.getString("live"));
                }
                return Reply.ok(item);
            }
        });

        // the forums of a game (gid), or the game of a forum (fid): [{fid, gid}]
        routes.put("module_relevance/get_forum_game_list", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray result = new JSONArray();
                for (JSONObject f : s.list("forums")) {
                    boolean byGame = r.str("gid").length() > 0 && String.valueOf(f.optInt("gid")).equals(r.str("gid"));
                    boolean byForum = r.str("fid").length() > 0 && f.getString("fid").equals(r.str("fid"));
                    if (byGame || byForum) {
                        result.put(new JSONObject().put("fid", f.getString("fid")).put("gid", f.optInt("gid")));
                    }
                }
                return Reply.ok(result);
            }
        });

        // whether a forum is one of the hot ones (the find tab's recommended forums, place 1): b
        routes.put("module_forum/check_hot_forum", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray hot = s.object("forumRecommends").optJSONArray("1");
                return Reply.ok(contains(hot, r.str("fid")));
            }
        });
    }

    /** Comments on games (gid) and videos (vid); a reply has the cid of its comment as parent. */
    private static void registerComments(Map<String, Route> routes, final ServerState s) {
        // the comments on a game or a video, newest first, with the asking user's votes:
        // [{cid, uid, avatar, nick, mobile, content, updatetime, reply, up, down, up_status,
        // down_status}] and totalCount
        routes.put("comment", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String key = r.str("vid").length() > 0 ? "vid" : "gid";
                List<JSONObject> comments = commentsOf(s, key, r.integer(key, 0));
                int uid = r.uid("uid");
                JSONArray result = new JSONArray();
                for (JSONObject c : comments) {
                    JSONObject item = commentItem(s, c);
                    item.put("reply", repliesOf(s, c.getInt("cid")).size());
                    item.put("up", c.getJSONArray("up").length());
                    item.put("down", c.getJSONArray("down").length());
                    item.put("up_status", contains(c.getJSONArray("up"), uid));
                    item.put("down_status", contains(c.getJSONArray("down"), uid));
                    result.put(item);
                }
                return Reply.ok(result).with("totalCount", comments.size());
            }
        });

        // the replies to a comment, oldest first: [{cid, uid, avatar, nick, mobile, content, updatetime}]
        routes.put("commentreplys", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject comment = commentOrFail(s, r.integer("cid", 0));
                JSONArray result = new JSONArray();
                for (JSONObject reply : repliesOf(s, comment.getInt("cid"))) {
                    result.put(commentItem(s, reply));
                }
                return Reply.ok(result);
            }
        });

        // a new comment on a game (gid) or a video (vid) by a logged-in user; the content comes
        // as Base64 of UTF-16 text and must be neither empty nor hold a blocked word
        routes.put("commentpublish", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject comment = new JSONObject();
                if (r.str("vid").length() > 0) {
                    int vid = r.integer("vid", 0);
                    if (ArticleRoutes.video(s, vid) == null) {
                        throw new ApiException(1, "视频不存在");
                    }
                    comment.put("vid", vid);
                } else {
                    comment.put("gid", gameOrFail(s, r.integer("gid", 0)).getInt("gid"));
                }
                comment.put("cid", nextCid(s));
                comment.put("uid", user.getInt("uid"));
                comment.put("content", commentText(s, r.str("content")));
                comment.put("mobile", r.str("mobile"));
                comment.put("updatetime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                comment.put("up", new JSONArray());
                comment.put("down", new JSONArray());
                s.array("gameComments").put(comment);
                return Reply.ok(true);
            }
        });

        // a reply to a comment by a logged-in user; the content as for commentpublish
        routes.put("commentreply", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject comment = commentOrFail(s, r.integer("cid", 0));
                JSONObject reply = new JSONObject();
                reply.put("cid", nextCid(s));
                reply.put("parent", comment.getInt("cid"));
                if (comment.has("vid")) {
                    reply.put("vid", comment.getInt("vid"));
                } else {
                    reply.put("gid", comment.getInt("gid"));
                }
                reply.put("uid", user.getInt("uid"));
                reply.put("content", commentText(s, r.str("content")));
                reply.put("mobile", r.str("mobile"));
                reply.put("updatetime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                s.array("gameComments").put(reply);
                return Reply.ok(true);
            }
        });

        // a logged-in user praises (updown 1) or criticises (updown 2) a comment, once each
        routes.put("commentupdown", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject comment = commentOrFail(s, r.integer("cid", 0));
                int updown = r.integer("updown", 0);
                if (updown != 1 && updown != 2) {
                    throw new ApiException(1, "操作无效");
                }
                JSONArray voters = comment.getJSONArray(updown == 1 ? "up" : "down");
                if (contains(voters, user.getInt("uid"))) {
                    throw new ApiException(2, updown == 1 ? "您已顶过该评论" : "您已踩过该评论");
                }
                voters.put(user.getInt("uid"));
                return Reply.ok(true);
            }
        });

        // a logged-in user's score (above 0, at most 5) for a game; a new one replaces the user's
        // earlier score
        routes.put("commentscore", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                int gid = gameOrFail(s, r.integer("gid", 0)).getInt("gid");
                double score;
                try {
                    score = Double.parseDouble(r.str("score").trim());
                } catch (NumberFormatException e) {
                    score = 0;
                }
                if (score <= 0 || score > 5) {
                    throw new ApiException(1, "请先选择评分");
                }
                JSONObject entry = null;
                for (JSONObject e : s.list("gameScores")) {
                    if (e.getInt("uid") == user.getInt("uid") && e.getInt("gid") == gid) {
                        entry = e;
                    }
                }
                if (entry == null) {
                    entry = new JSONObject().put("uid", user.getInt("uid")).put("gid", gid);
                    s.array("gameScores").put(entry);
                }
                entry.put("score", score);
                return Reply.ok(true);
            }
        });
    }

    /** Whether a user reserved a game (type 2; GiftRoutes keeps the reserves of both types). */
    private static void registerReserves(Map<String, Route> routes, final ServerState s) {
        // whether the user has reserved the game (type 2): b
        routes.put("is_reserve", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                return Reply.ok(reserved(s, r.uid("uid"), r.integer("gid", 0), 2));
            }
        });
    }

    static JSONObject gameOrFail(ServerState s, int gid) throws Exception {
        JSONObject g = s.game(gid);
        if (g == null) {
            throw new ApiException(1, "游戏不存在");
        }
        return g;
    }

    static boolean sharesTag(JSONObject a, JSONObject b) throws Exception {
        JSONArray tags = a.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (contains(b.optJSONArray("tags"), tags.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The comments (not replies) on the game or video whose key (gid or vid) is id, newest first. */
    static List<JSONObject> commentsOf(ServerState s, String key, int id) throws Exception {
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (JSONObject c : s.list("gameComments")) {
            if (!c.has("parent") && c.optInt(key, -1) == id) {
                comments.add(c);
            }
        }
        Collections.sort(comments, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("updatetime").compareTo(a.optString("updatetime"));
            }
        });
        return comments;
    }

    /** The replies to a comment, oldest first (in the order they came). */
    static List<JSONObject> repliesOf(ServerState s, int cid) throws Exception {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (JSONObject c : s.list("gameComments")) {
            if (c.optInt("parent", -1) == cid) {
                replies.add(c);
            }
        }
        return replies;
    }

    static JSONObject commentOrFail(ServerState s, int cid) throws Exception {
        for (JSONObject c : s.list("gameComments")) {
            if (c.getInt("cid") == cid && !c.has("parent")) {
                return c;
            }
        }
        throw new ApiException(1, "评论不存在");
    }

    static int nextCid(ServerState s) throws Exception {
        int max = 0;
        for (JSONObject c : s.list("gameComments")) {
            max = Math.max(max, c.getInt("cid"));
        }
        return max + 1;
    }

    /** A comment or reply as the app reads it; the content goes out as Base64 of UTF-16 text. */
    static JSONObject commentItem(ServerState s, JSONObject c) throws Exception {
        JSONObject user = s.user(c.getInt("uid"));
        JSONObject item = new JSONObject();
        item.put("cid", c.getInt("cid"));
        item.put("uid", c.getInt("uid"));
        item.put("avatar", user == null ? "" : user.optString("avatar"));
        item.put("nick", user == null ? "" : user.optString("nickname"));
        item.put("mobile", c.optString("mobile"));
        item.put("content", java.util.Base64.getEncoder().encodeToString(c.getString("content").getBytes("UTF-16")));
        item.put("updatetime", c.optString("updatetime"));
        return item;
    }

    /** The text of a sent comment (Base64 of UTF-16); refused when empty or holding a blocked word. */
    static String commentText(ServerState s, String sent) throws Exception {
        String text;
        try {
            text = new String(java.util.Base64.getMimeDecoder().decode(sent), "UTF-16").trim();
        } catch (IllegalArgumentException e) {
            throw new ApiException(1, "评论内容无效");
        }
        if (text.length() == 0) {
            throw new ApiException(1, "评论内容不能为空");
        }
        JSONArray words = s.array("words");
        for (int i = 0; i < words.length(); i++) {
            if (text.contains(words.getString(i))) {
                throw new ApiException(3, "评论含有敏感词");
            }
        }
        return text;
    }

    static boolean reserved(ServerState s, int uid, int gid, int type) throws Exception {
        return uid > 0 && contains(GiftRoutes.reserves(s, uid, String.valueOf(type)), gid);
    }

    /** A game as list rows show it: {gid, title, img, size, score, commentcount, downcount, tname, video}. */
    static JSONObject listItem(JSONObject g) throws Exception {
        JSONObject item = new JSONObject();
        item.put("gid", g.getInt("gid"));
        item.put("title", g.getString("title"));
        item.put("img", g.getString("img"));
        item.put("size", g.optString("size", ""));
        item.put("score", g.optDouble("score", 0));
        item.put("commentcount", g.optInt("commentcount", 0));
        item.put("downcount", g.optInt("downcount", 0));
        item.put("tname", g.optString("tname", ""));
        item.put("video", g.optBoolean("video", false));
        return item;
    }

    static boolean contains(JSONArray array, Object value) throws Exception {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.get(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    static String daysAgo(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(java.util.Calendar.DAY_OF_MONTH, -days);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
