/*
 * Shows an image cropped to a circle by painting a circle with a BitmapShader, optionally ringed
 * by a stroked frame. Bitmaps and BitmapDrawables go through setImageBitmap, which builds the
 * shader and records the bitmap bounds. onDraw then fits those bounds into the view on each frame.
 * Any other drawable clears the shader, so onDraw falls back to plain ImageView drawing.
 */
package com.privara.libs.base.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImage extends ImageView {

    private Paint mMaskPaint = null;

    private Paint mFramePaint = null;

    private Path mFramePath = null;

    private int mFrameW = 0;

    private BitmapShader bitmapShader;

    private RectF mBitmapRect;

    private Matrix shaderMatrix;

    private RectF dst;

    public RoundImage(Context context) {
        super(context);
        init();
    }

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // convert drawable to bitmap
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap. Other drawables are rendered into a new
        // bitmap of their intrinsic size, with an alpha channel unless the drawable reports itself
        // opaque. A drawable with no positive intrinsic size yields null.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return bitmap;
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    private void init() {
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        dst = new RectF();
        if (mBitmapRect == null) {
            mBitmapRect = new RectF();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no shader, either no image was set or it came as a non-bitmap drawable, so the
        // ImageView draws it normally.
        if (bitmapShader == null) {
            super.onDraw(canvas);
            return;
        }

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (viewHeight <= 0 || viewWidth <= 0) {
            return;
        }
        dst.left = 0;
        dst.top = 0;
        dst.right = viewWidth;
        dst.bottom = viewHeight;
        int min = Math.min(viewWidth, viewHeight);
        int r = min / 2;
        // The matrix scales the bitmap bounds to fit inside the view, keeping the aspect ratio,
        // and centres them. mapRect then overwrites dst with the scaled bounds. Example: a 400x400
        // bitmap in a 200x100 view scales by 0.25 to dst 50..150 by 0..100, so r is 50 and the
        // circle is drawn with radius 48.
        shaderMatrix.setRectToRect(mBitmapRect, dst, Matrix.ScaleToFit.CENTER);
        shaderMatrix.mapRect(dst, mBitmapRect);
        r = (int) Math.min(dst.width(), dst.height()) / 2;
        bitmapShader.setLocalMatrix(shaderMatrix);
        mMaskPaint.setShader(bitmapShader);
        // drawing circle
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, r - 2, mMaskPaint);
        // The frame appears only after setFrame has been called with a positive width.
        if (mFramePaint != null
                && mFrameW > 0) {
            mFramePath.reset();
            // The stroke is centred on the path, so it extends half of mFrameW on each side.
            // Example: an image circle 100 across and mFrameW 4 give radius 47.
            mFramePath.addCircle(viewWidth * 1.0f / 2, viewHeight * 1.0f / 2,
                    (r * 2 - mFrameW - 2) * 1.0f / 2,
                    Path.Direction.CW);
            canvas.drawPath(mFramePath, mFramePaint);
        }
    }

    /**
     * Paint and path are created on the first call and then reused, so later calls change only
     * width and colour. A width of zero or less hides the frame.
     */
    public void setFrame(int w, int color) {
        if (mFramePaint == null) {
            mFramePaint = new Paint();
            mFramePaint.setAntiAlias(true);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePath = new Path();
        }
        mFrameW = w;
        mFramePaint.setStrokeWidth(mFrameW);
        mFramePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous image stays.
        if (bitmap == null) {
            return;
        }
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        // Covers the case where this runs before the constructor's init(), such as a call made
        // from the superclass constructor.
        if (mBitmapRect == null) {
            init();
        }
        mBitmapRect.set(0, 0, mBitmapWidth, mBitmapHeight);
        shaderMatrix = new Matrix();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // On this path the drawable is not passed to the superclass, so the image lives only in
        // the shader. A BitmapDrawable with no bitmap leaves the view unchanged, and any exception
        // falls back to plain drawing of the drawable.
        if (drawable instanceof BitmapDrawable) {
            try {
                Bitmap bitmap = drawableToBitmap(drawable);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmapShader = null;
                super.setImageDrawable(drawable);
            }
        } else {
            bitmapShader = null;
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // A resolved drawable goes through setImageDrawable, so bitmaps still get the circular
            // crop. A null result or any exception hands the id to the superclass instead.
            Drawable drawable = getContext().getResources().getDrawable(resId);
            if (drawable != null) {
                setImageDrawable(drawable);
            } else {
                super.setImageResource(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.setImageResource(resId);
        }
    }

}
