/*
 * A pull-to-refresh list that calls the registered handler's onListTouched for every touch event
 * that reaches it, moves included, before normal dispatch. The handler cannot stop or change the
 * event.
 */
package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;

/**
 * 搜索专用的ListView，分发触摸事件前先通知事件处理器
 */
public class SearchListView extends PullToRefreshListView {

	private TouchEventHandler eventHandler = null;

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a handler the list dispatches exactly like its parent class.
		if (null != eventHandler)
			eventHandler.onListTouched();
		return super.dispatchTouchEvent(ev);
	}

	public void setEventHandler(TouchEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

}
