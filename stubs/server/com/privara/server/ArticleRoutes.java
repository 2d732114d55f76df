/*
 * Replacement for the app's backend (stand-in server for runs and tests): the content about games:
 * articles (news, opinion = 评测, guide = 攻略) and their series (articlelist, articleseries,
 * articleshow, search_article), a game's videos (gamevideos, gamevideoshow), favourites
 * (add_favorite, remove_favorite, is_exists_favorite, my_favorite), the video channel (video,
 * videoshow), the new-game calendar and trailers (gamefirst, articletrailer) and the subjects
 * (topic, topicshow).
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ArticleRoutes {

    /** The id key of each article type as the app sends and reads it. */
    private static final String[][] ID_KEYS = {{"news", "gnid"}, {"opinion", "goid"}, {"guide", "guid"}};

    private ArticleRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        registerArticles(routes, s);
        registerFavorites(routes, s);
        registerVideos(routes, s);
        registerNewGames(routes, s);
        registerSubjects(routes, s);
    }

    private static void registerArticles(Map<String, Route> routes, final ServerState s) {
        // the articles of a game that head a series or stand alone, newest first:
        // {news[{gnid, title, updatetime, series, video}], opinions[{goid, …}], guides[{guid, …}]}
        routes.put("articlelist", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                GameRoutes.gameOrFail(s, r.integer("gid", 0));
                JSONObject result = new JSONObject();
                result.put("news", listOf(s, r.integer("gid", 0), "news"));
                result.put("opinions", listOf(s, r.integer("gid", 0), "opinion"));
                result.put("guides", listOf(s, r.integer("gid", 0), "guide"));
                return Reply.ok(result);
            }
        });

        // the articles of the series that the article named by guid, gnid or goid heads:
        // [{guid|gnid|goid, title, video, updatetime}], the id under the key that was sent
        routes.put("articleseries", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray result = new JSONArray();
                for (String[] type : ID_KEYS) {
                    if (!r.has(type[1])) {
                        continue;
                    }
                    int head = r.integer(type[1], 0);
                    for (JSONObject a : s.list("articles")) {
                        if (a.optInt("partOf", -1) == head && a.getString("type").equals(type[0])) {
                            result.put(new JSONObject().put(type[1], a.getInt("id")).put("title", a.getString("title"))
                                    .put("video", false).put("updatetime", a.getString("updatetime")));
                        }
                    }
                }
                return Reply.ok(result);
            }
        });

        // the page of an article (guid, gnid or goid) or of a new-game trailer (agnid): {body}
        routes.put("articleshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                if (r.has("agnid")) {
                    for (JSONObject t : s.list("trailers")) {
                        if (t.getInt("agnid") == r.integer("agnid", 0)) {
                            return Reply.ok(new JSONObject().put("body", t.getString("body")));
                        }
                    }
                    throw new ApiException(1, "文章不存在");
                }
                for (String[] type : ID_KEYS) {
                    if (r.has(type[1])) {
                        JSONObject a = article(s, r.integer(type[1], 0));
                        if (a != null && a.getString("type").equals(type[0])) {
                            return Reply.ok(new JSONObject().put("body", a.getString("body")));
                        }
                    }
                }
                throw new ApiException(1, "文章不存在");
            }
        });

        // the articles of a game (gid; "" = of all games) whose title holds the keyword:
        // [{id, title, type}], paged
        routes.put("search_article", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String keyword = r.str("keyword").trim();
                int gid = r.integer("gid", 0);
                List<JSONObject> hits = new ArrayList<JSONObject>();
                if (keyword.length() > 0) {
                    for (JSONObject a : s.list("articles")) {
                        if ((gid <= 0 || a.getInt("gid") == gid) && a.getString("title").contains(keyword)) {
                            hits.add(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
                                    .put("type", a.getString("type")));
                        }
                    }
                }
                return Reply.ok(ServerState.page(hits, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", hits.size());
            }
        });

        // the videos of a game: [{gvid, title, updatetime}]
        routes.put("gamevideos", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                GameRoutes.gameOrFail(s, r.integer("gid", 0));
                JSONArray result = new JSONArray();
                for (JSONObject v : s.list("gameVideos")) {
                    if (v.getInt("gid") == r.integer("gid", 0)) {
                        result.put(new JSONObject().put("gvid", v.getInt("gvid")).put("title", v.getString("title"))
                                .put("updatetime", v.getString("updatetime")));
                    }
                }
                return Reply.ok(result);
            }
        });

        // one video of a game: {url, title, editor, updatetime}
        routes.put("gamevideoshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject v = gameVideo(s, r.integer("gvid", 0));
                if (v == null || (r.has("gid") && v.getInt("gid") != r.integer("gid", 0))) {
                    throw new ApiException(1, "视频不存在");
                }
                return Reply.ok(new JSONObject().put("url", v.getString("url")).put("title", v.getString("title"))
                        .put("editor", v.getString("editor")).put("updatetime", v.getString("updatetime")));
            }
        });
    }

    private static void registerFavorites(Map<String, Route> routes, final ServerState s) {
        // a logged-in user keeps an article (news, opinion, guide) or a game's video (video);
        // keeping one twice is refused
        routes.put("add_favorite", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                String type = r.str("article_type");
                int id = r.integer("article_id", 0);
                if (favoriteTitle(s, type, id) == null) {
                    throw new ApiException(1, "内容不存在");
                }
                if (favorite(s, user.getInt("uid"), type, id) >= 0) {
                    throw new ApiException(2, "您已经收藏过了");
                }
                s.array("favorites").put(new JSONObject().put("uid", user.getInt("uid")).put("article_type", type)
                        .put("article_id", id).put("time", ServerState.now("yyyy-MM-dd HH:mm:ss")));
                return Reply.ok(true);
            }
        });

        // the user drops a kept article or video; one not kept is refused
        routes.put("remove_favorite", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                int i = favorite(s, user.getInt("uid"), r.str("article_type"), r.integer("article_id", 0));
                if (i < 0) {
                    throw new ApiException(2, "您还没有收藏");
                }
                s.array("favorites").remove(i);
                return Reply.ok(true);
            }
        });

        // whether the user keeps the article or video: b
        routes.put("is_exists_favorite", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                return Reply.ok(favorite(s, r.uid("uid"), r.str("article_type"), r.integer("article_id", 0)) >= 0);
            }
        });

        // what the user keeps of a game, newest first: [{article_type, article_id, title}]
        routes.put("my_favorite", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                int gid = r.integer("gid", 0);
                JSONArray result = new JSONArray();
                List<JSONObject> kept = s.list("favorites");
                Collections.reverse(kept);
                for (JSONObject f : kept) {
                    String type = f.getString("article_type");
                    int id = f.getInt("article_id");
                    JSONObject item = "video".equals(type) ? gameVideo(s, id) : article(s, id);
                    if (f.getInt("uid") != user.getInt("uid") || item == null || (gid > 0 && item.getInt("gid") != gid)) {
                        continue;
                    }
                    result.put(new JSONObject().put("article_type", type).put("article_id", id)
                            .put("title", item.getString("title")));
                }
                return Reply.ok(result);
            }
        });
    }

    private static void registerVideos(Map<String, Route> routes, final ServerState s) {
        // the video channel, newest first; type 0 = all, else that category:
        // [{vid, type, title, img, editor, updatetime, viewcount}], paged
        routes.put("video", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject v : videos(s, r.integer("type", 0))) {
                    items.add(new JSONObject().put("vid", v.getInt("vid")).put("type", v.getInt("type"))
                            .put("title", v.getString("title")).put("img", v.getString("img"))
                            .put("editor", v.getString("editor")).put("updatetime", v.getString("updatetime"))
                            .put("viewcount", v.getInt("viewcount")));
                }
                return Reply.ok(ServerState.page(items, r.integer("pageIndex", 1), r.integer("pageSize", 0)))
                        .with("totalCount", items.size());
            }
        });

        // one video of the channel, counted as viewed: {title, type, score, img, desc, next_vid,
        // pre_vid, updatetime, url, viewcount, editor, games[{gid, title, img, download, score,
        // commentcount}]}; next and previous within the category type (0 = all), 0 at the ends
        routes.put("videoshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject v = video(s, r.integer("vid", 0));
                if (v == null) {
                    throw new ApiException(1, "视频不存在");
                }
                v.put("viewcount", v.getInt("viewcount") + 1);
                List<JSONObject> list = videos(s, r.integer("type", 0));
                int at = list.indexOf(v);
                JSONObject item = new JSONObject();
                item.put("title", v.getString("title"));
                item.put("type", v.getInt("type"));
                item.put("score", v.getDouble("score"));
                item.put("img", v.getString("img"));
                item.put("desc", v.getString("desc"));
                item.put("next_vid", at >= 0 && at + 1 < list.size() ? list.get(at + 1).getInt("vid") : 0);
                item.put("pre_vid", at > 0 ? list.get(at - 1).getInt("vid") : 0);
                item.put("updatetime", v.getString("updatetime"));
                item.put("url", v.getString("url"));
                item.put("viewcount", v.getInt("viewcount"));
                item.put("editor", v.getString("editor"));
                JSONArray games = new JSONArray();
                JSONArray gids = v.getJSONArray("games");
                for (int i = 0; i < gids.length(); i++) {
                    JSONObject g = s.game(gids.getInt(i));
                    if (g != null) {
                        games.put(new JSONObject().put("gid", g.getInt("gid")).put("title", g.getString("title"))
                                .put("img", g.getString("img")).put("download", g.optString("downurl", ""))
                                .put("score", g.optDouble("score", 0)).put("commentcount", g.optInt("commentcount", 0)));
                    }
                }
                item.put("games", games);
                return Reply.ok(item);
            }
        });
    }

    private static void registerNewGames(Map<String, Route> routes, final ServerState s) {
        // the new-game calendar: type 1 = every date, 2 = from tomorrow on (soonest first), 3 = up
        // to yesterday (latest first): [{gid, state, title, istop, isfirst, pic, gametype, tag,
        // adddate}], paged; the dates are the entries' day offsets from today
        routes.put("gamefirst", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                final int type = r.integer("type", 1);
                List<JSONObject> entries = new ArrayList<JSONObject>();
                for (JSONObject e : s.list("newGames")) {
                    int day = e.getInt("day");
                    if ((type == 2 && day < 1) || (type == 3 && day > -1) || s.game(e.getInt("gid")) == null) {
                        continue;
                    }
                    entries.add(e);
                }
                Collections.sort(entries, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return type == 3 ? b.optInt("day") - a.optInt("day") : a.optInt("day") - b.optInt("day");
                    }
                });
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject e : entries) {
                    JSONObject g = s.game(e.getInt("gid"));
                    JSONArray tags = g.optJSONArray("tags");
                    items.add(new JSONObject().put("gid", g.getInt("gid")).put("state", e.getString("state"))
                            .put("title", g.getString("title")).put("istop", e.optInt("istop", 0))
                            .put("isfirst", e.optInt("isfirst", 0)).put("pic", g.getString("img"))
                            .put("gametype", g.optString("tname", ""))
                            .put("tag", tags != null && tags.length() > 0 ? tags.getString(0) : "")
                            .put("adddate", GameRoutes.daysAgo(-e.getInt("day"))));
                }
                return Reply.ok(ServerState.page(items, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // the new-game trailers, newest first: [{agnid, type, title, adddate, pic}], paged
        routes.put("articletrailer", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> trailers = s.list("trailers");
                Collections.sort(trailers, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("day") - a.optInt("day");
                    }
                });
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject t : trailers) {
                    items.add(new JSONObject().put("agnid", t.getInt("agnid")).put("type", t.getString("type"))
                            .put("title", t.getString("title")).put("adddate", GameRoutes.daysAgo(-t.getInt("day")))
                            .put("pic", t.getString("pic")));
                }
                return Reply.ok(ServerState.page(items, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });
    }

    private static void registerSubjects(Map<String, Route> routes, final ServerState s) {
        // the subjects, newest first: [{tid, title, img, gamecount, updatetime, viewcount,
        // games[{gid, img}]}], paged
        routes.put("topic", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> subjects = s.list("subjects");
                Collections.sort(subjects, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("updatetime").compareTo(a.optString("updatetime"));
                    }
                });
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject t : subjects) {
                    JSONArray games = new JSONArray();
                    for (JSONObject g : subjectGames(s, t)) {
                        games.put(new JSONObject().put("gid", g.getInt("gid")).put("img", g.getString("img")));
                    }
                    items.add(new JSONObject().put("tid", t.getInt("tid")).put("title", t.getString("title"))
                            .put("img", t.getString("img")).put("gamecount", games.length())
                            .put("updatetime", t.getString("updatetime")).put("viewcount", t.getInt("viewcount"))
                            .put("games", games));
                }
                return Reply.ok(ServerState.page(items, r.integer("pageIndex", 1), r.integer("pageSize", 0)));
            }
        });

        // one subject, counted as viewed: {img, desc, updatetime, gamecount, viewcount,
        // games[{gid, title, img, size, score, commentcount, downcount, tname, video}]}
        routes.put("topicshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject t = null;
                for (JSONObject subject : s.list("subjects")) {
                    if (subject.getInt("tid") == r.integer("tid", 0)) {
                        t = subject;
                    }
                }
                if (t == null) {
                    throw new ApiException(1, "专题不存在");
                }
                t.put("viewcount", t.getInt("viewcount") + 1);
                JSONArray games = new JSONArray();
                for (JSONObject g : subjectGames(s, t)) {
                    games.put(GameRoutes.listItem(g));
                }
                return Reply.ok(new JSONObject().put("img", t.getString("img")).put("desc", t.getString("desc"))
                        .put("updatetime", t.getString("updatetime")).put("gamecount", games.length())
                        .put("viewcount", t.getInt("viewcount")).put("games", games));
            }
        });
    }

    static JSONObject article(ServerState s, int id) throws Exception {
        return s.find("articles", "id", id);
    }

    static JSONObject gameVideo(ServerState s, int gvid) throws Exception {
        return s.find("gameVideos", "gvid", gvid);
    }

    static JSONObject video(ServerState s, int vid) throws Exception {
        return s.find("videos", "vid", vid);
    }

    /** The channel's videos of a category (0 = all), newest first. */
    static List<JSONObject> videos(ServerState s, int type) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : s.list("videos")) {
            if (type == 0 || v.getInt("type") == type) {
                list.add(v);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("updatetime").compareTo(a.optString("updatetime"));
            }
        });
        return list;
    }

    /** A game's articles of one type that head a series or stand alone, newest first. */
    private static JSONArray listOf(ServerState s, int gid, String type) throws Exception {
        String key = null;
        for (String[] t : ID_KEYS) {
            if (t[0].equals(type)) {
                key = t[1];
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : s.list("articles")) {
            if (a.getInt("gid") == gid && a.getString("type").equals(type) && !a.has("partOf")) {
                found.add(a);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("updatetime").compareTo(a.optString("updatetime"));
            }
        });
        JSONArray result = new JSONArray();
        for (JSONObject a : found) {
            boolean series = false;
            for (JSONObject other : s.list("articles")) {
                series |= other.optInt("partOf", -1) == a.getInt("id");
            }
            result.put(new JSONObject().put(key, a.getInt("id")).put("title", a.getString("title"))
                    .put("updatetime", a.getString("updatetime")).put("series", series).put("video", false));
        }
        return result;
    }

    /** The title of a kept item (video = a game's video, else an article of that type), or null. */
    private static String favoriteTitle(ServerState s, String type, int id) throws Exception {
        if ("video".equals(type)) {
            JSONObject v = gameVideo(s, id);
            return v == null ? null : v.getString("title");
        }
        JSONObject a = article(s, id);
        return a == null || !a.getString("type").equals(type) ? null : a.getString("title");
    }

    /** The index of the user's favourite in the favorites section, or -1. */
    private static int favorite(ServerState s, int uid, String type, int id) throws Exception {
        JSONArray favorites = s.array("favorites");
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject f = favorites.getJSONObject(i);
            if (f.getInt("uid") == uid && f.getString("article_type").equals(type) && f.getInt("article_id") == id) {
                return i;
            }
        }
        return -1;
    }

    private static List<JSONObject> subjectGames(ServerState s, JSONObject subject) throws Exception {
        List<JSONObject> games = new ArrayList<JSONObject>();
        JSONArray gids = subject.getJSONArray("games");
        for (int i = 0; i < gids.length(); i++) {
            JSONObject g = s.game(gids.getInt(i));
            if (g != null) {
                games.add(g);
            }
        }
        return games;
    }
}
