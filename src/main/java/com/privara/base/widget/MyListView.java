/*
 * ListView that measures to the full height of its content, for use inside scrolling parents, and
 * can drop all touch input while touch is disabled.
 */
package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyListView(Context context) {
		super(context);
	}

	/** 是否允许触摸屏事件 **/
	private boolean touchEnabled = true;

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled it returns false without dispatching, so the children get no events.
		return touchEnabled && super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The size is shifted right by 2 because the two top bits of a MeasureSpec hold the mode;
		// AT_MOST with so large a limit makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec); 
	}

	public void setAllowTouch(boolean allow) {
		this.touchEnabled = allow;
	}
}
