/*
 * Asks a fixed host for the user check configuration list for the android platform. The reply is
 * reduced to one boolean for onUserCheckResult.
 */
package com.privara.module.gift;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserCheckConfigScheduler extends NetworkJsonScheduler {

    protected abstract void onUserCheckResult(boolean available);

    public void requestUserCheckConfig(int uid) {
        HRequest request = HRequest.create("module_adapter_other/usercheckconfig/get_usercheckconfig_list")
                .setHost("http://203.0.113.1:28888/")
                .addParam("uid", uid)
                .addParam("platform", "android");
        sendRequest(request);
    }

    @Override
    protected void onResponse(JSONObject obj, boolean isFromCache) throws JSONException {
        if (isResultOK(obj)) {
            // The value is true unless totalCount is exactly 1, so 0 or 2 give true and 1 gives
            // false. A result that fails isResultOK goes to parseError and skips the callback.
            onUserCheckResult(obj.getInt("totalCount") != 1);
        } else {
            parseError(obj);
        }
    }
}
