/*
 * Fetches a page of videos from the "video" endpoint and turns each entry of the "result" array
 * into a UserProfile. The list is then passed to onSuccess. Only page 1 is marked for caching, so
 * parse may run once from cache and once from the network for that page.
 */
package com.privara.module.game.video;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameVideoListScheduler extends NetworkListScheduler<UserProfile> {

    /**
     * The gid argument is sent as the "type" parameter.
     */
    public void requestVideoList(int gid, int pageIndex, int pageSize) {
        HRequest request = HRequest.create("video");
        request.addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("type", gid);
        // Only the first page asks for caching; later pages always come from the network.
        if (1 == pageIndex) {
            request.setNeedCache();
        }
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject obj, boolean isFromCache) throws JSONException {
        JSONArray array = obj.getJSONArray("result");
        List<UserProfile> users = new ArrayList<UserProfile>();
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject ob = array.getJSONObject(i);
            // Every key is required. One missing key throws JSONException and loses the whole
            // page.
            UserProfile user = new UserProfile(
                    ob.getInt("vid"),
                    ob.getInt("type"),
                    ob.getString("title"),
                    ob.getString("img"),
                    ob.getString("editor"),
                    ob.getString("updatetime"),
                    ob.getInt("viewcount")
            );
            users.add(user);
        }
        // Passes true as the second argument whatever the page length, and the cache flag straight
        // through.
        onSuccess(users, true, isFromCache);
    }
}
