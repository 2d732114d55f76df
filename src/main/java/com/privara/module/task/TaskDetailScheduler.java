/*
 * Fetches one task's detail by id and parses the reply into an Order with TaskParser; subclasses
 * can override parseTask to change that conversion.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.game.order.Order;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.parser.task.TaskParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskDetailScheduler extends NetworkSingleScheduler {

    protected Order parseTask(JSONObject data) throws JSONException {
        return new TaskParser().parseTask(data);
    }

    public void requestTaskDetail(int uid, String taskId) {
        HRequest request = HRequest.create("task/task_detail").setHost(AppConstants.getHost()).addParam("taskId", taskId);
        // The uid is sent only when positive; 0 or below requests the detail without it.
        if (uid > 0) {
            request.addParam("uid", uid);
        }
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject data) throws JSONException {
        return parseTask(data);
    }
}
