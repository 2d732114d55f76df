/*
 * Slides one panel into view while another slides out, by scrolling each view's content rather
 * than moving the views. The constructor offsets the front view by the back view's height and
 * makes it visible. Each frame then scrolls both views in proportion to the progress, and the last
 * frame settles them and hides the back view.
 */
package com.privara.base.widget.chat;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class PanelSlideAnimation extends Animation {

	private final View animatingView;
	private final View frontView;
	private final View backView;

	private int scrollOffset = 0;

	public PanelSlideAnimation(View animatingView, View frontView,
			View backView) {
		this.setDuration(300);
		this.animatingView = animatingView;
		this.frontView = frontView;
		this.backView = backView;

		// The back view must already be laid out; a height of 0 gives an offset of 0, so nothing
		// visibly slides.
		scrollOffset = -backView.getHeight();
		frontView.scrollTo(0, scrollOffset);
		frontView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1f) {
			// With a back height of 200 the offset is -200; at t = 0.5 the front scrolls to -200 -
			// (-100) = -100 and the back to -100.
			frontView.scrollTo(0, scrollOffset - (int) (scrollOffset * interpolatedTime));
			backView.scrollTo(0, (int) (scrollOffset * interpolatedTime));
		} else {
			frontView.scrollTo(0, 0);
			backView.scrollTo(0, scrollOffset);
			backView.setVisibility(View.INVISIBLE);
			// Cancelling and clearing the animation stop further frames, so the settled positions
			// are not overwritten.
			this.cancel();
			animatingView.clearAnimation();
		}
	}
}
