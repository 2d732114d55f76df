/*
 * A RelativeLayout that shows each touch event to an optional OnTouchListener and then dispatches
 * it to its children as usual, so the listener sees touches even when a child consumes them.
 */
package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchInterceptLayout extends RelativeLayout {

	private OnTouchListener touchListener = null;

	public TouchInterceptLayout(Context context) {
		super(context);
	}

	public TouchInterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchInterceptLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// The listener's return value is ignored, so it cannot consume or block the event.
			touchListener.onTouch(this, event);
		}
		return super.dispatchTouchEvent(event);
	}

	public void setMyTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

}
