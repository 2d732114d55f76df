/*
 * Replacement for the app's backend (stand-in server for runs and tests): sharing. getshare answers
 * the share text and link of what is shared (a game, goods, an activity, a gift, or one of the app's
 * centres), or, asked with v3share, makes the user's share code for a share task: the code is kept
 * with the data file's "shares" (which shareurl resolves when a friend pastes it) and counts the
 * user's shares of that task. share/v4/GetShare makes one share of a share config for a user.
 */
package com.privara.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShareRoutes {

    private ShareRoutes() {
    }

    /** The id parameter of each share type (ShareTypeRequest) and what it names. */
    private static final String[][] KINDS = {
            { "gid", "games", "gid", "title", "img", "游戏" },
            { "agnid", "games", "gid", "title", "img", "新游" },
            { "goods_id", "products", "productCode", "productName", "img", "商品" },
            { "gfid", "products", "gfid", "productName", "img", "礼包" },
            { "atid", "activities", "atid", "title", "img", "活动" },
    };

    /** Parameters that share one of the app's screens, with that screen's name. */
    private static final String[][] CENTRES = {
            { "task_center", "任务中心" }, { "giftbag_center", "礼包中心" }, { "activity_center", "活动中心" },
            { "shop_home", "游币商城" }, { "topic_list", "社区" }, { "task_detail", "任务" },
            { "tid", "游戏专题" }, { "vid", "视频" }, { "topic_id", "帖子" }, { "gnid", "新闻文章" },
            { "goid", "测评文章" }, { "guid", "攻略文章" }, { "gvid", "游戏视频" }, { "promoter", "推广员" },
    };

    static void register(Map<String, Route> routes, final ServerState s) {
        routes.put("getshare", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                if (r.has("v3share")) {
                    return Reply.ok(shareCode(s, r));
                }
                for (String[] kind : KINDS) {
                    if (r.has(kind[0])) {
                        JSONObject item = find(s, kind[1], kind[2], r.str(kind[0]));
                        if (item == null) {
                            throw new ApiException(1, "分享的内容不存在");
                        }
                        String title = item.optString(kind[3]);
                        return Reply.ok(info(title, item.optString(kind[4]),
                                "我在星玩发现了" + kind[5] + "「" + title + "」",
                                "/page/share/" + kind[0] + "/" + r.str(kind[0])));
                    }
                }
                for (String[] centre : CENTRES) {
                    if (r.has(centre[0])) {
                        return Reply.ok(info("星玩" + centre[1], "/img/share/app.png", "星玩" + centre[1] + "，福利天天有",
                                "/page/share/" + centre[0] + "/" + r.str(centre[0])));
                    }
                }
                return Reply.ok(info("星玩", "/img/share/app.png", "玩游戏，领礼包，就上星玩", "/page/share/app"));
            }
        });

        // shareConfigId, upperUid → {shareId, shareUrl} of a new share by that user
        routes.put("share/v4/GetShare", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("upperUid"));
                if (r.str("shareConfigId").length() == 0) {
                    throw new ApiException(2, "分享配置不存在");
                }
                JSONArray made = s.array("sharesV4");
                String shareId = "V4" + (made.length() + 1);
                JSONObject share = new JSONObject();
                share.put("shareId", shareId);
                share.put("shareConfigId", r.str("shareConfigId"));
                share.put("upperUid", user.getInt("uid"));
                share.put("shareUrl", "/page/share/v4/" + shareId);
                made.put(share);
                JSONObject result = new JSONObject();
                result.put("shareId", shareId);
                result.put("shareUrl", share.getString("shareUrl"));
                return Reply.ok(result);
            }
        });
    }

    /**
     * The user's share code for a task (sharetype names it): made once, then handed out again;
     * every request counts one share.
     */
    private static String shareCode(ServerState s, ApiRequest r) throws Exception {
        JSONObject user = s.userOrFail(r.uid("uid"));
        String task = r.str("sharetype");
        if (task.length() == 0) {
            throw new ApiException(2, "分享的任务不存在");
        }
        JSONObject shares = s.object("shares");
        java.util.Iterator<String> codes = shares.keys();
        while (codes.hasNext()) {
            String code = codes.next();
            JSONObject share = shares.getJSONObject(code);
            if (share.optInt("uid") == user.getInt("uid") && task.equals(share.optString("taskId"))) {
                share.put("count", share.optInt("count") + 1);
                return code;
            }
        }
        String code = "S" + user.getInt("uid") + "T" + (shares.length() + 1) + "X";
        while (code.length() < 6) {
            code = code + "0";
        }
        JSONObject share = new JSONObject();
        share.put("url", "/page/share/" + code);
        share.put("sharetype", "task");
        share.put("v3share", r.str("v3share"));
        share.put("taskId", task);
        share.put("uid", user.getInt("uid"));
        share.put("count", 1);
        shares.put(code, share);
        return code;
    }

    private static JSONObject find(ServerState s, String section, String key, String id) throws Exception {
        for (JSONObject item : s.list(section)) {
            if (id.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject info(String title, String pic, String text, String url) throws Exception {
        JSONObject info = new JSONObject();
        info.put("title", title);
        info.put("pic", pic);
        info.put("weibo", text);
        info.put("weixin", text);
        info.put("url", url);
        return info;
    }
}
