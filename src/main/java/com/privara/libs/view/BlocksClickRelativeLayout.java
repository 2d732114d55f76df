/*
 * A RelativeLayout that keeps every touch from its children, so a swipe cannot also fire a child's
 * click; the layout's own touch handling and listeners get each gesture.
 */
package com.privara.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Description
 * <p>
 * 阻止事件发送到子view，主要用于阻止左右滑动跟点击事件重复。
 */
public class BlocksClickRelativeLayout extends RelativeLayout {

    public BlocksClickRelativeLayout(Context context) {
        super(context);
    }

    public BlocksClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlocksClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true even for ACTION_DOWN means no child ever becomes the target of a gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 阻止事件向子项中传递
        return true;
    }
}
