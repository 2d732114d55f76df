/*
 * Submits lottery share details to a fixed share host, with every parameter supplied by the
 * caller.
 */
package com.privara.module.activity;

import com.privara.libs.http.HRequest;
import com.privara.libs.http.Params;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class LotteryShareScheduler extends NetworkSimpleScheduler {
    public void submitShareInfo(Params params) {
        HRequest hRequest = HRequest.create("subinfo").setHost("http://share.appsite.example/android/activity/lottery/")
                .setParams(params);
        sendRequest(hRequest);
    }
}
