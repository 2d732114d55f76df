/*
 * A ListView that calls its optional ListTouchHandler's onTouchHide before each touch event, then
 * dispatches the event as usual, so the handler sees touches without consuming them.
 */
package com.privara.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 触摸时通知事件处理的ListView
 *
 */
public class TouchHideListView extends ListView {

	// 事件处理
	private ListTouchHandler eventHandler = null;

	public TouchHideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every event of a gesture (down, each move, up), not once per touch.
		if (this.eventHandler != null) {
			this.eventHandler.onTouchHide();
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setEventHandler(ListTouchHandler eventHandler) {
		this.eventHandler = eventHandler;
	}
}
