package com.privara.libs.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Clipboard, crop and install intents, and the build check made before the tools start.
 */
public class SystemUtils {

	public static void copyStrToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * The build fields, one "NAME: value" per line.
	 */
	public static String showBuild() {
		StringBuilder sb = new StringBuilder();
		sb.append("BRAND: ").append(Build.BRAND).append('\n');
		sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n');
		sb.append("MODEL: ").append(Build.MODEL).append('\n');
		sb.append("PRODUCT: ").append(Build.PRODUCT).append('\n');
		sb.append("DEVICE: ").append(Build.DEVICE).append('\n');
		sb.append("HARDWARE: ").append(Build.HARDWARE).append('\n');
		sb.append("BOARD: ").append(Build.BOARD).append('\n');
		sb.append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n');
		sb.append("SDK_INT: ").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("RELEASE: ").append(Build.VERSION.RELEASE);
		return sb.toString();
	}

	/**
	 * Square crop of uri; the result comes back to the activity under requestCode, as a Uri or as
	 * a Bitmap in the "data" extra.
	 */
	public static void startCropPhoto(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * True on an emulator: the build names of the SDK images, or the operator name the emulator
	 * reports.
	 */
	public static boolean isRunOnMonitor(Context context) {
		if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
	}

	/**
	 * Opens the system installer for the apk at path.
	 */
	public static void installApp(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
