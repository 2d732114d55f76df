/*
 * Collects request settings and builds a query string from baseParams plus optional device values.
 * Only buildQueryString combines fields; context, userId, token, appKey and platform are just
 * stored for callers.
 */
package com.privara.model;

import android.content.Context;
import android.text.TextUtils;

import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;

public class RequestParams {

	private String baseParams, macKey, versionKey, platformKey;
	private Context context;
	private String userId;
	private String token, appKey;
	private int platform;

	public RequestParams() {
	}

	public RequestParams(Context context) {
		this.context = context;
	}

	/**
	 * Appends "&key=value" for each key that is non-null and non-empty, in the fixed order MAC,
	 * system version, platform, reading each value fresh at call time. With baseParams "a=1" and
	 * only versionKey "v" set, the result is "a=1&v=" followed by the system version. With no keys
	 * set, baseParams comes back as is, null if never set.
	 */
	public String buildQueryString() {
		String parameter = baseParams;
		if (!TextUtils.isEmpty(macKey))
			parameter += "&" + macKey + "=" + DeviceUtils.getMacAddress();
		if (!TextUtils.isEmpty(versionKey))
			parameter += "&" + versionKey + "=" + CommonUtils.getSystemVersion();
		if (!TextUtils.isEmpty(platformKey))
			parameter += "&" + platformKey + "=" + CommonUtils.getDevicePlatform();
		return parameter;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public Context getContext() {
		return context;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setBaseParams(String baseParams) {
		this.baseParams = baseParams;
	}

	public int getPlatform() {
		return this.platform;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setVersionKey(String versionKey) {
		this.versionKey = versionKey;
	}

	public String getBaseParams() {
		return baseParams;
	}

	public void setPlatformKey(String platformKey) {
		this.platformKey = platformKey;
	}

	public String getMacKey() {
		return macKey;
	}

	public String getVersionKey() {
		return versionKey;
	}

	public String getPlatformKey() {
		return platformKey;
	}
}
