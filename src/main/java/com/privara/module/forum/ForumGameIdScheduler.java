/*
 * Looks up the game linked to a forum by sending fid, isActive 1 and genre 2 to the relevance
 * service, and returns the gid of the first entry as an Integer.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴吧gid
 */
public abstract class ForumGameIdScheduler extends NetworkSingleScheduler {

    public void loadGameIdByForum(String fid) {
        sendRequest(HRequest.create("module_relevance/get_forum_game_list")
                .setHost(AppConstants.getForumHost())
                .addParam("fid", fid)
                .addParam("isActive", "1")
                .addParam("genre", "2"));
    }

    protected Integer parseGid(JSONObject jsonObject) throws JSONException {
        JSONArray gameArray = jsonObject.getJSONArray("result");
        // Only index 0 is read. An empty result array makes getJSONObject throw JSONException, and
        // any later entries are ignored.
        JSONObject gObj = gameArray.getJSONObject(0);
        return gObj.getInt("gid");
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseGid(response);
    }
}
