/*
 * Records a user's reward choice for either a v3 or a v4 activity.
 */
package com.privara.module.activity;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;
import com.privara.module.user.UserCenter;

public abstract class RewardChooseScheduler extends NetworkSimpleScheduler {

    public void selectV3Reward(int activityId, String awardId) {
        // The v3 call takes the uid from UserCenter's current user, not from the caller.
        HRequest request = HRequest.create("v3_select").setHost(AppConstants.getHost()).addParam("v3_actid",
                activityId).addParam("uid", UserCenter.getCurrentUid()).addParam("depot_id", awardId);
        sendRequest(request);
    }

    public void chooseV4Reward(int uid, String activityId, String awardId) {
        // The v4 call is a POST to the share host and sends the given uid as upperUid.
        HRequest request = HRequest.create("share/v4/ChooseReward").setHost(AppConstants.getShareHost())
                .addParam("upperUid", uid).addParam("shareConfigId", activityId)
                .addParam("rewardId", awardId).post();
        sendRequest(request);
    }

}
