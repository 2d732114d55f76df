/*
 * Posts a reply to a forum topic and returns the server's "result" string. addReply compresses the
 * attached images, builds an add_reply request with the fixed type "topic" and fromTag "2", and
 * hands it to the inherited sendRequest. When the response arrives, parse delegates to
 * parseResult, which subclasses may override, and isResultJson reports false.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.game3.ImageCompressor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表 回复或评论
 */
public abstract class AddReplyScheduler extends NetworkSingleScheduler {

    protected String parseResult(JSONObject response) throws JSONException {
        // getString throws JSONException when "result" is missing, and that exception propagates
        // out of parse.
        return response.getString("result");
    }

    public void addReply(int replier, String tid, String body, List<String> files) {
        // The upload list is the paths ImageCompressor returns, not the caller's list.
        List newFiles = ImageCompressor.compressToPaths(files);
        sendRequest(HRequest.create("module_forum/add_reply_for_app")
                .setHost(AppConstants.getForumHost())
                .setUploadFiles(newFiles)
                .addParam("replier", replier+"")
                .addParam("tid", tid)
                .addParam("message", body)
                .addParam("type", "topic")
                .addParam("fromTag","2"));
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseResult(response);
    }
}
