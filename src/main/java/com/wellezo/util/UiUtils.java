package com.wellezo.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp conversion and the status bar height, for the title bar and the pull-refresh headers.
 */
public class UiUtils {

	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The height the system declares for the status bar, 0 when it declares none.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
