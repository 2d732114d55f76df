/*
 * Replacement for the app's backend (stand-in server for runs and tests): game lists for the start
 * and the home tabs: match_games, recommendgame, homegame, gameslist, gametype, tagtype.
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
