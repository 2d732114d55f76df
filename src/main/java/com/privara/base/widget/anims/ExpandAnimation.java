/*
 * Slides a view open or shut by animating its bottom margin. The constructor picks the direction
 * from the view's current visibility, measures the height, sets the start margin and makes the
 * view visible. applyTransformation then interpolates the margin on each frame and applies the end
 * state once. The view's layout params must be MarginLayoutParams, because they are cast and
 * changed in place.
 */
package com.privara.base.widget.anims;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画：view隐藏时从底部边距-高度滑到0展开，显示时反向收起并最终GONE。
 * 展开结束后回调Listener，带上构造时给的位置。
 */
public class ExpandAnimation extends Animation {
	private final View view;
	private final ViewGroup.MarginLayoutParams params;
	private final Listener listener;
	private final int position;
	private final boolean expanding;
	private final int marginStart;
	private final int marginEnd;
	/**
	 * Makes the end-state block run only once, even if interpolatedTime reaches 1 on several
	 * frames.
	 */
	private boolean ended = false;

	public ExpandAnimation(View view, int duration, Listener listener, int position) {
		setDuration(duration);
		this.view = view;
		this.listener = listener;
		this.position = position;
		this.params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		this.expanding = view.getVisibility() != View.VISIBLE;
		int height = view.getHeight();
		if (expanding || height == 0) {
			// A hidden view has no height yet: measure it at its parent's width.
			View parent = (View) view.getParent();
			int width = parent != null ? parent.getWidth() : 0;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		// A hidden view that measures 120 px runs its margin from -120 to 0, and a visible 120 px
		// view runs it from 0 to -120.
		this.marginStart = expanding ? -height : 0;
		this.marginEnd = expanding ? 0 : -height;
		params.bottomMargin = marginStart;
		// The view is visible in both directions from the start; a collapsing view only becomes
		// GONE on the last frame.
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// At t=0.5, with a start of -120 and an end of 0, the margin is -60; the int cast
			// truncates toward zero.
			params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			view.requestLayout();
		} else if (!ended) {
			ended = true;
			params.bottomMargin = marginEnd;
			if (!expanding) {
				view.setVisibility(View.GONE);
			}
			view.requestLayout();
			if (expanding && listener != null) {
				listener.onExpandAnimation(position);
			}
		}
	}

	public interface Listener {
		/**
		 * 展开结束
		 * @param position 构造时给的位置（列表行）
		 */
		void onExpandAnimation(int position);
	}
}
