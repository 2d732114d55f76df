/*
 * Animates a RefreshRelativelayout's vertical scroll from one offset to another over 300 ms with
 * deceleration. It scrolls the view directly rather than through the Transformation, then reports
 * the end through onSpringEnd.
 */
package com.privara.libs.view;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

class SpringAnimation extends Animation {
    private final int mScrollEnd;
    private final int mDelta;
    private final RefreshRelativelayout target;
    private final int mScrollStart;

    public SpringAnimation(RefreshRelativelayout target, int start, int end) {
        setDuration(300L);
        setInterpolator(new DecelerateInterpolator());
        this.target = target;
        mScrollStart = start;
        mScrollEnd = end;
        mDelta = this.mScrollEnd - this.mScrollStart;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Example: going from -150 to -100, an interpolatedTime of 0.5 scrolls to -125. The last
        // frame snaps exactly to the end and clears the animation before notifying the layout.
        if (interpolatedTime < 1f) {
            target.scrollTo(0, (int) (mScrollStart + mDelta * interpolatedTime));
        } else {
            target.scrollTo(0, mScrollEnd);
            cancel();
            target.clearAnimation();
            target.onSpringEnd();
        }
    }
}
