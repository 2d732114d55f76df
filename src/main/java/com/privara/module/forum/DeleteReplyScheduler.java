/*
 * Sends a request to delete one reply by id for the given user, with isAdmin always false; the
 * response is handled by NetworkSimpleScheduler.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 删除
 */
public abstract class DeleteReplyScheduler extends NetworkSimpleScheduler {

    public void deleteReply(String replyId, String uid) {
        sendRequest(HRequest.create("module_forum/del_reply")
                .setHost(AppConstants.getForumHost())
                .addParam("id", replyId)
                .addParam("uid", uid)
                .addParam("isAdmin", false));
    }
}
