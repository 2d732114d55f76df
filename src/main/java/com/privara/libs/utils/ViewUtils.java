package com.privara.libs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * Unit conversion, screen size and the list footers (loading footer, empty-state footer) that
 * paged lists add and remove.
 */
public class ViewUtils {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dp2px(float dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidthPixels() {
		return metrics().widthPixels;
	}

	/**
	 * Returns the footer to keep in the caller's field: the one passed in when there is one
	 * (it stays attached), else a new one inflated from layoutRes and added, not selectable.
	 */
	public static View addFooterView(Context context, ListView listView, View footer, int layoutRes) {
		if (footer == null) {
			footer = LayoutInflater.from(context).inflate(layoutRes, listView, false);
			listView.addFooterView(footer, null, false);
		}
		return footer;
	}

	/**
	 * Returns null, the value the caller's field takes once the footer is gone.
	 */
	public static View removeFooterView(ListView listView, View footer) {
		if (footer != null) {
			listView.removeFooterView(footer);
		}
		return null;
	}

	/**
	 * The empty-state footer is kept by the caller after removeEmptyFooterView, so an existing one
	 * is detached first and added again; the view with id parentId gets heightDp as its height.
	 */
	public static View addEmptyFooterView(Context context, ListView listView, View emptyFooter,
			int layoutRes, int parentId, int heightDp) {
		if (emptyFooter == null) {
			emptyFooter = LayoutInflater.from(context).inflate(layoutRes, listView, false);
			View parent = emptyFooter.findViewById(parentId);
			if (parent != null && parent.getLayoutParams() != null) {
				parent.getLayoutParams().height = dp2px(heightDp);
			}
		} else {
			listView.removeFooterView(emptyFooter);
		}
		listView.addFooterView(emptyFooter, null, false);
		return emptyFooter;
	}

	public static void removeEmptyFooterView(ListView listView, View emptyFooter) {
		if (emptyFooter != null) {
			listView.removeFooterView(emptyFooter);
		}
	}

	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
