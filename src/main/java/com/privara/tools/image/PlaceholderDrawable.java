/*
 * Draws a placeholder picture, picked from three shared bitmaps, centred and scaled inside the
 * drawable's bounds, optionally over a light grey rounded background. The bitmaps are decoded once
 * per process from resources in RGB_565, with smaller fallback sample sizes when decoding fails.
 * The middle and big slots fall back to the small one. Each bounds change loads the bitmaps if
 * needed, chooses the largest one that fits strictly inside the bounds, and works out a
 * destination rectangle. The bitmap is mapped onto that rectangle through a shader matrix that
 * draw() then fills.
 */
package com.privara.tools.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privara.App;
import com.privara.R;
import com.privara.libs.utils.ViewUtils;

public class PlaceholderDrawable extends Drawable {

    /**
     * Static, so all instances share the same decoded bitmaps.
     */
    private static Bitmap smallPlaceholder, middlePlaceholder, bigPlaceholder;
    /**
     * Set once the loading attempt finishes, whether or not each decode succeeded, so later calls
     * return at once.
     */
    private static boolean placeholdersLoaded = false;

    /**
     * Pixels trimmed from each side of the destination rectangle. In the fitted branches the
     * vertical trim is scaled to keep the picture's aspect.
     */
    private final int inset;
    private final RectF destRect;
    private final RectF srcRect;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final RectF boundsRect;
    private final float radius;
    /**
     * When false, draw() skips the grey background.
     */
    private boolean roundCorners = true;

    /**
     * Per-side gap when inner is centred in outer: 300 and 100 give 100. The result is negative
     * when inner is larger.
     */
    private int offsetFor(int outer, int inner) {
        return (outer - inner) / 2;
    }

