/*
 * Slides a view in or out of a LinearLayout by animating its bottom margin between 0 and minus its
 * layout height over 200 ms. At the end it switches the visibility of a follow view or notifies a
 * listener.
 */
package com.privara.module.game2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ResizeAnimation extends Animation {
	public static interface OnAnimationEndListener {
		void onAnimationEnd();
	}
	
	private View targetView = null;
	private LinearLayout.LayoutParams layoutParams = null;
	private int startMargin = 0;
	private int endMargin = 0;
	private View followView = null;
	private OnAnimationEndListener listener = null;
	
	private ResizeAnimation(boolean shrink, View toFollow, int duration,
			View followView, OnAnimationEndListener listener) {
		this.listener = listener;
		setup(shrink, toFollow, duration, followView);
	}

	public ResizeAnimation(boolean shrink, View toFollow, View followView) {
		this(shrink, toFollow, 200, followView, null);
	}
	
	public ResizeAnimation(boolean shrink, View toFollow,
			View followView, OnAnimationEndListener listener) {
		this(shrink, toFollow, 200, followView, listener);
	}
	
	/**
	 * The target's layout params must be LinearLayout.LayoutParams with a fixed pixel height,
	 * since that height sets the margin range. With shrink true, the follow view is hidden at once
	 * and the margin runs from -height to 0; otherwise it runs from 0 to -height.
	 */
	private void setup(boolean shrink, View toFollow, int duration,
			View followView) {
		this.setDuration(duration);
		this.followView = followView;
		targetView = toFollow;
		layoutParams = (LinearLayout.LayoutParams) toFollow.getLayoutParams();
		if (shrink) {
			followView.setVisibility(View.INVISIBLE);
			startMargin = -layoutParams.height;
			endMargin = 0;
		} else {
			startMargin = 0;
			endMargin = -layoutParams.height;
		}
		toFollow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// For example, height 120, shrink false and interpolatedTime 0.5 give 0 + (-120 - 0) * 0.5
		// = -60.
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = startMargin
					+ (int) ((endMargin - startMargin) * interpolatedTime);
			targetView.requestLayout();
		} else {
			layoutParams.bottomMargin = endMargin;
			targetView.requestLayout();
			// A nonzero end margin occurs only when shrink is false: the follow view is shown and
			// the target hidden. The shrink case, which ends at 0, is the only one that calls the
			// listener.
			if (endMargin != 0) {
				followView.setVisibility(View.VISIBLE);
				targetView.setVisibility(View.INVISIBLE);
			} else {
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		}
	}
}
