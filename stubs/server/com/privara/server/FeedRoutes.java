/*
 * Replacement for the app's backend (stand-in server for runs and tests): the content feed of the
 * home page (rss/GetDetail), newest first, with the count of items newer than the client's stamp.
 */
package com.privara.server;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class FeedRoutes {

    private FeedRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // page/size of the feed; top-level lastUpdateTime (newest item) and newNum (items newer
        // than versionStamp, 0 without one)
        routes.put("rss/GetDetail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                List<JSONObject> items = s.list("feed");
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("time").compareTo(a.optString("time"));
                    }
                });
                String stamp = r.str("versionStamp");
                int newNum = 0;
                if (stamp.length() > 0) {
                    for (JSONObject item : items) {
                        if (item.optString("time").compareTo(stamp) > 0) {
                            newNum++;
                        }
                    }
                }
                String last = items.isEmpty() ? "" : items.get(0).optString("time");
                return Reply.ok(ServerState.page(items, Math.max(1, r.integer("page", 1)), r.integer("size", 20)))
                        .with("lastUpdateTime", last)
                        .with("newNum", newNum);
            }
        });
    }
}
