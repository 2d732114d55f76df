/*
 * Posts charge information to the API host and reduces the outcome to a code and a fixed message
 * for the subclass's onChargeResult.
 */
package com.privara.module.callback;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.Params;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class ChargeInfoScheduler extends NetworkJsonScheduler{

	public void submitChargeInfo(Params params){
		HRequest request = HRequest.create("module_android_activity/add_charge_info")
				.setHost(AppConstants.getApiHost())
				.setParams(params)
				.post(false);
		sendRequest(request);
	}
	
	@Override
	protected void onFailed(int code, String msg) {
		// A failed request is reported with code 1, the same value a server errorCode of 1
		// produces, so the code alone can't tell the two apart.
		onChargeResult(1, "提交失败");
	}
	@Override
	protected void onResponse(JSONObject response, boolean cached)
			throws JSONException {
		if (isResultOK(response)) {
			int errorCode = response.getInt("errorCode");
            if (errorCode == 0) {
                onChargeResult(errorCode, "提交成功");
            } else {
            	onChargeResult(errorCode, "提交失败");
            }
		} else {
			parseError(response);
		}
	}
	
	protected abstract void onChargeResult(int errorCode, String message);
}
