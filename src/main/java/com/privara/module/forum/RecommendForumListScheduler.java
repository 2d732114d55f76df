/*
 * Loads the recommended-forum list with fromTag 2 and place 1, and converts the result array into
 * UserInfo2 items through ForumParser.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.game.state.UserInfo2;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.comment.ForumParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommend forum list
 */
public abstract class RecommendForumListScheduler extends NetworkListScheduler<UserInfo2> {

    public void loadRecommendForums() {
        // setNeedCache marks the request for caching; parse receives isCache and passes it
        // unchanged to onSuccess.
        sendRequest(HRequest.create("module_forum/forum_recommend_list")
                .setHost(AppConstants.getForumHost())
                .setNeedCache()
                .addParam("fromTag", "2")
                .addParam("place", "1"));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray resultArray = response.getJSONArray("result");
        ForumParser parser = new ForumParser();
        List<UserInfo2> forums = parser.parse(resultArray);
        // hasMore is false, so the list arrives in a single response.
        onSuccess(forums, false, isCache);
    }

}
