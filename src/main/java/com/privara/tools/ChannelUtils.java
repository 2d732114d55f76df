/*
 * Reads the UMENG_CHANNEL meta-data value from the app manifest once and keeps it in a static
 * field. isYxdChannel compares that value with "android_yxd" and returns false when it is null.
 */
package com.privara.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privara.App;

public class ChannelUtils {
	private static String channelName = null;

	public static boolean isYxdChannel() {
		String channelName = getChannel();
		return (channelName != null && channelName.equals("android_yxd"));
	}

	public static String getChannel() {
		// Only a non-null result is cached; a lookup that returns null, for example when the
		// context is null, is tried again on the next call.
		if (channelName != null) {
			return channelName;
		}
		Context ctx = App.getContext();
		if (ctx == null) {
			return null;
		}
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
			channelName = bundle.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}
}
