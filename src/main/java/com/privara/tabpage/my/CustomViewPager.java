/*
 * A ViewPager whose drag paging can be turned off: while swipeEnabled is false, onTouchEvent
 * reports each event as unhandled instead of passing it to ViewPager.
 */
package com.privara.tabpage.my;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
 
    private boolean swipeEnabled = true;
 
    public CustomViewPager(Context context) {
        super(context);
    }
 
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }
 
        return false;
    }

}
