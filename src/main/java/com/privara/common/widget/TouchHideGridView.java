/*
 * A GridView that calls its optional TitleBarListener's onTouchHide before each touch event, then
 * dispatches the event as usual, so the listener sees touches without consuming them.
 */
package com.privara.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 触摸时通知事件处理的GridView
 */
public class TouchHideGridView extends GridView {

	// 事件处理
	private TitleBarListener eventHandler = null;

	public TouchHideGridView(Context context, AttributeSet attrs) {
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

	public void setEventHandler(TitleBarListener eventHandler) {
		this.eventHandler = eventHandler;
	}
}
