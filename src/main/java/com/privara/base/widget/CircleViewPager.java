/*
 * Makes a ViewPager loop and auto-scroll. The adapter is expected to hold the real pages plus one
 * extra at each end, so there are itemCount - 2 real pages. PageChangeListener jumps without
 * animation from an end page to its twin inside the range and maps adapter indexes to real indexes
 * for the indicator. For auto-scroll, a single-thread scheduled executor posts ticks to the
 * handler. The handler advances currentItemPosition and slides at the speed of the
 * FixedSpeedScroller that setAdapter injects by reflection, so setAdapter must run before
 * auto-scroll starts.
 */
package com.privara.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.privara.libs.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CircleViewPager extends SampleViewPager {
	/**
	 * Adapter count including both end pages, captured in setAdapter.
	 */
	private int itemCount = 0;
	private PagerIndicatorIII indicator = null;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Adapter index that autoScroll moves from; page selections and the wrap jumps update it.
	 */
	private int currentItemPosition = 0;
	/**
	 * Mirrors the pager state so that ticks can be skipped while the user is touching it.
	 */
	private int viewPagerScrollState = ViewPager.SCROLL_STATE_IDLE;
	private FixedSpeedScroller mScroller; // 自动滚动速度控制类
	private int scrollDuration = 300; // 自动滚动的时间

	/**
	 * Bound to the looper of the thread that built the view, so executor ticks move the pager on
	 * that thread; ticks that arrive while dragging or settling are dropped, not deferred.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isDragging() && !isSettling()) {
				autoScroll();
			}
		}
	};

	private AutoScrollListener autoScrollListener = null;

	public CircleViewPager(Context context) {
		super(context);
	}

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	private void autoScroll() {
		increaseCurrentItemPosition(); // 设置当前位置加1
		slideToCurrentItem(scrollDuration); // 对应动画效果
		if (null != autoScrollListener) {
			autoScrollListener.onAutoScroll(); // 回调
		}
	}

	private void increaseCurrentItemPosition() {
		// The adapter count must be non-zero. With 5 items, index 4 wraps to 0.
		this.currentItemPosition = (this.currentItemPosition + 1) % getAdapter().getCount();
	}

	private boolean isDragging() {
		return this.viewPagerScrollState == ViewPager.SCROLL_STATE_DRAGGING;
	}

	private boolean isSettling() {
		return this.viewPagerScrollState == ViewPager.SCROLL_STATE_SETTLING;
	}

	private class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (ViewPager.SCROLL_STATE_IDLE == arg0) {
				// With itemCount 5 the layout is [C', A, B, C, A']; settling at 4 jumps to 1 (A),
				// and settling at 0 jumps to itemCount - 2 = 3 (C).
				if (CircleViewPager.this.itemCount == getCurrentItem() + 1) { // 如果是最后一张图片了，则固定跳到第一张图片
					CircleViewPager.this.currentItemPosition = 1;
					CircleViewPager.this.setCurrentItem(CircleViewPager.this.currentItemPosition, false);
				} else if (getCurrentItem() == 0) {
					CircleViewPager.this.currentItemPosition = CircleViewPager.this.itemCount - 2;
					CircleViewPager.this.setCurrentItem(CircleViewPager.this.currentItemPosition, false);
				}
			}
			// Recorded after any jump, so the handler sees the new state only once the wrap is
			// done.
			CircleViewPager.this.viewPagerScrollState = arg0; // 记录VP的状态
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			int realPosition;
			// For itemCount 5, index 4 maps to 0, index 0 maps to itemCount - 3 = 2, and indexes 1
			// to 3 map to 0 to 2.
			if (CircleViewPager.this.itemCount == arg0 + 1) { // 末尾
				realPosition = 0;
			} else if (arg0 == 0) { // 头部
				realPosition = CircleViewPager.this.itemCount - 3;
			} else { // 中间
				realPosition = arg0 - 1;
			}
			// Stores the adapter index, not the real index, because autoScroll counts in adapter
			// indexes.
			CircleViewPager.this.currentItemPosition = arg0;
			if (null != CircleViewPager.this.indicator) {
				CircleViewPager.this.indicator.setCurrentPage(realPosition);
			}
		}
	}

	private void setIndicator(PagerIndicatorIII indicator) {
		this.indicator = indicator;
		// With a single page there are no end pages, so the indicator shows 1.
		if (getAdapter().getCount() > 1) {
			this.indicator.setPageNums(getAdapter().getCount() - 2); // 减去首尾两张
		} else {
			this.indicator.setPageNums(getAdapter().getCount()); // 只有第一张时
		}
		this.indicator.setCurrentPage(0);
	}

	private void slideToCurrentItem(int duration) {
		// The duration must be on the scroller before setCurrentItem starts the smooth scroll;
		// mScroller stays null until setAdapter succeeds.
		mScroller.setmDuration(duration); // 第一步
		setCurrentItem(this.currentItemPosition); // 第二步
	}

	// Getter and Setter Start ----------------------------------------------------------------------

	public AutoScrollListener getAutoScrollListener() {
		return autoScrollListener;
	}

	public int getScrollDuration() {
		return scrollDuration;
	}

	/**
	 * 设置viewPager的数据提供器，有数据时跳到第1项，并通过反射替换ViewPager的滚动器以控制自动滚动的速度
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// super runs first so that getAdapter, which the rest of the pager uses, returns the new
		// adapter.
		super.setAdapter(adapter);
		itemCount = adapter.getCount();
		// Replaces any page change listener set earlier.
		setOnPageChangeListener(new PageChangeListener());
		if (adapter.getCount() > 0) {
			// Starts on index 1, the first real page, which leaves the index 0 copy to the left.
			setCurrentItem(1);
		}
		try {
			// Replaces the private mScroller field of the support ViewPager. On failure only the
			// stack trace is printed and mScroller keeps its earlier value.
			Field mField = ViewPager.class.getDeclaredField("mScroller"); // 通过反射更改ViewPager的mScroller属性的值
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(getContext(), new LinearInterpolator());
			mField.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter(PagerAdapter adapter, PagerIndicatorIII pagerIndicator) {
		// The adapter must be set first, because setIndicator reads its count.
		setAdapter(adapter);
		setIndicator(pagerIndicator);
	}

	public void setAutoScrollListener(AutoScrollListener autoScrollListener) {
		this.autoScrollListener = autoScrollListener;
	}

	public void setScrollDuration(int duration) {
		this.scrollDuration = duration;
	}

	// Getter and Setter End ------------------------------------------------------------------------

	/**
	 * 自动滚动时的回调
	 */
	public interface AutoScrollListener {
		void onAutoScroll();
	}

	// ---------------------------------------------- 加入自动滚动 ----------------------------------------------------------
	public void shutDownScheduledExecutorService() {
		if (null != this.scheduledExecutorService) {
			// Shutting down lets the next start call build a fresh executor.
			this.scheduledExecutorService.shutdown();
		}
	}

	public void startScheduledExecutorService(long initialDelay, long delay, TimeUnit unit) {
		// Needs more than one page and no live executor, so repeated start calls don't stack
		// timers.
		if (null != this.getAdapter() && this.getAdapter().getCount() > 1) {
			if (null == this.scheduledExecutorService || this.scheduledExecutorService.isShutdown()) { // 已经停止
				this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// At a fixed rate, the first tick comes after initialDelay and the next ones every
				// delay.
				this.scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), initialDelay, delay, unit); // 开启定义调度服务
			}
		}
	}

}
