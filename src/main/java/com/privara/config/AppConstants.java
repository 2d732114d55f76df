/*
 * Gathers app-wide constants: time spans, storage paths, display labels, version and protocol
 * values, and build flags. It extends ApiConstants and implements three constant interfaces, so
 * one class name reaches all of their fields too.
 */
package com.privara.config;

/**
 * 应用程序常量.
 */
public class AppConstants extends ApiConstants
                          implements AnalyticsEvents, WeChatConfig, MallApi {

	/**
	 * Values ending in _MS are milliseconds and those ending in _SEC are seconds. The products are
	 * computed in int and then widened; the largest, 7,200,000, fits.
	 */
	public static final long ONE_SECOND_MS = 1000;
	public static final long TEN_SECONDS_MS = 10 * 1000;
	public static final long TWO_HOURS_MS = 2 * 60 * 60 * 1000;
	public static final long FIVE_MINUTES_MS = 5 * 60 * 1000;
	public static final long TWO_MINUTES_MS = 2 * 60 * 1000;
	public static final long HALF_HOUR_MS = 30 * 60 * 1000;
	/**
	 * Declared int, unlike its long neighbours. It still widens when used with them.
	 */
	public static final int THIRTY_SECONDS_MS = 30 * 1000;
	public static final long ONE_MINUTE_SEC = 60;
	public static final long ONE_HOUR_SEC = 60 * ONE_MINUTE_SEC;
	public static final long ONE_DAY_SEC = 24 * ONE_HOUR_SEC;
	public static final long THIRTY_DAYS_SEC = 30 * ONE_DAY_SEC;
	/**
	 * Uses 360 days, so the value is 360 × 86,400 = 31,104,000 seconds.
	 */
	public static final long ANNUAL_SECONDS = 360 * ONE_DAY_SEC;

	// 应用程序根目录
	public static final String APP_NAME = "Privara";

	/**
	 * Relative path under the APP_NAME directory, giving Privara/files.
	 */
	public static final String FILES_DIR = APP_NAME + "/files";
	/**
	 * Resolves to "Privara/data", a path relative to whatever base directory the caller joins it
	 * to.
	 */
	public static final String DATA_DIR = APP_NAME + "/data";

	// 应用触屏(玩神马汇)标签
	public static final String SLOGAN_LABEL = "玩神马";
	/**新游预告label**/
	public static final String  NEW_GAME_PREVIEW_LABEL = "新游预告";
	/**视频label**/
	public static final String  VIDEO_LABEL = "视频";
	/**信息介绍label**/
	public static final String  INFO_INTRO_LABEL = "信息介绍";
	/**用户评论label**/
	public static final String  USER_COMMENTS_LABEL = "用户评论";
	/**关于我们label**/
	public static final String  ABOUT_US_LABEL = "关于我们";
	/**用户反馈label**/
	public static final String  USER_FEEDBACK_LABEL = "用户反馈";
	/**我的游币label**/
	public static final String  MY_COINS_LABEL = "我的游币";

	/**
	 * The boolean flags are compile-time constants. Other classes inline them, so changing one
	 * means recompiling every class that reads it.
	 */
	public static final boolean DEBUG_MODE = false;

	// 游戏多label
	public static final String GAME_MANY_LABEL = "游戏多";

	// 应用包名
	public static final String PACKAGE_NAME = "com.privara";

	// 应用版本名
	public static final String VERSION_NAME = "3.1.2";

	/**'开发服务器'0、'测试服务器'或'外网'1**/
	public static final boolean TEST_SERVER = false;
	/**协议版本（移动端与服务器端数据交互时代表格式版本号，如1）**/
	public static final int PROTOCOL_VERSION = 1;
	/**平台标识（andriod_yxd）**/
	public static final String PLATFORM_ID = "android_yxd";
	/**客户端标识**/
	public static final int CLIENT_ID = 3396;
	// 离线模式:
	public static final boolean OFFLINE_MODE = false;
	/**
	 * Same as the other flags: false is inlined at every use.
	 */
	public static final boolean FORCE_UPDATE = false;
}
