/*
 * Four request methods share one response parser: a paged browse of all forums, a paged search by
 * name, a lookup of a single fid, and a paged hot-forum list. Each sends platform 2 to the forum
 * host. Each response carries a "result" array, and parse turns its entries into UserInfo2 objects
 * whose fields hold the forum data.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.game.state.UserInfo2;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索贴吧
 */
public abstract class ForumSearchScheduler extends NetworkListScheduler<UserInfo2> {

    public void searchForums(int startIndex, int loadCount) {
        sendRequest(HRequest.create("module_forum/search_forum")
                .setHost(AppConstants.getForumHost())
                .setLoadMode(2)
                .addParam("platform", "2")
                .addParam("pageIndex", startIndex)
                .addParam("pageSize", loadCount));
    }

    public void searchForumsByName(int startIndex, int loadCount, String name) {
        sendRequest(HRequest.create("module_forum/search_forum")
                .setHost(AppConstants.getForumHost())
                .addParam("platform", "2")
                .addParam("name", name)
                .addParam("pageIndex", startIndex)
                .addParam("pageSize", loadCount));
    }

    public void searchForumById(String fid) {
        sendRequest(HRequest.create("module_forum/search_forum")
                .setHost(AppConstants.getForumHost())
                .addParam("platform", "2")
                .addParam("fid", fid == null ? "" : fid));
    }

    public void loadHotForums(int startIndex, int loadCount) {
        sendRequest(HRequest.create("module_forum/hot_forum_list")
                .setHost(AppConstants.getForumHost())
                .addParam("platform", "2")
                .addParam("pageIndex", startIndex)
                .addParam("pageSize", loadCount));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray resultArray = response.getJSONArray("result");
        int count = resultArray.length();
        List<UserInfo2> forums = new ArrayList<UserInfo2>();
        for (int i = 0; i < count; i++) {
            JSONObject object = resultArray.getJSONObject(i);
            UserInfo2 forum = new UserInfo2();
            // Fields map as follows: fid to nickname, name to phone, logo to email,
            // todayReplyNumber to following, totalReplyNumber to followers and totalTopicNumber to
            // posts. Code that reads the list must use the same mapping.
            forum.setNickname(object.getString("fid"));
            forum.setPhone(object.getString("name"));
            forum.setEmail(object.getString("logo"));
            forum.setFollowing(object.getInt("todayReplyNumber"));
            forum.setFollowers(object.getInt("totalReplyNumber"));
            forum.setPosts(object.getInt("totalTopicNumber"));
            forums.add(forum);
        }
        // hasMore is true for every response, including a single-fid lookup.
        onSuccess(forums, true, isCache);
    }
}
