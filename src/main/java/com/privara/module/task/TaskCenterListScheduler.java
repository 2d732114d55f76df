/*
 * Loads the task center one page at a time and flattens three server groups (today, upcoming,
 * expired) into one Order list. Each group is parsed with TaskParser, stamped with a status code
 * that marks its group, and appended in that fixed order. The merged list is then filtered before
 * onSuccess receives it along with hasMore.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.game.order.Order;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.task.TaskParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskCenterListScheduler extends NetworkListScheduler<Order> {

    public void queryTaskCenter(int uid, int pageIndex) {
        HRequest request = HRequest.create("task/query_task_center_for_android")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", 10)
                .addParam("uid", uid > 0 ? uid : "");

        // Only the first page is marked for caching.
        if (1 == pageIndex) {
            request.setNeedCache();
        }

        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject data, boolean fromCache) throws JSONException {
        boolean hasMore = data.getBoolean("hasMore");
        JSONObject categories = data.getJSONObject("result");
        // The order of the addAll calls below fixes the list order: today first, then upcoming,
        // then expired.
        List<Order> merged = new ArrayList<>();

        // A missing group key is skipped, and a null or empty parsed list adds nothing.
        if (categories.has("todayTaskList")) {
            JSONArray todayTasks = categories.getJSONArray("todayTaskList");
            List<Order> todayList = new TaskParser().parse(todayTasks);

            if (todayList != null && todayList.size() > 0) {
                for (int i = 0; i < todayList.size(); ++i) {
                    // Today's tasks get status 0, upcoming get -2 and expired get -3, overwriting
                    // whatever TaskParser set.
                    todayList.get(i).setStatus(0);
                }
                merged.addAll(todayList);
            }
        }

        if (categories.has("forenoticeTaskList")) {
            JSONArray upcomingTasks = categories.getJSONArray("forenoticeTaskList");
            List<Order> upcomingList = new TaskParser().parse(upcomingTasks);

            if (upcomingList != null && upcomingList.size() > 0) {
                for (int i = 0; i < upcomingList.size(); ++i) {
                    upcomingList.get(i).setStatus(-2);
                }
                merged.addAll(upcomingList);
            }
        }

        if (categories.has("expiredTaskList")) {
            JSONArray expiredTasks = categories.getJSONArray("expiredTaskList");
            List<Order> expiredList = new TaskParser().parse(expiredTasks);

            if (expiredList != null && expiredList.size() > 0) {
                for (int i = 0; i < expiredList.size(); ++i) {
                    expiredList.get(i).setStatus(-3);
                }
                merged.addAll(expiredList);
            }
        }

        // Drops enabled orders whose children list is null or empty and keeps every disabled
        // order. For example, an enabled order with 0 children is dropped, an enabled order with 2
        // children is kept, and a disabled order with 0 children is kept.
        List<Order> filtered = new ArrayList<>();
        if (merged.size() > 0) {
            for (Order order : merged) {
                if (order.isEnabled() && (order.getChildren() == null || order.getChildren().size() < 1)) {
                    continue;
                }
                filtered.add(order);
            }
        }

        onSuccess(filtered, hasMore, fromCache);
    }
}
