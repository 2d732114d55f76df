/*
 * Loads one page of a forum's topics and converts each to a Detail. Two request forms share the
 * topic_list endpoint. requestTopicList adds a subject filter. requestTopicListWithFlags stores
 * top and good flags that are not sent but are handed back with the results. onResponse builds the
 * full list plus a second list of the items whose isFree() is true, and passes both to
 * onTopicListLoaded.
 */
package com.privara.module.forum;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.game.state.Detail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TopicListScheduler2 extends NetworkJsonScheduler {

    /**
     * Set by the last requestTopicListWithFlags call; requestTopicList does not reset them, so its
     * results report the earlier flags.
     */
    private boolean topOnly = false;
    private boolean goodOnly = false;

    @Override
    protected void onResponse(JSONObject response, boolean fromCache) throws JSONException {
        if (isResultOK(response)) {
            // Here result is the array itself, not an object wrapping it.
            final JSONArray itemObjects = response.getJSONArray("result");
            final int size = itemObjects.length();
            final List<Detail> list = new ArrayList<>();
            final List<Detail> listPub = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                final JSONObject itemObject = itemObjects.getJSONObject(i);
                final Detail item = new Detail();
                item.setAsk(itemObject.getBoolean("isAsk"));
                // award is read only for question topics; any other topic gets -1 without "award"
                // being read, so -1 marks no award.
                if (item.isAsk()) {
                    item.setAward(itemObject.getInt("award"));
                } else {
                    item.setAward(-1);
                }
                item.setTop(itemObject.getBoolean("isTop"));
                item.setTid(itemObject.getString("tid"));
                item.setSubject(itemObject.getString("subject"));
                item.setCreateTime(itemObject.getString("createTime"));
                item.setGood(itemObject.getBoolean("isGood"));
                item.setReplies(itemObject.getInt("replies"));
                item.setWatchCount(itemObject.getInt("watchs"));
                // The uid is trimmed before parseInt; non-numeric text still throws
                // NumberFormatException.
                item.setUid(Integer.parseInt(itemObject.getString("uid").trim()));
                item.setSummary(itemObject.getString("summary"));
                item.setDisplayOrder(itemObject.getInt("displayOrder"));
                if (itemObject.has("listpic")) {
                    String listpic = itemObject.getString("listpic");
                    if (!TextUtils.isEmpty(listpic)) {
                        final String[] list1 = listpic.split(",");
                        final List<String> small = new ArrayList<>();
                        final List<String> large = new ArrayList<>();
                        for (String str : list1) {
                            // Each comma-separated URL gets a "?320" thumbnail, and the plain URL
                            // is kept as the full image.
                            small.add(str + "?320");
                            large.add(str);
                        }
                        item.setThumbnailUrls(small);
                        item.setImageUrls(large);
                    }
                }

                // Checked only after every field is set. Good (精华) topics go into both lists, so
                // listPub is an ordered subset of list.
                if (item.isFree()) {
                    // The same Detail instance is added to both lists, so a change made through
                    // one list shows in the other.
                    listPub.add(item);
                }
                list.add(item);
            }
            // top and good come from the instance fields, not from the response.
            onTopicListLoaded(list, topOnly, goodOnly, listPub);
        } else {
            parseError(response);
        }
    }

    public void requestTopicList(String fid, int pageIndex, int pageSize, String subject) {
        // Both request forms send androidDisplay "true" and displayOrder 0; only this one adds
        // subject.
        sendRequest(HRequest.create("module_forum/topic_list")
                .setHost(AppConstants.getForumHost())
                .addParam("fid", fid)
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("androidDisplay", "true")
                .addParam("displayOrder", 0)
                .addParam("subject", subject));
    }

    /**
     * The request matches requestTopicList except that subject is left out; top and good only
     * change what the callback reports.
     */
    public void requestTopicListWithFlags(String fid, int pageIndex, int pageSize, boolean top, boolean good) {
        this.topOnly = top;
        this.goodOnly = good;
        sendRequest(HRequest.create("module_forum/topic_list")
                .setHost(AppConstants.getForumHost())
                .addParam("fid", fid)
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .addParam("displayOrder", 0)
                .addParam("androidDisplay", "true"));
    }

    /**
     * listPub holds the good (精华) topics from list, in the same order.
     */
    protected abstract void onTopicListLoaded(List<Detail> list, boolean top, boolean good, List<Detail> listPub);

}
