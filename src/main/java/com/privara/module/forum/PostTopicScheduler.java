/*
 * Publishes a new forum topic with optional images. postTopic compresses the image paths, then
 * sends a post_topic request to the forum host. The request carries the forum's fid, the current
 * uid from UserCenter, fixed bid 0 and award 0, and fromTag "2". Response handling comes from
 * NetworkSimpleScheduler and its subclasses.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;
import com.privara.model.forum.Forum;
import com.privara.module.game3.ImageCompressor;
import com.privara.module.user.UserCenter;

import java.util.List;

/** 发表 帖子 */
public abstract class PostTopicScheduler extends NetworkSimpleScheduler {

    /**
     * forum must be non-null because its fid is read to build the request.
     */
    public void postTopic(Forum forum, String subject,String mes, List<String> imageUrl){
        List newFiles = ImageCompressor.compressToPaths(imageUrl);
        sendRequest(HRequest.create("module_forum/post_topic_for_app")
                .setHost(AppConstants.getForumHost())
                .setUploadFiles(newFiles)
                .addParam("fid", "" + forum.getFid())
                .addParam("bid", "" + 0)
                .addParam("uid", ""+UserCenter.getCurrentUid())
                .addParam("subject", subject)
                .addParam("message", mes)
                .addParam("award", 0)
                .addParam("fromTag","2"));
    }
}
