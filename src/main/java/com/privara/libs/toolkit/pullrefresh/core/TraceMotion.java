/*
 * Turns a stream of touch events into vertical up and down callbacks for a listener. trace is the
 * single entry point: it feeds each event into a lazily obtained VelocityTracker, reports each
 * move's vertical distance capped at 10, and on lift or cancel reports the fling velocity scaled
 * by 100 when it passes the system minimum. The last touch position is kept between calls, and the
 * tracker is recycled at the end of every gesture. Nothing is tracked while no listener is set.
 */
package com.privara.libs.toolkit.pullrefresh.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * touch事件跟踪，用于计算和监听滑动距离与速度
 */
public class TraceMotion {
    private OnTouchMotionListener motionListener = null;
    private VelocityTracker mVelocityTracker;
    /**
     * Both limits come from ViewConfiguration, already scaled for screen density, in pixels per
     * second.
     */
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Position from the previous DOWN or MOVE event; calculateMotion measures each move against
     * it.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    public OnTouchMotionListener getMotionListener() {
        return motionListener;
    }

    public void setMotionListener(OnTouchMotionListener motionListener) {
        this.motionListener = motionListener;
    }

    public TraceMotion(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 计算滑动速度
     */
    private void calculateFling() {
        // Units of 1000 give pixels per second, with the magnitude capped at mMaximumVelocity.
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        float velocityY = mVelocityTracker.getYVelocity();
        // Slow lifts below the minimum fling speed give no callback. Example: velocityY of -2000
        // with a minimum of 150 is upward, so onUpMove(200000) is called.
        if (Math.abs(velocityY) > mMinimumVelocity) {
            if (velocityY > 0){
                motionListener.onDownMove(Math.abs(velocityY)*100);
            }else {
                motionListener.onUpMove(Math.abs(velocityY)*100);
            }
        }
    }

    /**
     * 计算滑动的距离
     * @param x
     * @param y
     */
    private void calculateMotion(float x, float y) {
        float dy = y - mLastMotionY;
        float dx = x - mLastMotionX;
        // Mostly horizontal moves are skipped: dx 6, dy 10 gives 12 > 10 and is ignored, while dx
        // 4, dy 10 passes. A move with dx and dy both 0 passes this check but then matches neither
        // branch.
        if (Math.abs(dx)*2 > Math.abs(dy)){//判断斜率，以水平滑动为主时忽略
            return;
        }
        if (dy >0){
            //向下滑动
            if (dy>10){
                // A move of dy 25 reports 10, so each event contributes at most 10 pixels.
                motionListener.onDownMove(10f);
            }else {
                motionListener.onDownMove(dy);
            }
        }else if (dy<0){
            //向上滑动
            if (Math.abs(dy)>10){
                motionListener.onUpMove(10f);
            }else {
                motionListener.onUpMove(Math.abs(dy));
            }
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void trace(MotionEvent event){
        // Without a listener even DOWN is skipped, so the last position is not updated.
        if (motionListener == null) return;
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity must be read before recycling, which releases the tracker; the next
                // event obtains a new one.
                calculateFling();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is computed before the stored position is updated, so it always
                // measures from the previous event.
                calculateMotion(event.getX(),event.getY());
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                break;

        }
    }

    /**
     * 触摸滑动方向监听
     */
    public interface OnTouchMotionListener {
        /**
         * 向下移动或速度向下
         * @param scroll 移动距离或速度
         */
        void onDownMove(float scroll);
        /**
         * 向上移动或速度向上
         * @param scroll 移动距离或速度
         */
        void onUpMove(float scroll);
    }
}
