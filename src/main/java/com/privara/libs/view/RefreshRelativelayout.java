/*
 * Implements pull-to-refresh by scrolling this layout to a negative scrollY, which moves the
 * content down so the header inflated in init can show. onInterceptTouchEvent takes the gesture
 * from the children once a downward pull starts, and onTouchEvent scrolls by damped finger deltas.
 * On release, a SpringAnimation opens the header fully. When it ends it calls onSpringEnd, which
 * asks the OnRefreshListener to refresh and then closes the header either at once or on
 * onRefreshEnd.
 */
package com.privara.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.libs.toolkit.pullrefresh.widget.RotateLoadingView;

public class RefreshRelativelayout extends RelativeLayout {
    /**
     * While false, both touch handlers return false at once.
     */
    private boolean bCanRefresh = false;
    private int lastY;
    private View header;
    private RotateLoadingView iv_loading;
    private boolean mIsBeingDragged = false;
    private boolean isRefreshing = false;
    /**
     * Press position; moves do not update it until a drag starts, so the slop test measures travel
     * from the press.
     */
    private float mLastMotionY = -1;
    private float mLastMotionX = -1;
    private int mTouchSlop = 0;
    private final Runnable closeAction = new Runnable() {
        @Override
        public void run() {
            RefreshRelativelayout.this.spring(0);
        }
    };
    private OnRefreshListener onRefreshListener = null;

    public RefreshRelativelayout(Context context) {
        super(context);
        init();
    }


    public RefreshRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshRelativelayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Maps a finger delta to a scroll amount. It never scrolls past 0, and beyond the header
     * height it damps linearly, giving nothing 250 px past it. Example: header 100, scrollY -150
     * and delta -10 give an overshoot of 60, a factor of 0.76 and a result of -7.
     */
    private int getDelta(int delta) {
        int currentY = getScrollY() + delta;

        if (currentY >= 0) {
            return -getScrollY();// 阻止再拉
        } else {
            int headHeight = header.getHeight();
            if (-currentY > headHeight) {// 拉动位置减缓，比例：最大值为250
                float realDelta = 1 - (-currentY - headHeight) / 250f;
                if (realDelta < 0) {
                    realDelta = 0;
                }
                return (int) (delta * realDelta);
            }
        }
        return delta;
    }


    private void init() {
        inflate(getContext(), R.layout.pt_refresh_header, this);
        header = findViewById(R.id.rl_refresh_header);
        iv_loading = (RotateLoadingView) findViewById(R.id.iv_loading);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean isReadyForPull() {
        return onRefreshListener != null && onRefreshListener.isReadyForPull();
    }

    /**
     * Runs only while the header shows; at scrollY 0 no animation starts and onSpringEnd is not
     * called.
     */
    private void spring(int scrollEnd) {
        if (getScrollY() < 0) {
            isRefreshing = true;
            startAnimation(new SpringAnimation(this, getScrollY(), scrollEnd));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!bCanRefresh) {
            return false;
        }

        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }

        // After a drag starts, the rest of the gesture is taken from the children.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // lastY is reset here because onTouchEvent computes its next delta from it.
                if (isRefreshing) {
                    lastY = (int) ev.getY();
                    return true;
                }
                if (isReadyForPull()) {

                    final float y = ev.getY(), x = ev.getX();
                    final float diff, oppositeDiff, absDiff;

                    diff = y - mLastMotionY;
                    oppositeDiff = x - mLastMotionX;
                    absDiff = Math.abs(diff);

                    // Only a downward move past the slop that is more vertical than horizontal
                    // starts a drag.
                    if (diff >= 1f && absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        mLastMotionY = y;
                        mLastMotionX = x;
                        lastY = (int) y;
                        mIsBeingDragged = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = ev.getY();
                    mLastMotionX = ev.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }

        return mIsBeingDragged;
    }

    public void onRefreshEnd() {
        spring(0);
    }

    /**
     * A false onRefresh closes the header right away; true leaves it open until onRefreshEnd. At
     * scrollY 0 the header has closed, so the loader stops.
     */
    public void onSpringEnd() {
        isRefreshing = false;
        if (getScrollY() != 0) {
            if (onRefreshListener != null && !onRefreshListener.onRefresh()) {
                post(closeAction);
            }
        } else {
            iv_loading.stopAnim();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bCanRefresh) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iv_loading.startAnim();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();
                // Moving the finger down gives a negative delta, which scrolls the content down.
                int delta = lastY - currentY;
                scrollBy(0, getDelta(delta));
                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release with the header showing opens it fully, whatever the pull distance.
                spring(-header.getHeight());
                break;
            default:
                return false;
        }
        return true;
    }

    public void setCanRefresh(boolean bCanRefresh) {
        this.bCanRefresh = bCanRefresh;
        if (!this.bCanRefresh) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Without a listener no pull can start.
     */
    public interface OnRefreshListener {
        boolean isReadyForPull();

        boolean onRefresh();
    }
}
