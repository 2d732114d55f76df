/*
 * Checks whether a user has already liked a topic, and calls onLiked when the answer is yes.
 */
package com.privara.module.forum;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否已点赞
 */
public abstract class LikeStatusScheduler extends NetworkJsonScheduler {

    public void checkLiked(int uid, String topicId) {
        sendRequest(HRequest.create("is_like")
                .addParam("uid", uid)
                .addParam("target_id", topicId)
                .addParam("target_table", "topic"));
    }

    protected abstract void onLiked();

    @Override
    protected void onResponse(JSONObject response, boolean isCache) throws JSONException {
        if (isResultOK(response)) {
            // A false result, meaning not liked, goes to onFailed with code 1 and a fixed message
            // rather than to a separate callback.
            boolean liked = response.getBoolean("result");
            if (liked) {
                onLiked();
            } else {
                onFailed(1, "操作失败");
            }
        } else {
            parseError(response);
        }
    }
}
