/*
 * Requests a user's check-in record between two times and passes the streak, the total day count
 * and today's reward to onCheckinStatus.
 */
package com.privara.module.callback;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class CheckinRewardScheduler extends NetworkJsonScheduler {
    public void requestCheckins(int uid, String startTime, String endTime) {
        sendRequest(
            HRequest
                .create("android/checkins_reward")
                .setHost(AppConstants.getApiHost())
                .addParam("uid", uid)
                .addParam("start_time", startTime)
                .addParam("end_time", endTime)
        );
    }

    @Override
    protected void onResponse(JSONObject response, boolean cached) throws JSONException {
        if (isResultOK(response)) {
            JSONObject result = response.getJSONObject("result");
            // running_days and cumulative_days are required: getInt throws JSONException when
            // either is missing, which leaves onResponse before onCheckinStatus is called.
            int runningDays = result.getInt("running_days");
            int totalDays = result.getInt("cumulative_days");
            // today_reward is optional; when the field is absent the reward falls back to 5.
            int todayReward = 5;
            if (result.has("today_reward")) {
                todayReward = result.getInt("today_reward");
            }
            onCheckinStatus(runningDays, totalDays, todayReward);
        } else {
            parseError(response);
        }
    }

    abstract protected void onCheckinStatus(int runningDays, int totalDays, int todayReward);
}
