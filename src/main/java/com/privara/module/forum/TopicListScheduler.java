/*
 * Loads one page of a user's own topics and maps each entry, together with its forum, into a
 * Detail object whose setters hold the topic fields. Pictures named in listpic are split into two
 * parallel lists: one with a size suffix and one with the names as given.
 */
package com.privara.module.forum;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.game.state.Detail;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴吧帖子列表
 */
public abstract class TopicListScheduler extends NetworkListScheduler<Detail> {

    /**
     * Lists the given user's own topics (isMyself true), one page at a time.
     */
    public void loadTopics(int uid, int pageIndex, int pageSize) {
        sendRequest(HRequest.create("module_forum/topic_list")
                .setHost(AppConstants.getForumHost())
                .addParam("fromTag", "2")
                .addParam("androidDisplay", "true")
                .addParam("uid", uid)
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("isMyself", "true"));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray resultArray = response.getJSONArray("result");
        int count = resultArray.length();

        List<Detail> posts = new ArrayList<Detail>();
        for (int i = 0; i < count; i++) {
            JSONObject object = resultArray.getJSONObject(i);
            // Each entry must contain a forum object, which supplies the logo, the name and the
            // topic count.
            JSONObject forum = object.getJSONObject("forum");
            Detail post = new Detail();
            post.setImageUrl(forum.getString("logo"));
            post.setThumbnailUrl(forum.getString("name"));
            post.setCount(forum.getInt("totalTopicNumber"));
            post.setVip(object.getBoolean("isAsk"));
            // For question topics (isAsk true) the award is stored as totalCount; other topics get
            // -1, so a totalCount of -1 means no award.
            if (post.isVip()) {
                post.setTotalCount(object.getInt("award"));
            } else {
                post.setTotalCount(-1);
            }
            // The remaining fields map onto these setters: isTop to published, tid to title,
            // subject to author, createTime to code, isGood to free, replies to sortIndex, watchs
            // to weight and displayOrder to pageSize.
            post.setPublished(object.getBoolean("isTop"));
            post.setTitle(object.getString("tid"));
            post.setAuthor(object.getString("subject"));
            post.setCode(object.getString("createTime"));
            post.setFree(object.getBoolean("isGood"));
            post.setSortIndex(object.getInt("replies"));
            post.setWeight(object.getInt("watchs"));
            // uid arrives as a string and is trimmed before parsing; a non-numeric value throws
            // NumberFormatException.
            post.setUid(Integer.parseInt(object.getString("uid").trim()));
            post.setDescription(object.getString("summary"));
            post.setPageSize(object.getInt("displayOrder"));

            // listpic
            if (object.has("listpic")) {
                String listpic = object.getString("listpic");
                if (!TextUtils.isEmpty(listpic)) {
                    // For example, listpic "a.jpg,b.jpg" gives tags "a.jpg?320" and "b.jpg?320"
                    // and excluded tags "a.jpg" and "b.jpg"; an empty or missing listpic leaves
                    // both lists unset.
                    String[] listArr = listpic.split(",");
                    List<String> tags = new ArrayList<>();
                    List<String> excludedTags = new ArrayList<>();
                    for (String pic : listArr) {
                        String waterOpt = "?320";
                        tags.add(pic + waterOpt);
                        excludedTags.add(pic);
                    }
                    post.setTagList(tags);
                    post.setExcludedTags(excludedTags);
                }
            }

            posts.add(post);
        }
        // hasMore is false for every page.
        onSuccess(posts, false, isCache);
    }
}
