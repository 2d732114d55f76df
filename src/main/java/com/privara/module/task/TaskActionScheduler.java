/*
 * Sends one of three task actions (finish, attend, timeout) to the server. Each method builds a
 * request with the task id and device id, adds the uid only when it is positive, and sends it.
 * parse reduces the reply to its boolean "result". TrialTaskManager drives finishTask and
 * timeoutTask through anonymous subclasses.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.libs.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskActionScheduler extends NetworkSingleScheduler {

    /**
     * org.json getBoolean accepts a boolean or the strings "true"/"false" and throws JSONException
     * on anything else or on a missing key.
     */
    protected Boolean parseActionResult(JSONObject data) throws JSONException {
        return data.getBoolean("result");
    }

    public void finishTask(int uid, String taskId) {
        HRequest request = HRequest.create("task/finish_task")
                .setHost(AppConstants.getHost())
                .addParam("taskId", taskId)
                .addParam("deviceId", DeviceUtils.getUniqueId());

        // A uid of 0 or below is left out, so such calls send only taskId and deviceId.
        if (uid > 0) {
            request.addParam("uid", uid);
        }

        sendRequest(request);
    }

    public void attendTask(int uid, String taskId, String prizeId) {
        HRequest request = HRequest.create("task/attend_task")
                .setHost(AppConstants.getHost())
                .addParam("taskId", taskId)
                .addParam("deviceId", DeviceUtils.getUniqueId());

        if (uid > 0) {
            request.addParam("uid", uid);
        }

        // prizeId is optional; null omits the parameter rather than sending an empty value.
        if (prizeId != null) {
            request.addParam("prizeId", prizeId);
        }

        sendRequest(request);
    }

    public void timeoutTask(int uid, String taskId) {
        HRequest request = HRequest.create("task/timeout_task")
                .setHost(AppConstants.getHost())
                .addParam("taskId", taskId)
                .addParam("deviceId", DeviceUtils.getUniqueId());

        // Same uid rule as finishTask: only positive values are sent.
        if (uid > 0) {
            request.addParam("uid", uid);
        }

        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject data) throws JSONException {
        // Delegates so subclasses can reinterpret the reply without touching the request methods.
        return parseActionResult(data);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }
}
