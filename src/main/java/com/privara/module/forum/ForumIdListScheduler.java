/*
 * Does the reverse of the game lookup: sends a gid to the same relevance endpoint and collects
 * every fid in the result array into a list of strings, in server order.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏下对应的贴吧ID集合
 */
public abstract class ForumIdListScheduler extends NetworkListScheduler<String> {

    public void loadForumIdsByGame(String gid) {
        sendRequest(HRequest.create("module_relevance/get_forum_game_list")
                .setHost(AppConstants.getForumHost())
                .addParam("gid", gid != null ? gid : "")
                .addParam("isActive", "1")
                .addParam("genre", "2"));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray fJson = response.getJSONArray("result");
        List<String> fidList = new ArrayList<>();

        for (int i = 0; i < fJson.length(); i++) {
            JSONObject fObj = fJson.getJSONObject(i);
            fidList.add(fObj.getString("fid"));
        }
        // hasMore is false, so the list is treated as complete in one response.
        onSuccess(fidList, false, isCache);
    }
}
