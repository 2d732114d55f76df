/*
 * Replacement for the app's backend (stand-in server for runs and tests): what downloads, my games
 * and a game's tools ask for: game_tools, gameshow and gameshowheader for the tools (games go on
 * to GameRoutes' answers), add_mygame, remove_mygame. The files themselves are
 * served by PrivaraServer under /apk/. Tools come from the data file's tools section; gameTools
 * maps a game id to its tool ids.
 */
package com.privara.server;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadRoutes {

    private DownloadRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // game_id → {tool_id:[ids]}; a game without tools has an empty list
        routes.put("game_tools", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject byGame = s.object("gameTools");
                String gid = String.valueOf(r.integer("game_id", 0));
                JSONArray ids = byGame.has(gid) ? byGame.getJSONArray(gid) : new JSONArray();
                return Reply.ok(new JSONObject().put("tool_id", ids));
            }
        });

        // a tool's (or game's) detail: {images, appraise, gametype, size, developer, platform,
        // version, score{score, count}, likes, title, img, download, packagename}
        final Route gameShow = routes.get("gameshow");
        routes.put("gameshow", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gid = r.integer("gid", 0);
                JSONObject item = tool(s, gid);
                if (item == null) {
                    return gameShow.handle(r);
                }
                JSONObject show = new JSONObject();
                show.put("images", new JSONArray().put(new JSONObject().put("img", item.getString("img"))));
                show.put("appraise", item.optString("appraise", item.optString("summary")));
                show.put("gametype", item.optString("tname", "工具"));
                show.put("size", item.optString("size"));
                show.put("developer", item.optString("developer"));
                show.put("platform", "Android");
                show.put("version", item.optString("version", "1.0"));
                show.put("score", new JSONObject().put("score", item.has("score") ? String.valueOf(item.getDouble("score")) : "null")
                        .put("count", item.optInt("commentcount", 0)));
                show.put("likes", new JSONArray());
                show.put("title", item.getString("title"));
                show.put("img", item.getString("img"));
                show.put("download", item.optString("downurl"));
                show.put("packagename", item.optString("packagename"));
                return Reply.ok(show);
            }
        });

        // a game's (or tool's) header: {title, updatetime, version, size, score, img, gametype,
        // downcount, commentcount, tname, download, favs, packagename}
        final Route gameShowHeader = routes.get("gameshowheader");
        routes.put("gameshowheader", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int gid = r.integer("gid", 0);
                JSONObject item = tool(s, gid);
                if (item == null) {
                    return gameShowHeader.handle(r);
                }
                JSONObject header = new JSONObject();
                header.put("title", item.getString("title"));
                header.put("updatetime", item.optString("adddate"));
                header.put("version", item.optString("version", "1.0"));
                header.put("size", item.optString("size"));
                header.put("score", item.optDouble("score", 0));
                header.put("img", item.getString("img"));
                header.put("gametype", item.optString("tname", "工具"));
                header.put("downcount", item.optInt("downcount", 0));
                header.put("commentcount", item.optInt("commentcount", 0));
                header.put("tname", item.optString("tname", "工具"));
                header.put("download", item.optString("downurl"));
                header.put("favs", item.optBoolean("video", false) ? 1 : 0);
                header.put("packagename", item.optString("packagename"));
                return Reply.ok(header);
            }
        });

        // uid, game_ids (csv) → the games join the user's my-games list
        routes.put("add_mygame", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray mine = user.has("mygames") ? user.getJSONArray("mygames") : new JSONArray();
                int added = 0;
                for (String id : ServerState.csv(r.str("game_ids"))) {
                    JSONObject g = s.game(AccountRoutes.toInt(id));
                    if (g == null) {
                        continue;
                    }
                    if (!GameRoutes.contains(mine, g.getInt("gid"))) {
                        mine.put(g.getInt("gid"));
                    }
                    added++;
                }
                if (added == 0) {
                    throw new ApiException(1, "游戏不存在");
                }
                user.put("mygames", mine);
                return Reply.ok(true);
            }
        });

        // uid, game_ids (csv, a trailing comma allowed) → the games leave the user's list
        routes.put("remove_mygame", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONArray mine = user.has("mygames") ? user.getJSONArray("mygames") : new JSONArray();
                Set<String> ids = ServerState.csv(r.str("game_ids"));
                JSONArray kept = new JSONArray();
                for (int i = 0; i < mine.length(); i++) {
                    if (!ids.contains(String.valueOf(mine.get(i)))) {
                        kept.put(mine.get(i));
                    }
                }
                user.put("mygames", kept);
                return Reply.ok(true);
            }
        });
    }

    static JSONObject tool(ServerState s, int gid) throws Exception {
        return s.find("tools", "gid", gid);
    }
}
