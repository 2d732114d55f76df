/*
 * Fetches a page of replies that mention the given user and turns the "result" array into
 * AtMeReplyItem objects through MessageParser. Unlike most list schedulers here, it takes hasMore
 * from the server's response instead of fixing it.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.comment.AtMeReplyItem;
import com.privara.parser.comment.MessageParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近@我回复的帖子
 */
public abstract class AtMeReplyListScheduler extends NetworkListScheduler<AtMeReplyItem> {

    public void loadAtMeReplies(int uid, int start, int pageSize) {
        // The uid is sent as toUid, because the query asks for replies addressed to that user;
        // start is sent as pageIndex.
        sendRequest(HRequest.create("module_forum/reply_at_me")
                .setHost(AppConstants.getForumHost())
                .addParam("toUid", uid)
                .addParam("pageIndex", start)
                .addParam("pageSize", pageSize));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        // getBoolean throws JSONException if hasMore is missing, so such a response never reaches
        // onSuccess.
        boolean hasMore = response.getBoolean("hasMore");
        JSONArray resultArray = response.getJSONArray("result");
        MessageParser parser = new MessageParser();
        List<AtMeReplyItem> items = parser.parse(resultArray);
        onSuccess(items, hasMore, isCache);
    }

}
