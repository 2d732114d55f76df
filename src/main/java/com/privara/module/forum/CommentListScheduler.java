/*
 * Loads a page of comments under one reply, converts the "result" array with ReplyParser and hands
 * the list to onSuccess.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.forum.Reply;
import com.privara.parser.comment.ReplyParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load comments
 */
public abstract class CommentListScheduler extends NetworkListScheduler<Reply> {

    public void loadComments(String replyId, int startIndex, int loadCount) {
        // startIndex is sent as pageIndex and loadCount as pageSize.
        sendRequest(HRequest.create("module_forum/get_comments")
                .setHost(AppConstants.getForumHost())
                .addParam("replyId", replyId)
                .addParam("pageIndex", startIndex)
                .addParam("pageSize", loadCount));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray resultArray = response.getJSONArray("result");
        ReplyParser parser = new ReplyParser();
        List<Reply> comments = parser.parse(resultArray);
        // hasMore is passed as true for every page, even an empty one, so this flag cannot tell
        // the caller when paging ends.
        onSuccess(comments, true, isCache);
    }
}
