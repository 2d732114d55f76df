/*
 * Sends a product reservation for a user and a game.
 */
package com.privara.module.mall;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

public abstract class ReserveScheduler extends NetworkSingleScheduler {

	/**
	 * Returns true for every response body, so any response that reaches parsing is reported as a
	 * successful reservation.
	 */
	protected Boolean parseReserve(JSONObject json) {
		return true;
	}

	protected boolean isResultJson() {
		return false;
	}

	protected Object parse(JSONObject json) {
		return parseReserve(json);
	}

	public void reserve(int uid, int gid, String path) {
		// The path argument is sent as the gname parameter.
		HRequest request = HRequest.create("module_mall/product/addreserve").setHost(AppConstants.getMallHost())
				.addParam("uid", uid).addParam("gid", gid).addParam("gname", path);
		sendRequest(request);
	}

}
