/*
 * Replacement for the app's backend (stand-in server for runs and tests): push messages, and the
 * data behind the launch ad, the popup ad (advbanner) and the self-update (updateversion).
 *
 *   service_push/backend/push_message  uid | clientId, payload → queues the payload for the push
 *                                       client (a user's client is the channel that
 *                                       update_user_channel bound to the account)
 *   getui/pull                          clientid → the payloads queued for the client, each handed
 *                                       out once; the Getui stand-in polls it
 *   backend/publish_adverts             advSpaceId, adverts (JSON array of {title, img, link,
 *                                       linktype}) → the banners advbanner answers for the space
 *   backend/publish_version             latestVersion, isforce, word, apkurl → the version that
 *                                       updateversion offers
 */
package com.privara.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushRoutes {

    private PushRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // queues a pass-through payload for one client: by uid (its bound channel) or by client id
        routes.put("service_push/backend/push_message", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String payload = r.str("payload");
                if (payload.trim().length() == 0) {
                    throw new ApiException(1, "推送内容为空");
                }
                String clientId;
                if (r.has("uid")) {
                    JSONObject user = s.user(r.uid("uid"));
                    if (user == null) {
                        throw new ApiException(2, "用户不存在");
                    }
                    clientId = user.optString("pushChannel", "");
                    if (clientId.length() == 0) {
                        throw new ApiException(3, "该用户未绑定推送通道");
                    }
                } else {
                    clientId = r.str("clientId");
                    if (!known(s, clientId)) {
                        throw new ApiException(4, "未知的推送客户端");
                    }
                }
                JSONObject queues = s.object("pushQueue");
                if (!queues.has(clientId)) {
                    queues.put(clientId, new JSONArray());
                }
                JSONArray queue = queues.getJSONArray(clientId);
                queue.put(payload);
                JSONObject result = new JSONObject();
                result.put("clientId", clientId);
                result.put("queued", queue.length());
                return Reply.ok(result);
            }
        });

        // the client's queued payloads, removed as they are handed out; the client becomes known
        routes.put("getui/pull", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String clientId = r.str("clientid");
                if (clientId.length() == 0) {
                    throw new ApiException(1, "clientid 为空");
                }
                JSONArray clients = s.array("pushClients");
                if (!known(s, clientId)) {
                    clients.put(clientId);
                }
                JSONObject queues = s.object("pushQueue");
                JSONArray queue = queues.has(clientId) ? queues.getJSONArray(clientId) : new JSONArray();
                queues.remove(clientId);
                return Reply.ok(queue);
            }
        });

        // replaces the banners of one ad space (3001 launch images, 3022 popup ad …)
        routes.put("backend/publish_adverts", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String space = r.str("advSpaceId");
                if (space.length() == 0) {
                    throw new ApiException(1, "广告位为空");
                }
                JSONArray adverts;
                try {
                    adverts = new JSONArray(r.str("adverts"));
                } catch (JSONException e) {
                    throw new ApiException(2, "广告数据格式错误");
                }
                s.object("adverts").put(space, adverts);
                return Reply.ok(adverts.length());
            }
        });

        // the newest version: updateversion offers it to clients older than it
        routes.put("backend/publish_version", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String latest = r.str("latestVersion");
                if (!latest.matches("\\d+(\\.\\d+)*")) {
                    throw new ApiException(1, "版本号格式错误");
                }
                JSONObject update = s.object("update");
                update.put("latestVersion", latest);
                update.put("isforce", r.integer("isforce", 0));
                update.put("word", r.str("word"));
                update.put("apkurl", r.str("apkurl"));
                return Reply.ok(update);
            }
        });
    }

    /** A client id that has pulled or that an account's channel names. */
    private static boolean known(ServerState s, String clientId) throws JSONException {
        if (clientId.length() == 0) {
            return false;
        }
        JSONArray clients = s.array("pushClients");
        for (int i = 0; i < clients.length(); i++) {
            if (clientId.equals(clients.getString(i))) {
                return true;
            }
        }
        for (JSONObject user : s.list("accounts")) {
            if (clientId.equals(user.optString("pushChannel"))) {
                return true;
            }
        }
        return false;
    }
}
