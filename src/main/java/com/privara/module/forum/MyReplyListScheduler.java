/*
 * Loads a page of the user's own replies and flattens each entry, together with its topic and
 * forum, into a CommentCallback. Entries whose topic is inactive are dropped, so the list can be
 * shorter than pageSize. totalCount is passed on as the server sent it, or as 0 when it is absent.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.model.forum.CommentCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回复列表
 */
public abstract class MyReplyListScheduler extends NetworkJsonScheduler {

    public void loadMyReplies(int uid, int start, int pageSize) {
        sendRequest(HRequest.create("module_forum/get_my_reply")
                .setHost(AppConstants.getForumHost())
                .addParam("uid", uid)
                .addParam("pageIndex", start)
                .addParam("pageSize", pageSize)
                .addParam("platform", "2"));
    }

    protected abstract void onMyRepliesLoaded(List<CommentCallback> replies, int totalCount);

    @Override
    protected void onResponse(JSONObject response, boolean isCache) throws JSONException {

        if (isResultOK(response)) {
            int totalCount = 0;
            // totalCount is optional and defaults to 0.
            if (response.has("totalCount")) {
                totalCount = response.getInt("totalCount");
            }
            JSONArray array = response.getJSONArray("result");
            List<CommentCallback> callbacks = new ArrayList<CommentCallback>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CommentCallback cb = new CommentCallback();
                JSONObject topic = item.getJSONObject("topic");
                cb.setActive(topic.getBoolean("isActive"));
                // Only active topics are read further and added; an inactive one is skipped, so
                // none of the fields below are required for it.
                if (cb.isActive()) {
                    cb.setSubject(topic.getString("subject"));
                    cb.setTid(topic.getString("tid"));
                    cb.setReplies(topic.getInt("replies"));
                    JSONObject forum = item.getJSONObject("forum");
                    cb.setForumLogo(forum.getString("logo"));
                    cb.setForumName(forum.getString("name"));
                    cb.setAdmin(item.getBoolean("isAdmin"));
                    cb.setBest(item.getBoolean("isBest"));
                    cb.setCreateTime(item.getString("createTime"));
                    cb.setFloor(item.getInt("floor"));
                    // replier arrives as a string and goes through Integer.parseInt, which throws
                    // NumberFormatException, not JSONException, on a non-numeric value.
                    cb.setReplier(Integer.parseInt(item
                            .getString("replier")));
                    cb.setId(item.getString("id"));
                    if (item.has("content")) {
                        // content is a JSON array encoded as a string. Only the text of its first
                        // element is kept, and an empty array leaves text unset.
                        String content = item.getString("content");
                        JSONArray array1 = new JSONArray(content);
                        if (array1.length() > 0) {
                            JSONObject object = array1.getJSONObject(0);
                            cb.setText(object.getString("text"));
                        }
                    }
                    if (item.has("listpic")) {
                        String str = item.getString("listpic");
                        // A listpic longer than 5 characters marks the reply as having a picture;
                        // shorter or absent values mean none, so "" or "null" both give false.
                        if (str.length() > 5) {
                            cb.setHasPicture(true);
                        } else {
                            cb.setHasPicture(false);
                        }
                    } else {
                        cb.setHasPicture(false);
                    }
                    if (item.has("formatContent")) {
                        cb.setFormatContent(item
                                .getString("formatContent"));
                    }
                    callbacks.add(cb);
                }
            }
            onMyRepliesLoaded(callbacks, totalCount);
        } else {
            parseError(response);
        }
    }
}
