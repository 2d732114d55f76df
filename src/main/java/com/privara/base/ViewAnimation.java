/*
 * Animation that passes each interpolated time to onProgress and clears itself from its target
 * once time reaches 1.
 */
package com.privara.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class ViewAnimation extends Animation {
    private final View target;

    public ViewAnimation(View target) {
        this.target = target;
    }

    public abstract void onProgress(float progress);

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Any time at or past 1, such as 1.2 from an overshooting interpolator, is reported as
        // exactly 1.0.
        if (interpolatedTime < 1.0f) {
            onProgress(interpolatedTime);
        } else {
            onProgress(1.0f);
            target.clearAnimation();
        }
    }
}
