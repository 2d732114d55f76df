/*
 * Fetches check-in info for a user and passes the money amount and message from the result object
 * to onCheckInfo, defaulting to 0 and empty text when the fields are missing. Non-OK responses go
 * to parseError.
 */
package com.privara.module.signin;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckInfoScheduler extends NetworkJsonScheduler{

    protected abstract void onCheckInfo(int num,String message);

    @Override
    protected void onResponse(JSONObject jsonobj, boolean fromCache) throws JSONException {
        if (isResultOK(jsonobj)){
            // getJSONObject throws JSONException if "result" is absent or is not an object, even
            // when the response is OK.
            JSONObject result = jsonobj.getJSONObject("result");
            String message = result.has("message") ? result.getString("message") : "";
            int n = result.has("money") ? result.getInt("money") : 0;
            onCheckInfo(n,message);
        }else{
            parseError(jsonobj);
        }
    }

    public void requestCheckInfo(int uin){
        // No setHost call is made here, unlike the mall schedulers, and only the uid parameter is
        // sent.
        HRequest request = HRequest.create("checkinfo").addParam("uid",uin);
        sendRequest(request);
    }
}
