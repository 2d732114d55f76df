/*
 * Loads one forum's details by fid and maps them into a Detail object. Failures are dropped,
 * because onFailed is overridden with an empty body.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.game.state.Detail;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴吧信息
 */
public abstract class ForumDetailScheduler extends NetworkSingleScheduler {

    public void loadForumDetail(String fid) {
        sendRequest(HRequest.create("module_forum/forum_detail")
                .setHost(AppConstants.getForumHost())
                .addParam("fid", fid)
                .addParam("platform", 2));
    }

    protected Detail parseForumDetail(JSONObject response) throws JSONException {
        Detail detail = new Detail();
        // The forum logo goes into imageUrl, its name into thumbnailUrl and totalTopicNumber into
        // count; a missing key makes getString or getInt throw JSONException.
        detail.setImageUrl(response.getString("logo"));
        detail.setThumbnailUrl(response.getString("name"));
        detail.setCount(response.getInt("totalTopicNumber"));
        return detail;
    }

    @Override
    protected void onFailed(int errCode, String errMsg) {
        // Ignored
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseForumDetail(response);
    }
}
