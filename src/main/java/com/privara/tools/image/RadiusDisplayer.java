/*
 * Displays a loaded bitmap through Universal Image Loader as a drawable that fills the ImageView
 * with a centred crop of the bitmap, clipped to a rounded rectangle. display() wraps each bitmap
 * in a new RoundedBitmapDrawable. That drawable computes its crop whenever its bounds change and
 * sets it as the local matrix of a clamping shader. draw() then paints the shader inside the
 * rounded rectangle.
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

class RadiusDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

    private final int radius;
    private final int margin;

    /**
     * @param radius Rounded corner radius (in pixels)
     */
    public RadiusDisplayer(int radius) {
        // Callers can only get a zero margin, since the two-argument constructor is private.
        this(radius, 0);
    }

    /**
     * @param radius Rounded corner radius (in pixels)
     * @param margin Margin between image and ImageView bounds (in pixels)
     */
    private RadiusDisplayer(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware throws
        // IllegalArgumentException.
        if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageDrawable(new RoundedBitmapDrawable(bitmap, radius, margin));
    }

    public static class RoundedBitmapDrawable extends Drawable {

        final RectF viewRect = new RectF();
        final RectF bitmapRect;
        final BitmapShader shader;
        final Paint paint;

        final int margin;

        final float cornerRadius;

        public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The bitmap area less margin on every side. With margin 0 it is the whole bitmap.
            bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        /**
         * A tie counts as wider and takes the first branch.
         */
        private boolean hasWiderAspect(float viewWidth, float viewHeight, float bitmapWidth, float bitmapHeight) {
            return 1.f * viewWidth / viewHeight >= 1.f * bitmapWidth / bitmapHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            // Before the first bounds change viewRect is empty, so nothing is drawn.
            canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The visible area is the bounds less margin on each side.
            viewRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            float viewW = viewRect.width();
            float viewH = viewRect.height();
            float bitmapW = bitmapRect.width();
            float bitmapH = bitmapRect.height();

            RectF viewRectScaled = new RectF();

            // Maintain aspect ratio of image
            if (hasWiderAspect(viewW, viewH, bitmapW, bitmapH)) {
                // Crops the bitmap to the view's ratio around its centre. Example with margin 0: a
                // 200 x 100 view and a 400 x 400 bitmap give scaledBitmapH = 200 and marginH =
                // 100, so bitmap rows 100 to 300 fill the view.
                float scaledBitmapH = viewH * bitmapW / viewW;
                float marginH = (bitmapRect.height() - scaledBitmapH) / 2;
                viewRectScaled.set(margin, margin + marginH, bitmapRect.width() - margin, bitmapRect.height() - margin - marginH);
            } else {
                float scaledBitmapW = viewW * bitmapH / viewH;
                float marginW = (bitmapRect.width() - scaledBitmapW) / 2;
                viewRectScaled.set(margin + marginW, margin, bitmapRect.width() - margin - marginW, bitmapRect.height() - margin);
            }

            Matrix matrix = new Matrix();
            // Maps the cropped region onto the view rectangle, scaling it to fill exactly.
            matrix.setRectToRect(viewRectScaled, viewRect, Matrix.ScaleToFit.FILL);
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
}
