/*
 * A ListView that calls an optional TouchEventHandler for each touch event it receives, before
 * normal dispatch goes on.
 */
package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class EventListView extends ListView {

	private TouchEventHandler handler = null;

	public EventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs for each event of a gesture, not once per gesture; the handler cannot change what
		// super returns.
		if (handler != null) {
			handler.onListTouched();
		}
		return super.dispatchTouchEvent(event);
	}

	public void setEventHandler(TouchEventHandler handler) {
		this.handler = handler;
	}
}
