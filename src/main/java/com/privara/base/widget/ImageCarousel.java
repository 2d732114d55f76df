/*
 * Cycles an ImageView through a list of drawables with a 200 ms cross-fade. start creates a
 * single-thread scheduler that posts switchTask to the view's thread, first after 3 seconds and
 * then every 5 seconds. switchImage fades from the drawable at index to the next one and advances
 * index. stop shuts the scheduler down and clears it so a later start can create a new one.
 */
package com.privara.base.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片轮播，定时以渐变方式切换ImageView中的图片，循环播放
 */
public class ImageCarousel {
	private List<Drawable> drawables;
	private int index = 0;
	private final ImageView imageView;
	private ScheduledExecutorService scheduler;
	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			switchImage(200);
		}
	};

	public ImageCarousel(ImageView imageView, List<Drawable> drawables) {
		this.drawables = drawables;
		this.imageView = imageView;
	}

	private void switchImage(int duration) {
		try {
			int fromIndex = index;
			// Wraps to the start: with 3 drawables and index 2, toIndex becomes 0.
			int toIndex = index + 1;
			if (toIndex >= drawables.size()) {
				toIndex = 0;
			}
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
					drawables.get(fromIndex), drawables.get(toIndex) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(duration);
			index = toIndex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDrawables(List<Drawable> drawables) {
		this.drawables = drawables;
	}

	public int getCount() {
		return null == drawables ? 0 : drawables.size();
	}

	public void start() {
		// Needs at least two drawables; a second call while running does nothing because scheduler
		// is already set.
		if (null != drawables && drawables.size() > 1 && null == scheduler) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// 5秒钟自动切换
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// The timer thread must not touch the view, so each switch is posted to the UI
					// thread.
					imageView.post(switchTask);
				}
			}, 3, 5, TimeUnit.SECONDS);
		}
	}

	public void stop() {
		if (null != scheduler) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}
}
