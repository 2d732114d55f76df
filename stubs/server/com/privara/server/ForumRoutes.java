/*
 * Replacement for the app's backend (stand-in server for runs and tests): the forums recommended
 * at a place of the app (module_forum/forum_recommend_list; place 1 is the hot-forum list of the
 * find tab), in the order the data file's forumRecommends gives.
 */
package com.privara.server;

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
                    for (JSONObject f : s.list("forums")) {
                        if (f.getString("fid").equals(fids.getString(i))) {
                            JSONObject item = new JSONObject();
                            item.put("fid", f.getString("fid"));
                            item.put("name", f.getString("name"));
                            item.put("logo", f.getString("logo"));
                            item.put("todayReplyNumber", f.getInt("todayReplyNumber"));
                            item.put("totalReplyNumber", f.getInt("totalReplyNumber"));
                            item.put("totalTopicNumber", f.getInt("totalTopicNumber"));
                            result.put(item);
                        }
                    }
                }
                return Reply.ok(result);
            }
        });
    }
}
