/*
 * Loads a page of replies to a topic, each with its first nested comments, and turns them into
 * CommentCallback items. Callers choose one of two requests: by page index, or by floor, which
 * sets floorMode and the target floor. Those fields live on the instance and are read back in
 * onResponse, so a response is interpreted with the mode of the latest request. onResponse passes
 * the built list, page, order, total count and the target's position to onReplyCommentsLoaded.
 */
package com.privara.module.forum;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.model.forum.CommentCallback;
import com.privara.model.forum.Reply;
import com.privara.parser.comment.ReplyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取帖子的回复列表及楼中楼评论
 */
public abstract class ReplyCommentListScheduler extends NetworkJsonScheduler {

    /**
     * Set only by requestReplyComments; a floor request leaves the previous value in place, and it
     * is passed through to the callback unchanged.
     */
    private boolean ascending;
    private boolean floorMode;
    /**
     * Floor number to locate; it is only consulted while floorMode is true.
     */
    private int floor;

    @Override
    protected void onResponse(JSONObject response, boolean fromCache) throws JSONException {
        if (isResultOK(response)) {
            int totalCount = 0;
            // A response without totalCount reports 0.
            if (response.has("totalCount")) {
                totalCount = response.getInt("totalCount");
            }

            // Stays -1 unless floor mode finds an item with the requested floor.
            int index = -1;
            JSONArray itemObjects = response.getJSONObject("result").getJSONArray("replys");
            List<CommentCallback> list = new ArrayList<>();
            for (int i = 0, size = itemObjects.length(); i < size; i++) {
                final JSONObject itemObject = itemObjects.getJSONObject(i);

                CommentCallback item = new CommentCallback();
                item.setActive(itemObject.getBoolean("isActive"));
                item.setAdmin(itemObject.getBoolean("isAdmin"));
                item.setBest(itemObject.getBoolean("isBest"));
                item.setCommentCount(itemObject.getInt("commentCount"));
                item.setCreateTime((itemObject.getString("createTime")));
                item.setFloor(itemObject.getInt("floor"));
                // replier arrives as a string; non-numeric text throws NumberFormatException,
                // which is not a JSONException.
                item.setReplier(Integer.parseInt(itemObject.getString("replier")));
                item.setId(itemObject.getString("id").toString());
                if(itemObject.has("content")){
                    String body = itemObject.getString("content");
                    // content is a JSON array encoded inside a string; only the first element's
                    // "text" is kept, and an empty array leaves the content unset.
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        String content = obj.getString("text");
                        item.setContent(content);
                    }
                }

                if(itemObject.has("listpic")){
                    String listpic = itemObject.getString("listpic");
                    if (!TextUtils.isEmpty(listpic)) {
                        final String[] list1 = listpic.split(",");
                        final List<String> small = new ArrayList<>();
                        final List<String> large = new ArrayList<>();
                        for (String str : list1) {
                            // Each comma-separated URL yields a "?320" thumbnail and the plain URL
                            // as the full image, e.g. "a.jpg,b.jpg" gives "a.jpg?320","b.jpg?320"
                            // and "a.jpg","b.jpg".
                            small.add(str + "?320");
                            large.add(str);
                        }
                        item.setThumbnailUrls(small);
                        item.setImageUrls(large);
                    }
                }


                if(itemObject.has("formatContent")){
                    item.setFormatContent(itemObject.getString("formatContent"));
                }

                // In floor mode, remember where the requested floor sits in the list
                if (floorMode && item.getFloor() == floor) {
                    // list.size() before the add is this item's position; if several items share
                    // the floor, index ends at the last match.
                    item.setTargetIndex(list.size());
                    index = list.size();
                } else {
                    item.setTargetIndex(-1);
                }

                if (itemObject.has("comments")) {
                    JSONArray jArray = itemObject.getJSONArray("comments");
                    ReplyParser parser = new ReplyParser();
                    // A parse failure is printed and does not stop the loop over the remaining
                    // replies.
                    try {
                        List<Reply> rItems = parser.parse(jArray);
                        item.setComments(rItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<Reply> lists = item.getComments();
                // Keeps commentCount consistent with the attached comments: no list gives 0, and a
                // count below the list size is raised, e.g. commentCount 3 with 5 parsed comments
                // becomes 5. A larger count is kept, since each request sends commentSize 8.
                if (lists == null) {
                    item.setCommentCount(0);
                } else if (lists.size() > item.getCommentCount()) {
                    item.setCommentCount(lists.size());
                }
                list.add(item);
            }
            // currentPage defaults to 0 when the response omits it.
            onReplyCommentsLoaded(list,
                    (response.has("currentPage") ? response.getInt("currentPage") : 0),
                    ascending, floorMode, totalCount, index);
        } else {
            // Responses that fail isResultOK go to the inherited parseError instead of the
            // callback.
            parseError(response);
        }
    }

    public void requestReplyComments(String rid, int page, int pageSize, String orderBy, boolean asc) {
        // Clearing floorMode makes onResponse skip the target lookup, so index stays -1.
        floorMode = false;
        this.ascending = asc;
        sendRequest(HRequest.create("module_forum/get_reply_comment")
                .setHost(AppConstants.getForumHost())
                .addParam("tid", rid)
                .addParam("pageIndex", page)
                .addParam("pageSize", pageSize)
                .addParam("isActive", true)
                .addParam("orderBy", orderBy)
                .addParam("hasComment", true)
                .addParam("commentSize", 8)
                .addParam("type", "topic"));
    }

    public void requestReplyCommentsByFloor(String rid, int pageSize, String orderBy, int floor) {
        floorMode = true;
        this.floor = floor;
        // Unlike the paged request, no pageIndex is sent; the floor is passed instead, and the
        // page number comes back through currentPage.
        sendRequest(HRequest.create("module_forum/get_reply_comment")
                .setHost(AppConstants.getForumHost())
                .addParam("tid", rid)
                .addParam("pageSize", pageSize)
                .addParam("isActive", true)
                .addParam("orderBy", orderBy)
                .addParam("floor", floor)
                .addParam("hasComment", true)
                .addParam("commentSize", 8)
                .addParam("type", "topic"));
    }

    /**
     * index is the position of the requested floor in list, or -1 when none matched or floorMode
     * is false.
     */
    protected abstract void onReplyCommentsLoaded(List<CommentCallback> list, int currentPage,
                                                  boolean ascending, boolean floorMode, int totalCount, int index);

}
