/*
 * Replacement for the app's backend (stand-in server for runs and tests): the routes of the start
 * and of every screen's frame: config, updateversion, words, advbanner, slide, check_session,
 * shareurl, gamedownload.
 */
package com.privara.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // {gg, giftbag_verifycode, versionstate, servicetel, searchhint}; a channel may have its own
        routes.put("config", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject config = ServerState.copy(s.object("config"));
                JSONObject byChannel = s.object("channelConfig");
                String channel = r.str("channel");
                if (channel.length() > 0 && byChannel.has(channel)) {
                    JSONObject over = byChannel.getJSONObject(channel);
                    for (java.util.Iterator<String> it = over.keys(); it.hasNext(); ) {
                        String k = it.next();
                        config.put(k, over.get(k));
                    }
                }
                return Reply.ok(config);
            }
        });

        // an update is offered when the client's version is older than the latest one
        routes.put("updateversion", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject update = s.object("update");
                JSONObject result = new JSONObject();
                String latest = update.optString("latestVersion", "");
                boolean newer = r.str("version").length() > 0 && latest.length() > 0
                        && compareVersions(latest, r.str("version")) > 0;
                result.put("isupdate", newer ? 1 : 0);
                if (newer) {
                    result.put("isforce", update.optInt("isforce", 0));
                    result.put("word", update.optString("word", ""));
                    result.put("apkurl", update.optString("apkurl", ""));
                    result.put("version", latest);
                }
                return Reply.ok(result);
            }
        });

        // the blacklist as "w1|w2"
        routes.put("words", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONArray words = s.array("words");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < words.length(); i++) {
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(words.getString(i));
                }
                return Reply.ok(sb.toString());
            }
        });

        // banners of one ad space: [{title, img, link, linktype}]
        routes.put("advbanner", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject spaces = s.object("adverts");
                String space = r.str("advSpaceId");
                return Reply.ok(spaces.has(space) ? spaces.getJSONArray(space) : new JSONArray());
            }
        });

        // slides of one space: [{title, img, linktype, link, advtype…}]
        routes.put("slide", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject spaces = s.object("slides");
                String space = r.str("advSpaceId");
                return Reply.ok(spaces.has(space) ? spaces.getJSONArray(space) : new JSONArray());
            }
        });

        // false when the user's session is not the one sent (a later login elsewhere replaced it)
        routes.put("check_session", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.user(r.uid("uid"));
                if (user == null) {
                    return Reply.ok(false);
                }
                String current = user.optString("session_id", "");
                String sent = r.str("session_id");
                boolean valid = current.length() > 0 && (sent.length() == 0 || sent.equals(current));
                return Reply.ok(valid);
            }
        });

        // what a pasted share code stands for: {url, sharetype, v3share, taskId?}
        routes.put("shareurl", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject shares = s.object("shares");
                String code = r.str("sharecode").replace("#", "").trim();
                if (!shares.has(code)) {
                    throw new ApiException(1, "分享码无效");
                }
                return Reply.ok(shares.getJSONObject(code));
            }
        });

        // download reports: a finished download (status 1) counts for the game or tool
        routes.put("gamedownload", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject game = s.game(r.integer("gid", -1));
                if (game == null) {
                    game = DownloadRoutes.tool(s, r.integer("gid", -1));
                }
                if (game != null && "1".equals(r.str("status"))) {
                    game.put("downcount", game.optInt("downcount", 0) + 1);
                }
                return Reply.ok(true);
            }
        });
    }

    /** Compares dotted versions number by number: "3.1.10" is newer than "3.1.2". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
