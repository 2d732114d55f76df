/*
 * Requests "gamevideoshow" for one video of a game and maps the response onto a UserProfile.
 * requestVideo stores the video id before sending, and parseVideo builds the profile with that
 * stored id. The profile therefore carries the id of the latest request.
 */
package com.privara.module.game.video;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情
 */
public abstract class GameVideoDetailScheduler extends NetworkSingleScheduler {

    /**
     * Holds -1 until requestVideo runs.
     */
    private int videoId = -1;

    protected UserProfile parseVideo(JSONObject obj) throws JSONException {
        UserProfile video = new UserProfile(this.videoId);
        // Response keys are stored as they come: url to cover, title to nickname, editor to city,
        // and updatetime to hometown.
        video.setCoverUrl(obj.getString("url"));
        video.setNickname(obj.getString("title"));
        video.setCity(obj.getString("editor"));
        video.setHometown(obj.getString("updatetime"));
        return video;
    }

    public void requestVideo(int vid, int gid) {
        this.videoId = vid;
        HRequest request = HRequest.create("gamevideoshow");
        request.addParam("gid", gid)
                .addParam("gvid", vid);
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return parseVideo(obj);
    }
}
