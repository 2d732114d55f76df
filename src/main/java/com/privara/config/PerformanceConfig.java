/*
 * Holds shared numeric defaults and two static switches, lowMemory and enabled. Nothing updates
 * lowMemory until detectLowMemory runs.
 */
package com.privara.config;

import com.privara.App;
import com.privara.libs.utils.DeviceUtils;

public class PerformanceConfig {

	public static final int INVALID_ID = -1;
	public static final int DEFAULT_COLOR = 0xff707070;

	/**
	 * Byte count used to scale the limits in detectLowMemory.
	 */
	private static final long ONE_MEGABYTE = 1024 * 1024;

	// 是否是低端机
	public static boolean lowMemory = false;

	private static boolean enabled = true;
	/**
	 * 检测是否是低端机
	 */
	public static void detectLowMemory() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long avalibeMem = DeviceUtils.getAvalibeMem(App.a());
		// Example: a 64 MB heap makes lowMemory true even with plenty of device memory free. So
		// does 200 MB available with any heap size.
		lowMemory = maxMemory < 96L * ONE_MEGABYTE
				|| avalibeMem < 300L * ONE_MEGABYTE;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}

}
