/*
 * Shows one full-screen view at a time as a system alert window through the WindowManager. The
 * protected constructor prepares centred, match-parent, fully opaque layout parameters. Subclasses
 * call showView, which removes any view already shown before adding the new one, and
 * removeOverlay, which removes the view and forgets it.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮动窗口控制器
 *
 */
public class OverlayWindow {

	private View view = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	protected Context context = null;

	protected OverlayWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams = new WindowManager.LayoutParams();
		// Adding a TYPE_SYSTEM_ALERT window requires the system alert window permission; without
		// it addView throws.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.alpha = 1.0f;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	protected void removeOverlay() {
		// The null check makes a second call, or a call before showView, do nothing.
		if (null != view) {
			windowManager.removeView(view);
			view = null;
		}
	}

	protected void showView(View view) {
		if (null != this.view) {
			windowManager.removeView(this.view);
		}
		this.view = view;
		windowManager.addView(this.view, layoutParams);
	}

	public View getView() {
		return view;
	}

}
