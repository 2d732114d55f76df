/*
 * Fetches the detail of a single reply by id. requestReplyDetail sends the request to the forum
 * host; the inherited flow then calls parse, which hands the response object to parseReply.
 * parseReply builds the result with TopicParser and can be overridden by subclasses.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.forum.CommentCallback;
import com.privara.parser.comment.TopicParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReplyDetailScheduler extends NetworkSingleScheduler {

    protected CommentCallback parseReply(JSONObject response) throws JSONException {
        final TopicParser parser = new TopicParser();
        return parser.parseTopic(response);
    }

    public void requestReplyDetail(String id) {
        sendRequest(HRequest.create("module_forum/reply_detail")
                .setHost(AppConstants.getForumHost())
                .addParam("replyId", id));
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseReply(response);
    }
}
