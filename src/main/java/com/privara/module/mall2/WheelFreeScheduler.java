/*
 * Asks the wheel module for a user's spin cost and free-spin count, then passes both numbers from
 * the first result element to onWheelInfo. Non-OK responses reach parseError only when they come
 * fresh from the network.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WheelFreeScheduler extends NetworkJsonScheduler {

    protected abstract void onWheelInfo(int cost, int freeNum);

    @Override
    protected void onResponse(JSONObject jsonobj, boolean fromCache) throws JSONException {
        if(isResultOK(jsonobj)){
            JSONArray jsonArray = jsonobj.getJSONArray("result");
            // Only element 0 is read. An empty array makes getJSONObject throw JSONException out
            // of onResponse, and a missing cost or freeNumber key throws the same way.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int costNum = jsonObject.getInt("cost");
            int freeNum = jsonObject.getInt("freeNumber");
            onWheelInfo(costNum,freeNum);
        }else{
            // A non-OK response read from cache is ignored silently; only a fresh response is
            // passed to parseError.
            if(!fromCache) {
                parseError(jsonobj);
            }
        }
    }

    public void requestFree(int Uin) {
        // The platform parameter is fixed to "android" on every request.
        HRequest request = HRequest.create("module_wheel/wheel/free")
                .setHost(AppConstants.getApiHost())
                .addParam("uid", Uin).addParam("platform","android");
        sendRequest(request);
    }
}
