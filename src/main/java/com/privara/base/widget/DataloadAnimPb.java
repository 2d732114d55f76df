package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.privara.R;

/**
 * Progress bar with max 100. Progress is driven by a view Animation, and a fade hides the bar on
 * completion.
 */
public class DataloadAnimPb extends ProgressBar implements Animation.AnimationListener {

	private Animation fadeOut = null;

	public DataloadAnimPb(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
		fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeOut.setAnimationListener(this);
	}

	/**
	 * Set progress to 100 and fade out the view.
	 */
	public void completeWithFade() {
		setProgress(100);
		startAnimation(fadeOut);
	}

	/**
	 * Animate the progress change with a duration passed and the progress value to go to.
	 * 
	 * @param duration
	 * @param progress
	 */
	public void animateProgress(long duration, int progress) {
		// Each animation starts from 0, not from the current progress.
		Animation animation = new ProgressAnimation(progress, duration);
		startAnimation(animation);
	}

	/*******************
	 *** Listener
	 *******************/

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Resetting the fade lets completeWithFade run it again. Clearing the animation and hiding
		// the view stops the view from snapping back to visible after the fade.
		fadeOut.reset();// very important!!!
		clearAnimation(); // and don't miss this step. You need to clear this view's animation, otherwise it will come back!
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/*******************
	 *** ProgressAnimation
	 *******************/

	public class ProgressAnimation extends Animation {

		private int targetProgress = 0;

		public ProgressAnimation(int progress, long duration) {
			this.setDuration(duration);
			targetProgress = progress;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Linear scaling: a target of 80 at time 0.5 gives 40. At the end the exact target is
			// set and the animation detaches itself.
			if (interpolatedTime < 1) {
				int currentProgress = (int) (targetProgress * interpolatedTime);
				setProgress(currentProgress);
			} else {
				setProgress(targetProgress);
				this.reset();// very important!!
				clearAnimation();
			}
		}
	}
}
