/*
 * Lays its children side by side, each as wide as the flipper, and pages between them by scrolling
 * the container itself. Touch moves drag the scroll offset. On release, the flipper snaps to a
 * page chosen by fling velocity or by which page covers the middle, and a Scroller animates the
 * snap through computeScroll. currentIndex is the page state that layout, touch and snapping
 * share; snapToPage updates it and tells the listener when it changes. Drags that start on a child
 * are taken only after setInterceptTouchEvent(true).
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页容器：每个子view占满一页，左右滑动翻页，翻到新页时回调OnFlipperListener。
 */
public class CCPFlipper extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, compared with the velocity computed over 1000 ms on
	 * release.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	/**
	 * The page shown, or the page being snapped to; onLayout clamps it when children are removed.
	 */
	private int currentIndex = 0;
	private float lastMotionX;
	private float downX;
	private boolean dragging = false;
	private boolean interceptTouchEvent = false;
	private OnFlipperListener flipperListener;
	private OnCCPFlipperMeasureListener measureListener;

	public CCPFlipper(Context context) {
		this(context, null);
	}

	public CCPFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFlipperListner(OnFlipperListener listener) {
		this.flipperListener = listener;
	}

	public void setOnCCPFlipperMeasureListener(OnCCPFlipperMeasureListener listener) {
		this.measureListener = listener;
	}

	/**
	 * Whether a horizontal drag that starts on a child (a grid of emoji) flips the page.
	 */
	public void setInterceptTouchEvent(boolean intercept) {
		this.interceptTouchEvent = intercept;
	}

	/**
	 * 当前显示的页
	 */
	public int getVisiableIndex() {
		return currentIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
		if (measureListener != null) {
			// Called on every measure pass, not only when the size changes.
			measureListener.onFlipperMeasured(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i sits at x = i*width, so with a width of 480 the third child spans 960..1440
			// and scrolling to 960 shows it.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (currentIndex >= getChildCount()) {
			currentIndex = Math.max(0, getChildCount() - 1);
		}
		// The scroll jumps to the current page only when no snap is running, so a relayout in the
		// middle of a snap does not cut the animation short.
		if (scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keeps frames coming until the Scroller reports that the snap is over.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!interceptTouchEvent) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			// A touch that lands during a running snap is taken at once, so the moving page can be
			// caught.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel is tested; a drag that stays within the slop horizontally is
			// left to the child.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is positive when the finger moves left, which scrolls toward the next page.
			int dx = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped to 0..(childCount-1)*width, so the first and last pages cannot be dragged
			// past.
			int target = Math.max(0, Math.min(max, getScrollX() + dx));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back a page.
			if (velocityX > SNAP_VELOCITY && currentIndex > 0) {
				snapToPage(currentIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentIndex < getChildCount() - 1) {
				snapToPage(currentIndex + 1);
			} else {
				// A slow drag settles on the page that covers most of the view.
				int width = Math.max(1, getWidth());
				// With a width of 480 and scrollX 700, (700+240)/480 = 1, so page 1 is chosen; at
				// scrollX 730 the result becomes 2.
				snapToPage((getScrollX() + width / 2) / width);
			}
			// The tracker is recycled after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Consumes every event, including a DOWN on empty space, so the rest of the gesture
		// arrives here.
		return true;
	}

	private void snapToPage(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int dx = index * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, capped at 400 ms: a 120 px snap takes 240 ms, and a full
		// 480 px page takes 400 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
		invalidate();
		// The listener hears only real page changes; a snap back to the same page just animates.
		if (index != currentIndex) {
			int previous = currentIndex;
			currentIndex = index;
			if (flipperListener != null) {
				flipperListener.onFlipperPageSelected(previous, index);
			}
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Resets the paging state so that children added later start on the first page.
		currentIndex = 0;
		scrollTo(0, 0);
	}

	public interface OnFlipperListener {
		/**
		 * @param from 原来的页
		 * @param to 新的页
		 */
		void onFlipperPageSelected(int from, int to);
	}

	public interface OnCCPFlipperMeasureListener {
		void onFlipperMeasured(int width, int height);
	}
}
