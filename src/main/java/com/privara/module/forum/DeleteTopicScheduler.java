/*
 * Deletes one of a user's own topics and turns the JSON response into one of three outcomes:
 * onTopicDeleted, onFailed with code 1, or parseError.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除帖子
 */
public abstract class DeleteTopicScheduler extends NetworkJsonScheduler {

    public void deleteTopic(String tid, String uid) {
        sendRequest(HRequest.create("module_forum/delete_personal_topic")
                .setHost(AppConstants.getForumHost())
                .addParam("tid", tid)
                .addParam("uid", uid));
    }

    protected abstract void onTopicDeleted();

    @Override
    protected void onResponse(JSONObject response, boolean isCache) throws JSONException {
        // "result" is read as a boolean only when isResultOK accepts the response. true calls
        // onTopicDeleted, false reports code 1 with a fixed failure message, and any other
        // response goes to parseError.
        if (isResultOK(response)) {
            boolean deleted = response.getBoolean("result");
            if (deleted) {
                onTopicDeleted();
            } else {
                onFailed(1, "操作失败");
            }
        } else {
            parseError(response);
        }
    }
}
