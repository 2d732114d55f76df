package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义scrollView 实现ViewPager的左右滑动
 * 
 */
public class MyScrollView extends ScrollView {

	private final GestureDetector gestureDetector = new GestureDetector(new ScrollDirectionListener());

	private boolean allowVerticalScroll = true;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Intercepts only when ScrollView itself would and the gesture is mostly vertical, which
	 * leaves horizontal swipes to children such as a ViewPager. ACTION_DOWN and ACTION_UP re-enable
	 * vertical scrolling for the next gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		boolean ret = true;
		if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			allowVerticalScroll = true;
		}
		boolean b = super.onInterceptTouchEvent(motionEvent);
		if (b && gestureDetector.onTouchEvent(motionEvent)) {
			return ret;
		} else {
			ret = false;
		}
		return ret;
	}

	private class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (allowVerticalScroll) {
				// Once a move is judged horizontal, this stays false for the rest of the gesture.
				allowVerticalScroll = Math.abs(distanceY) >= Math.abs(distanceX);
			}
			return allowVerticalScroll;
		}
	}
}
