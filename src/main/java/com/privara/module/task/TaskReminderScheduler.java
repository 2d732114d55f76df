/*
 * Turns the new-task reminder on or off for a user; the reply body is ignored and any success
 * yields TRUE.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

public abstract class TaskReminderScheduler extends NetworkSingleScheduler {

    protected Boolean parseReminderResult(JSONObject data) {
        // The data is not inspected, so the result is TRUE whenever parse is reached.
        return Boolean.TRUE;
    }

    public void setTaskReminder(int uid, boolean isRemind) {
        HRequest request = HRequest.create("task/new_task_reminder")
                .setHost(AppConstants.getHost())
                .addParam("uid", uid)
                .addParam("isRemind", isRemind)
                .addParam("deviceType", 3);
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject data) {
        return parseReminderResult(data);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }
}
