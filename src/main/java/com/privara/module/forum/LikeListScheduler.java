/*
 * Fetches the first page of users who liked a topic and builds a User with avatar, uid and
 * nickname for each entry.
 */
package com.privara.module.forum;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表
 */
public abstract class LikeListScheduler extends NetworkListScheduler<User> {

    public void loadLikes(String topicId, int count) {
        // This request sets no host, so HRequest's default host is used. pageIndex is fixed at 1
        // and count sets pageSize, so only the first count likers are loaded.
        sendRequest(HRequest.create("like_list")
                .addParam("pageIndex", 1)
                .addParam("pageSize", count)
                .addParam("target_id", topicId)
                .addParam("target_table", "topic"));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        List<User> likes = new ArrayList<User>();
        JSONArray array = response.getJSONArray("result");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            User like = new User();
            like.setAvatar(obj.getString("avatar"));
            like.setUserId(obj.getInt("uid"));
            like.setNickName(obj.getString("nickname"));
            likes.add(like);
        }
        // hasMore is passed as true no matter how many entries came back.
        onSuccess(likes, true, isCache);
    }
}
