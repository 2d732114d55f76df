/*
 * Shows a toast-like message in a non-focusable, non-touchable window added straight to the
 * WindowManager near the bottom of the screen, through a single lazily created instance. show
 * inflates and adds the view on the first call and only swaps the text while it is already
 * showing. hide removes the view and drops it. showCount counts every show so that showTimed's
 * delayed hide fires only if no later show happened in between.
 */
package com.privara.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.utils.ViewUtils;

public class FloatToast {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static FloatToast instance = null;
	private WindowManager windowManager = null;
	private Context context = null;
	private WindowManager.LayoutParams layoutParams = null;
	private boolean showing = false;
	private View toastView = null;
	private TextView messageView = null;
	private int showCount = 0;

	/**
	 * Only the context from the first getInstance call is kept; contexts passed in later calls are
	 * ignored.
	 */
	private FloatToast(Context context) {
		this.context = context;
		initLayoutParams();
		showing = false;
	}

	public static FloatToast getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatToast.class) {
				if (instance == null) {
					instance = new FloatToast(context);
				}
			}
		}
		return instance;
	}

	private void initLayoutParams() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;

		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutParams.x = 0;
		// Because gravity includes BOTTOM, y is an offset up from the bottom edge: 15 dp converted
		// to pixels.
		layoutParams.y = ViewUtils.dp2px(15);

		layoutParams.alpha = 1.0f;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

	}

	private void inflateView() {
		toastView = View.inflate(context, R.layout.ft_toast_msg, null);
		messageView = (TextView) toastView.findViewById(R.id.tv_msg);
	}

	public void hide() {
		// The showing guard keeps removeView from being called for a view that was never added or
		// is already removed.
		if (!showing) {
			return;
		}

		if (toastView != null) {
			showing = false;
			windowManager.removeView(toastView);
			toastView = null;
			messageView = null;
		}
	}

	/**
	 * The view is inflated again for each show cycle, because hide drops toastView and
	 * messageView.
	 */
	public void show(String message) {
		showCount++;
		if (!showing) {
			showing = true;
			inflateView();
			messageView.setText(message);
			windowManager.addView(toastView, layoutParams);
		} else {
			messageView.setText(message);
		}
	}

	public void showTimed(String message, int time) {
		show(message);
		if (time > 0) {
			// A timer only hides the message if no later call has shown another one.
			final int count = showCount;
			messageView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Example: showTimed("a", 2000) captures count 5; a show("b") within those 2
					// seconds raises showCount to 6, so this timer sees 5 != 6 and leaves "b" on
					// screen.
					if (count == showCount) {
						hide();
					}
				}
			}, time);
		}
	}
}
