/*
 * Fetches one topic by tid and turns its JSON into a Detail. requestTopicDetail sends the request;
 * the inherited flow calls parse, which passes the object to parseTopic. Required fields are read
 * with getString, getInt or getBoolean and throw JSONException when absent. Only formatContent,
 * listpic and content are optional.
 */
package com.privara.module.forum;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.game.state.Detail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 *
 */
public abstract class TopicDetailScheduler extends NetworkSingleScheduler {

    /**
     * Expects the topic fields at the top level of the object it is given.
     */
    protected Detail parseTopic(JSONObject itemObject) throws JSONException {
        Detail item = new Detail();
        item.setFid(itemObject.getString("fid"));
        item.setTop(itemObject.getBoolean("isTop"));
        item.setTid(itemObject.getString("tid"));
        item.setAdmin(itemObject.getBoolean("isAdmin"));
        item.setSubject(itemObject.getString("subject"));
        item.setCreateTime(itemObject.getString("createTime"));
        item.setGood(itemObject.getBoolean("isGood"));
        item.setAsk(itemObject.getBoolean("isAsk"));
        item.setReplies(itemObject.getInt("replies"));
        // The server key is "watchs".
        item.setWatchCount(itemObject.getInt("watchs"));
        // uid is trimmed before parsing, so surrounding whitespace does not make parseInt throw
        // NumberFormatException.
        item.setUid(Integer.parseInt(itemObject.getString("uid").trim()));
        if(itemObject.has("formatContent")){
            item.setFormatContent(itemObject.getString("formatContent"));
        }

        // summary and updateTime are required, so an object lacking either fails the whole parse.
        item.setSummary(itemObject.getString("summary"));
        if(itemObject.has("listpic")){
            String listpic = itemObject.getString("listpic");
            if (!TextUtils.isEmpty(listpic)) {
                final String[] list = listpic.split(",");
                final List<String> small = new ArrayList<>();
                final List<String> large = new ArrayList<>();
                for (String str : list) {
                    // Thumbnails here use the "?128" suffix rather than the "?320" of the list
                    // parsers, e.g. "a.jpg" becomes "a.jpg?128".
                    small.add(str + "?128");
                    large.add(str);
                }
                item.setThumbnailUrls(small);
                item.setImageUrls(large);
            }

        }

        if (itemObject.has("content")) {
            String body = itemObject.getString("content");
            // An empty content string is skipped before new JSONArray, which would throw on it.
            if (!TextUtils.isEmpty(body)) {
                JSONArray array = new JSONArray(body);
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    String content = obj.getString("text");
                    item.setContent(content);
                }
            }

        }

        item.setUpdateTime(itemObject.getString("updateTime"));

        return item;

    }

    public void requestTopicDetail(String id) {
        sendRequest(HRequest.create("module_forum/topic_detail")
                .setHost(AppConstants.getForumHost())
                .addParam("tid", id));
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseTopic(response);
    }

}
