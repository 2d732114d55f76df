/*
 * Sends a like for a topic and keeps the list position, so that the subclass can update that row
 * once the server confirms.
 */
package com.privara.module.forum;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞
 */
public abstract class LikeScheduler extends NetworkJsonScheduler {
    /**
     * Each doLike call overwrites this, so success reports the position from the latest call.
     */
    private int position;

    public void doLike(int uid, String topicId, int position) {
        this.position = position;
        sendRequest(HRequest.create("do_like")
                .addParam("uid", uid)
                .addParam("target_id", topicId)
                .addParam("target_table", "topic"));
    }

    protected abstract void onLikeSucceeded(int position);

    @Override
    protected void onResponse(JSONObject response, boolean isCache) throws JSONException {
        if (isResultOK(response)) {
            // Here "result" is an object with a success flag. false is reported as code 1 with a
            // fixed message, and a response that isResultOK rejects goes to parseError.
            JSONObject result = response.getJSONObject("result");
            boolean success = result.getBoolean("success");
            if (success) {
                onLikeSucceeded(position);
            } else {
                onFailed(1, "您已经赞过本帖了");
            }
        } else {
            parseError(response);
        }
    }
}
