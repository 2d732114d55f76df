/*
 * Pull-to-refresh that scrolls the whole layout down so the header indicator above the list comes
 * into view. Unconsumed downward nested scroll moves the layout's scrollY negative, damped once
 * past the indicator's trigger height, and dragRatio tracks the pull against the header height. On
 * release, a ratio of magnitude 1 or more calls handleRefresh. The layout then animates to 60dp
 * above rest while refreshing, or back to 0, and finishRefresh later scrolls it home.
 */
package com.wellezo.base.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.wellezo.base.recycler.header.DropHeader;
import com.wellezo.base.widgit.AnimatorEndAdapter;
import com.wellezo.util.UiUtils;

/**
 * 下拉刷新组件，下拉时整体滚动使头部跟着移动
 */
public class PullRefreshRecyclerView extends RefreshRecyclerLayout {
    /**
     * (scrollY + triggerHeight) / header height, recomputed on each pull and cleared on release
     * and on finish.
     */
    private float dragRatio;

    public PullRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void finishRefresh(boolean z) {
        dragRatio = 0;
        // Acts only while refreshing with the layout still scrolled; refreshing stays true through
        // the 1.2-second pause and the 300 ms scroll back, which keeps new pulls out.
        if (refreshing && getScrollY() != 0) {//下拉刷新完成
            indicator.onRefreshComplete(z);

            final ValueAnimator ofFloat = ValueAnimator.ofFloat(getScrollY(), 0);
            ofFloat.setStartDelay(1200);
            ofFloat.setDuration(300);
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator it) {
                    scrollTo(0, (int) ((Float) it.getAnimatedValue()).floatValue());
                }
            });
            ofFloat.addListener(new AnimatorEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollTo(0, 0);
                    indicator.reset();
                    refreshing = false;
                }
            });
            ofFloat.start();
        }
    }

    /**
     * 顶部继续下拉时滚动本布局，使得头部Header跟着下拉动
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed < 0 && !refreshing && !loadingMore) {
            // abs turns negative once the pull exceeds the trigger height, since scrollY is
            // negative when pulled down.
            float abs = getScrollY() + indicator.getTriggerHeight();
            // The damping divisor grows with the overshoot: with height 200, trigger 100 and
            // scrollY -300, abs is -200 and the divisor is 3, so a 30px drag moves 10px.
            int scrollY = ((int) (((float) dyUnconsumed) / ((Math.abs(abs / ((float) indicator.getHeight())) * 2.0f) + 1.0f)));
            if (abs < 0) {//超过触发高度后按距离衰减
                scrollBy(0, scrollY);
            } else {//未超过触发高度时直接跟随
                scrollBy(0, dyUnconsumed);
            }
            indicator.onPull(0.0f, (float) getScrollY());
            dragRatio = (((float) getScrollY()) + ((float) indicator.getTriggerHeight())) / ((float) indicator.getHeight());
        }
    }

    @Override
    public void onStopNestedScroll(final View target) {
        super.onStopNestedScroll(target);
        if (!refreshing) {
            // Example: with trigger 100 and height 200, the magnitude reaches 1 at scrollY -300.
            if (Math.abs(dragRatio) >= 1.0f) {//拖动超过触发距离
                handleRefresh();
            }
            dragRatio = 0.0f;
            if (!loadingMore && getScrollY() != 0) {
                loadingMore = true;
                float floatValue;
                // handleRefresh may have just set refreshing; if so, the header is held 60dp open
                // instead of closed.
                if (refreshing) {
                    floatValue = -UiUtils.dpToPx(60.0f);
                } else {
                    floatValue = 0.0f;
                }
                final ValueAnimator ofFloat = ValueAnimator.ofFloat(getScrollY(), floatValue);
                ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                ofFloat.setDuration(300);
                ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator it) {
                        int scrollY = (int) ((Float) it.getAnimatedValue()).floatValue();
                        indicator.onPull(0.0f, (float) scrollY);
                        scrollTo(0, scrollY);
                    }

                });
                ofFloat.addListener(new AnimatorEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // While refreshing, handleLoadMore runs only after the hold animation
                        // ends, and then the lock is released.
                        if (refreshing) {
                            handleLoadMore();
                        }
                        loadingMore = false;
                    }
                });
                ofFloat.start();
            }
        }
    }

    /**
     * 未设置刷新指示器时使用默认的指示器
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (indicator == null) {//设置indicator为默认的indicator
            indicator = new DropHeader(0, 0);
            indicator.attachTo(this);
        }
    }
}
