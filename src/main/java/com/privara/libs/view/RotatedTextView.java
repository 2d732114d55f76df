/*
 * A TextView drawn turned 45 degrees clockwise about its centre; measuring and layout stay those
 * of a plain TextView.
 */
package com.privara.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description
 * <p>
 * 定义一个按中心点旋转的text
 */
public class RotatedTextView extends TextView {

    public RotatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 文本显示时顺时针旋转 45 度，旋转的圆点为控件的中心
        canvas.rotate(45f, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // The rotation must come first so the text drawn after it is turned.
        super.onDraw(canvas);
    }
}
