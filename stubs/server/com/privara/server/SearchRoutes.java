/*
 * Replacement for the app's backend (stand-in server for runs and tests): the search panel's
 * routes, each matching the keyword against the state: searchkeyword (games), search_user
 * (players), module_forum/search_forum (forums), search_activity (activities); search_article is
 * ArticleRoutes'. Gifts and goods are found by module_mall/product/query_product's productName.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // keyword in a game's title, type or tags → [{gid, title, img, size, score, commentcount,
        // downcount, tname, video}], paged; top-level totalCount
        routes.put("searchkeyword", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String keyword = r.str("keyword").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject g : s.list("games")) {
                    if (matches(keyword, g.optString("title"), g.optString("tname"))
                            || (keyword.length() > 0 && GameRoutes.contains(g.optJSONArray("tags"), keyword))) {
                        found.add(GameRoutes.listItem(g));
                    }
                }
                return paged(found, r);
            }
        });

        // nickname part → [{uid, nickname, avatar}], paged
        routes.put("search_user", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String nickname = r.str("nickname").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject u : s.list("accounts")) {
                    if (nickname.length() > 0 && matches(nickname, u.optString("nickname"))) {
                        JSONObject item = new JSONObject();
                        item.put("uid", u.getInt("uid"));
                        item.put("nickname", u.optString("nickname"));
                        item.put("avatar", u.optString("avatar"));
                        found.add(item);
                    }
                }
                return paged(found, r);
            }
        });

        // by name part, by fid, or all → [{fid, name, logo, todayReplyNumber, totalReplyNumber,
        // totalTopicNumber}], paged
        routes.put("module_forum/search_forum", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String name = r.str("name").trim();
                String fid = r.str("fid");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject f : s.list("forums")) {
                    if (r.has("name") && !matches(name, f.optString("name"))) {
                        continue;
                    }
                    if (r.has("fid") && !fid.equals(f.optString("fid"))) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("fid", f.getString("fid"));
                    item.put("name", f.getString("name"));
                    item.put("logo", f.getString("logo"));
                    item.put("todayReplyNumber", f.getInt("todayReplyNumber"));
                    item.put("totalReplyNumber", f.getInt("totalReplyNumber"));
                    item.put("totalTopicNumber", f.getInt("totalTopicNumber"));
                    found.add(item);
                }
                return paged(found, r);
            }
        });

        // keyword in an activity's title or game → [{atid, url, gname, title, starttime, endtime,
        // linktype, link, redirect_type, …}], paged
        routes.put("search_activity", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String keyword = r.str("keyword").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject a : s.list("activities")) {
                    if (matches(keyword, a.optString("title"), a.optString("gname"))) {
                        found.add(MallRoutes.activityAnswer(a));
                    }
                }
                return paged(found, r);
            }
        });
    }

    /** True when the keyword is non-empty and one of the texts contains it (letters in any case). */
    static boolean matches(String keyword, String... texts) {
        if (keyword.length() == 0) {
            return false;
        }
        String k = keyword.toLowerCase();
        for (String t : texts) {
            if (t != null && t.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    static Reply paged(List<JSONObject> found, ApiRequest r) throws Exception {
        JSONArray page = ServerState.page(found, r.integer("pageIndex", 1), r.integer("pageSize", 0));
        return Reply.ok(page).with("totalCount", found.size());
    }
}
