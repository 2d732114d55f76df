/*
 * Subclasses must implement only onAnimationEnd; the other callbacks may still be overridden, as
 * LoadingAnimView does with onAnimationRepeat.
 */
package com.wellezo.base.widgit;

import android.animation.Animator;

/**
 * 只关心动画结束的监听，其余回调为空
 */
public abstract class AnimatorEndAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
