/*
 * Draws a bitmap as a rectangle with rounded corners, painting through a shader so the rounded
 * edge is antialiased. The margin is cut from both the bitmap and the bounds, and onBoundsChange
 * maps the trimmed bitmap onto the inset bounds; nothing is painted until bounds are set.
 */
package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

	private final float radius;
    private final int margin;

    private final RectF destRect = new RectF();
    private final BitmapShader shader;
    private final RectF srcRect;

    private final Paint paint;

    public RoundedBitmapDrawable(Bitmap bitmap, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // With margin 5, a 100 by 100 bitmap gives the source (5, 5, 95, 95).
        srcRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(destRect, radius, radius, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Continuing that example, bounds of 200 by 200 give (5, 5, 195, 195), so the 90-pixel
        // source is stretched to 190, about 2.1 times; FILL scales each axis on its own.
        destRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

}
