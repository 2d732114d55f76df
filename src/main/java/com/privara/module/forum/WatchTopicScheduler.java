/*
 * Sends a request to follow a topic by tid. No user id is sent, and the response is handled by
 * NetworkSimpleScheduler.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 关注帖子
 */
public abstract class WatchTopicScheduler extends NetworkSimpleScheduler {

    public void watchTopic(String topicId) {
        sendRequest(HRequest.create("module_forum/add_watch")
                .setHost(AppConstants.getForumHost())
                .addParam("tid", topicId));
    }
}
