/*
 * An EditText that ignores every touch event.
 */
package com.privara.activity.promoter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class UnTouchableEditView extends EditText {

	public UnTouchableEditView(Context context) {
		super(context);
	}

	public UnTouchableEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnTouchableEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super drops every touch, so taps never reach the text
		// field's own handling.
		return false;
	}
}
