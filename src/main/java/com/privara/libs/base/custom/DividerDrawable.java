/*
 * Fills its whole bounds with one color through a single Paint, and reports the given thickness as
 * both intrinsic height and width, so a ListView or LinearLayout divider takes that much room.
 * Alpha and color filter changes go to the paint and redraw at once.
 */
package com.privara.libs.base.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 纯色分割线，用作ListView或LinearLayout的divider；高度即分割线的粗细
 */
public class DividerDrawable extends Drawable {
	private final int height;
	private final Paint paint = new Paint();

	/**
	 * 透明的间隔，只占高度
	 */
	public DividerDrawable(int height) {
		// Color 0 is fully transparent, so only the gap remains.
		this(height, 0x00000000);
	}

	public DividerDrawable(int height, int color) {
		this.height = height;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		// The same thickness serves as width when the divider sits between items of a horizontal
		// LinearLayout.
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the color, so views behind it are still drawn.
		return PixelFormat.TRANSLUCENT;
	}
}
