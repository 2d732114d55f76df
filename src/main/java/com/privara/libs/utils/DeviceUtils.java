/*
 * Static helpers that query the Android device through system services. They cover network
 * presence and type, storage and memory, screen state, hardware identifiers and local addresses,
 * plus soft-keyboard control for an EditText. Methods with no Context parameter get theirs from
 * App.a(). getUniqueId tries the telephony device id, then getMacAddress, and keeps the first
 * non-empty result in DEVICE_UNIQUECODE for the rest of the process. Both cache-path methods
 * choose external storage when isExitsSdcard reports it mounted and otherwise build on
 * getInternalPath.
 */
package com.privara.libs.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privara.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceUtils {

	/**
	 * Filled by getUniqueId; once non-empty it is returned without querying the device again.
	 */
	private static String DEVICE_UNIQUECODE = null;
	
	/**
	 * 获取网络状态 -1为无网络
	 */
	public static int checkNetworkType(Context context){
		// -1 marks no usable network, and otherwise the value is the NetworkInfo type constant.
		// Any exception during the lookup also yields -1.
		int netType = -1;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				netType = info.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
			netType = -1;
		}
        return netType;
	}

	public static long getAvailaleSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		// Reads the external storage directory without first checking isExitsSdcard.
		StatFs stat = new StatFs(path.getPath());
		// 获取block的SIZE
		long blockSize = stat.getBlockSize();
		// 可使用的Block的数量
		long availaleBlocks = stat.getAvailableBlocks();
		// Whole megabytes, truncated: 100,000 blocks of 4096 bytes is 409,600,000 bytes, which
		// gives 390.
		long availaleSize = availaleBlocks * blockSize / 1024 / 1024;
		return availaleSize;
	}

	/**
	 * 获取可用内存大小
	 * 
	 * @param context
	 */
	public static long getAvalibeMem(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// In bytes, as reported by ActivityManager.MemoryInfo.
		return mi.availMem;
	}

	/**
	 * 获取存储网络数据的缓存地址[优先存到sdcard中]
	 */
	public static String getCacheDataPath() {
		String path = "";
		// The path is only built, not created on disk; callers must create the directories.
		if (isExitsSdcard()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Privara/data";
		} else {
			// Without external storage this falls back to the app's own cache dir, like
			// getCacheFilePath.
			path = getInternalPath() + "/Privara/data";
		}
		return path;
	}

	/**
	 * 获取存储文件的文件夹地址[优先存到sdcard中]
	 */
	public static String getCacheFilePath() {
		String path = "";
		if (isExitsSdcard()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Privara/files";
		} else {
			path = getInternalPath() + "/Privara/files";
		}
		return path;
	}

	public static float getDensity() {
		// density is the scale against the 160 dpi baseline, e.g. 2.0 on a 320 dpi screen.
		DisplayMetrics dm = App.a().getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 获取手机信息
	 * 
	 * @param context
	 */
	public static String getDeviceInfo(Context context) {
		// Stays null when any step throws, so callers get null rather than partial JSON.
		String info = null;
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The id falls back in order: telephony device id, then the Wi-Fi MAC, then
			// ANDROID_ID. The MAC is also stored under its own key either way.
			String device_id = telephonyManager.getDeviceId();
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String mac = wifiInfo.getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			info = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取内置内存的app地址
	 */
	private static String getInternalPath() {
		String path = "";
		path = App.a().getCacheDir().getAbsolutePath();
		return path;
	}

	public static String getLocalIPAddress() throws SocketException {
		String ip = null;
		Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces();
		// Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6, or
		// null when there is none.
		while (en.hasMoreElements()) {
			NetworkInterface intf = en.nextElement();
			Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
			while (enumIpAddr.hasMoreElements()) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					ip = inetAddress.getHostAddress();
					return ip;
				}
			}
		}
		return ip;
	}

	/**
	 * 获取手机的mac地址
	 */
	public static String getMacAddress() {
		String macAddress;
		Process pp = null;
		try {
			// Reads the wlan0 sysfs file through a child process. Empty output or an IOException
			// falls back to the MAC that WifiManager reports, and finally destroys the process on
			// every path.
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line;
			line = input.readLine();
			if (line != null) {
				macAddress = line.trim();
			} else {
				Context context = App.a();
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				macAddress = wm.getConnectionInfo().getMacAddress();
			}
		} catch (IOException e) {
			Context context = App.a();
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}
		return macAddress;
	}

	/**
	 * 获取网络状态是否可用
	 */
	public static boolean getNetworkState() {
		ConnectivityManager connManager = (ConnectivityManager) App.a()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists, unlike getNetworkType, which also requires
		// isAvailable.
		NetworkInfo incNetworkInfo = connManager.getActiveNetworkInfo();
		if (incNetworkInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前网络的类型 -1为无可用网络
	 */
	public static int getNetworkType() {
		// 检测网络类型
		int netType = -1;
		ConnectivityManager connectivity = (ConnectivityManager) App.a()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			netType = info.getType();
		}
		return netType;
	}

	/**
	 * 获取设备唯一码
	 */
	public static String getUniqueId() {
		// Recomputed only while the cache is null or empty.
		if (TextUtils.isEmpty(DEVICE_UNIQUECODE)) {
			Context context = App.a();
			// With no Context from App.a(), the lookup is skipped and the errorID placeholder
			// below is used.
			if (context != null) {
				try {
					String device_id = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					if (TextUtils.isEmpty(device_id)) {
						DEVICE_UNIQUECODE = getMacAddress();
					} else {
						DEVICE_UNIQUECODE = device_id;
					}
				} catch (Exception e) {
					// A throwing telephony lookup falls back to the MAC address.
					DEVICE_UNIQUECODE = getMacAddress();
				}
			}

			// The errorID placeholder is non-empty, so it is cached too and the lookup never runs
			// again in this process.
			if (TextUtils.isEmpty(DEVICE_UNIQUECODE)) {
				DEVICE_UNIQUECODE = "errorID";
			}
		}
		return DEVICE_UNIQUECODE;
	}

	/**
	 * 是否有可用的sim卡
	 */
	public static boolean hasSIM() {
		boolean result = false;
		try {
			TelephonyManager manager = (TelephonyManager) App.a()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Every SIM state other than the value 1 counts as true; an exception leaves the
			// result false.
			result = (1 != manager.getSimState());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 延时200毫秒后显示或关闭键盘
	 * 
	 * @param editText
	 * @param show
	 *            true 显示 false 隐藏
	 */
	public static void initPopupInput(final EditText editText,
			final boolean show) {
		if (show) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
		} else {
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
		final InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The task runs on the Timer's own background thread after 200 ms and then cancels the
		// timer, so that thread ends after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (show) {
					inputManager.showSoftInput(editText, 0);
				} else {
					inputManager.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
				}
				timer.cancel();
			}
		}, 200);
	}

	/**
	 * 检查SD卡是否存在,true 存在
	 */
	public static boolean isExitsSdcard() {
		String SDState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 屏幕是否为横屏
	 * 
	 * @param context
	 */
	public static boolean isScreenLand(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); //得到屏幕信息
		// Based on the current pixel dimensions; a square display counts as portrait.
		if (dm.heightPixels < dm.widthPixels){
			return true;
		}
		return false;
	}

	/**
	 * 屏幕是否锁定
	 * 
	 * @param context
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * 屏幕是否打开
	 * 
	 * @param context
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

}