    /**
     * Small and middle try full size first, then 1/4 scale; big tries 1/2 scale, then 1/8.
     */
    public static void loadPlaceholders(Resources resources) {
        if (!placeholdersLoaded) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            // A failed fallback decode skips the remaining sizes
            try {
                try {
                    opts.inSampleSize = 1;
                    smallPlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_small, opts);
                } catch (Exception | OutOfMemoryError e) {
                    // Retried at a quarter of each dimension, which uses about a sixteenth of the
                    // memory.
                    opts.inSampleSize = 4;
                    smallPlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_small, opts);
                }
                try {
                    opts.inSampleSize = 1;
                    middlePlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_middle, opts);
                } catch (Exception | OutOfMemoryError e) {
                    opts.inSampleSize = 4;
                    middlePlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_middle, opts);
                }
                try {
                    opts.inSampleSize = 2;
                    bigPlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_big, opts);
                } catch (Exception | OutOfMemoryError e) {
                    opts.inSampleSize = 8;
                    bigPlaceholder = BitmapFactory.decodeResource(
                            resources, R.drawable.ic_defalut_big, opts);
                }
            } catch (Exception | OutOfMemoryError e2) {
                e2.printStackTrace();
            }

            // A null small bitmap, including one the outer catch skipped, gets one more try at 1/4
            // and then at 1/16. An error in that final decode propagates, and placeholdersLoaded
            // stays false.
            if (smallPlaceholder == null) {
                try {
                    opts.inSampleSize = 4;
                    smallPlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_small, opts);
                } catch (Exception | OutOfMemoryError e) {
                    opts.inSampleSize = 16;
                    smallPlaceholder = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_defalut_small, opts);
                }
            }

            // A failed larger decode borrows the small bitmap, so that slot still holds a usable
            // bitmap whenever the small one loaded.
            if (bigPlaceholder == null)
                bigPlaceholder = smallPlaceholder;

            if (middlePlaceholder == null) {
                middlePlaceholder = smallPlaceholder;
            }

            placeholdersLoaded = true;
        }
    }

    /**
     * Runs on every bounds change. It tries big, then middle, then small, taking the first bitmap
     * strictly smaller than the bounds on both axes. The fitted branches grow that bitmap by
     * offset while keeping its aspect, then trim the inset. Bounds no larger than the small bitmap
     * fall to the last branch, which shrinks it to fit.
     */
    private void updateShader(Rect rect) {
        loadPlaceholders(App.getInstance().getResources());

        boundsRect.set(rect);
        int w = rect.width(), h = rect.height();
        BitmapShader shader;
        Matrix m = new Matrix();

        if (isLargerThan(w, h, bigPlaceholder.getWidth(),
                bigPlaceholder.getHeight())) {
            shader = new BitmapShader(bigPlaceholder,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            int pw = bigPlaceholder.getWidth();
            int ph = bigPlaceholder.getHeight();

            srcRect.set(0, 0, pw, ph);
            int ow = offsetFor(w, pw), oh = offsetFor(h, ph);
            // offset is the smaller centring gap minus 10 dp. Example: bounds 400 x 300, a 200 x
            // 100 bitmap and 10 dp = 30 px give gaps of 100 each and offset 70. Since ow > oh is
            // false, xw = 270 and xh = 100 * 270 / 200 = 135, keeping the 2:1 ratio.
            int offset = Math.min(ow, oh) - ViewUtils.dp2px(10);
            int xw, xh;
            // When the horizontal gap is larger, the offset goes to the height; otherwise it goes
            // to the width. The other side follows by the bitmap's ratio.
            if (ow > oh) {
                xw = pw * (ph + offset) / ph;
                xh = ph + offset;
            } else {
                xh = ph * (pw + offset) / pw;
                xw = pw + offset;
            }
            int xInset = inset;
            // yInset keeps the trim in proportion: inset 20 on a 270 x 135 picture gives yInset
            // 10.
            int yInset = inset * xh / xw;
            int left = ((w - xw) / 2) + xInset;
            int top = ((h - xh) / 2) + yInset;
            // Continuing the example with inset 0: left = 65 and top = 82, so the destination is
            // 65, 82 to 335, 217, centred in the 400 x 300 bounds.
            destRect.set(left, top, left + xw - 2 * xInset, top + xh - 2
                    * yInset);
        } else if (isLargerThan(w, h, middlePlaceholder.getWidth(),
                middlePlaceholder.getHeight())) {
            shader = new BitmapShader(middlePlaceholder,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            int pw = middlePlaceholder.getWidth();
            int ph = middlePlaceholder.getHeight();

            srcRect.set(0, 0, pw, ph);
            int ow = offsetFor(w, pw), oh = offsetFor(h, ph);
            int offset = Math.min(ow, oh) - ViewUtils.dp2px(10);
            int xw, xh;
            if (ow > oh) {
                xw = pw * (ph + offset) / ph;
                xh = ph + offset;
            } else {
                xh = ph * (pw + offset) / pw;
                xw = pw + offset;
            }
            int xInset = inset;
            int yInset = inset * xh / xw;
            int left = ((w - xw) / 2) + xInset;
            int top = ((h - xh) / 2) + yInset;
            destRect.set(left, top, left + xw - 2 * xInset, top + xh - 2
                    * yInset);
        } else if (isLargerThan(w, h, smallPlaceholder.getWidth(),
                smallPlaceholder.getHeight())) {
            shader = new BitmapShader(smallPlaceholder,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

            int pw = smallPlaceholder.getWidth();
            int ph = smallPlaceholder.getHeight();

            srcRect.set(0, 0, pw, ph);
            int ow = offsetFor(w, pw), oh = offsetFor(h, ph);
            int offset = Math.min(ow, oh) - ViewUtils.dp2px(10);
            int xw, xh;
            if (ow > oh) {
                xw = pw * (ph + offset) / ph;
                xh = ph + offset;
            } else {
                xh = ph * (pw + offset) / pw;
                xw = pw + offset;
            }
            int xInset = inset;
            int yInset = inset * xh / xw;
            int left = ((w - xw) / 2) + xInset;
            int top = ((h - xh) / 2) + yInset;
            destRect.set(left, top, left + xw - 2 * xInset, top + xh - 2
                    * yInset);
        } else {
            shader = new BitmapShader(smallPlaceholder,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

            srcRect.set(0, 0, smallPlaceholder.getWidth(),
                    smallPlaceholder.getHeight());

            int pw = smallPlaceholder.getWidth();
            int ph = smallPlaceholder.getHeight();

            // Bounds not larger than the small bitmap: fit it inside the bounds, less inset, on
            // the limiting axis. Example: 100 x 50 bounds, a 60 x 60 bitmap and inset 5. The view
            // is wider, so xw = 60 * 40 / 60 = 40, left = 30, and the destination is 30, 5 to 70,
            // 45.
            if (isWiderRatio(w, h, pw, ph)) {
                int xw = pw * (h - 2 * inset) / ph;
                int left = (w - xw) / 2;
                destRect.set(left, inset, (w + xw) / 2, h - inset);
            } else {
                int xh = ph * (w - 2 * inset) / pw;
                int top = (h - xh) / 2;
                destRect.set(inset, top, w - inset, (h + xh) / 2);
            }
        }

        // FILL maps the whole bitmap onto destRect. Clamped edges never show because draw() fills
        // only destRect.
        m.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(m);
        bitmapPaint.setShader(shader);
    }

    /**
     * Strict on both axes: equal sizes do not count as larger.
     */
    private boolean isLargerThan(int w, int h, int pw, int ph) {
        return w > pw && h > ph;
    }

    private boolean isWiderRatio(int w, int h, int pw, int ph) {
        return 1.0f * w / h > 1.0f * pw / ph;
    }

    /**
     * Placeholders built this way draw the rounded background.
     */
    public PlaceholderDrawable(int radius, int inset) {
        this(radius, inset, true);
    }

    public PlaceholderDrawable(int radius, int inset, boolean roundCorners) {
        this.roundCorners = roundCorners;
        this.radius = radius;
        this.inset = inset;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // Opaque light grey, filled under the picture.
        borderPaint.setColor(0xFFECECEC);
        borderPaint.setStyle(Paint.Style.FILL);
        destRect = new RectF();
        boundsRect = new RectF();
        srcRect = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader(bounds);
    }

    /**
     * Before the first bounds change both rectangles are empty, so nothing is drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        if (roundCorners)
            canvas.drawRoundRect(boundsRect, radius, radius, borderPaint);
        canvas.drawRect(destRect, bitmapPaint);
    }

    /**
     * Alpha and colour filter reach only the picture, not the background.
     */
    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the rounded background and the picture stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

}
