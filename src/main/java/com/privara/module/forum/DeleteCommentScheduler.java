/*
 * Asks the forum host to delete one comment by id for a user, and reports the outcome through the
 * single-result path of NetworkSingleScheduler.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

/**
 * Delete
 */
public abstract class DeleteCommentScheduler extends NetworkSingleScheduler {

    public void deleteComment(String replyId, String uid) {
        sendRequest(HRequest.create("module_forum/del_comment")
                .setHost(AppConstants.getForumHost())
                .addParam("id", replyId)
                .addParam("uid", uid));
    }

    protected Boolean parseDeleteResult(JSONObject response) {
        // The response body is not read; any response that reaches parse yields true.
        return true;
    }

    @Override
    protected Object parse(JSONObject response) {
        return parseDeleteResult(response);
    }
}
