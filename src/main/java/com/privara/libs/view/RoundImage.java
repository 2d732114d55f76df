/*
 * Shows a bitmap image as a circle, optionally ringed by a stroke. Bitmaps, and resources or
 * drawables that are BitmapDrawables, end in setImageBitmap. It stores a clamped BitmapShader and
 * the bitmap's bounds. onDraw then fits that rect centred in the view and fills a circle with the
 * shader. When bitmapShader is null, as after a non-bitmap drawable, drawing falls back to the
 * plain ImageView.
 */
package com.privara.libs.view;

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
    //遮罩层画笔
    private Paint mMaskPaint = null;
    // 圆环画笔
    private Paint mFramePaint = null;
    private Path mFramePath = null;
    private int mFrameW = 0;
    /**
     * Non-null selects circle drawing in onDraw; cleared when a non-bitmap drawable is set.
     */
    private BitmapShader bitmapShader;
    private Matrix shaderMatrix;
    /**
     * Reused each frame: first the view bounds, then overwritten with where the bitmap lands.
     */
    private RectF dst;
    private RectF mBitmapRect;

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public RoundImage(Context context) {
        super(context);
        init();
    }

    public RoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 将Drawable转换为Bitmap
    private static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable gives its own bitmap. Any other drawable is rendered at its intrinsic
        // size, keeping alpha only if it is not opaque, and null is returned when that size is
        // unknown.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

            //2  getIntrinsicWidth()	返回以像素为单位的固有宽度，如果没有，则返回-1。
            // getIntrinsicHeight()	返回以像素为单位的固有高度，如果没有，则返回-1。
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return bitmap;
            }

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * 初始化
     */
    private void init() {
        mMaskPaint = new Paint();
        // 设置抗锯齿
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);

        dst = new RectF();
        // Fields without initializers are not reset after super() returns, so a rect already
        // filled by an image set during the superclass constructor is kept.
        if (mBitmapRect == null) {
            mBitmapRect = new RectF();
        }
    }

    /**
     * 绘制圆形图片
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapShader != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Before layout the view has no size, so nothing is drawn.
            if (viewHeight <= 0 || viewWidth <= 0)
                return;

            dst.left = 0;
            dst.top = 0;
            dst.right = viewWidth;
            dst.bottom = viewHeight;
            // Half the shorter side of the fitted bitmap is the radius, and 2 px is taken off when
            // drawing. Example: a square bitmap in a 200x120 view draws a circle of radius 58.
            //显示圆形图片
            shaderMatrix.setRectToRect(mBitmapRect, dst, Matrix.ScaleToFit.CENTER);
            // Mapping the bitmap rect through the fit matrix gives the drawn image's size, so the
            // circle fits the image, not the view.
            shaderMatrix.mapRect(dst, mBitmapRect);
            int size = (int) Math.min(dst.width(), dst.height()) / 2; // 以短边裁剪为正方形
            bitmapShader.setLocalMatrix(shaderMatrix);
            mMaskPaint.setShader(bitmapShader);
            // Centring on the view matches the image, since ScaleToFit.CENTER centres it.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, size - 2, mMaskPaint);

            //显示边框
            if (mFramePaint != null && mFrameW > 0f) {
                mFramePath.reset();
                // The ring radius comes from the image circle. For an image circle 100 px across and
                // a 4 px frame, the radius is 47, so the stroke spans 45 to 49.
                mFramePath.addCircle(viewWidth * 1f / 2, viewHeight * 1f / 2, (size * 2 - mFrameW - 2) * 1f / 2, Path.Direction.CW);
                canvas.drawPath(mFramePath, mFramePaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 描边
     *
     * @param frameW 描边宽度
     * @param color  描边颜色
     */
    public void setFrame(int frameW, int color) {
        // Paint and path are made once on first use and reused for later width or colour changes.
        if (mFramePaint == null) {
            mFramePaint = new Paint();
            mFramePaint.setAntiAlias(true);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePath = new Path();
        }
        mFrameW = frameW;
        mFramePaint.setStrokeWidth(frameW);
        mFramePaint.setColor(color);
        invalidate();
    }

    // /////////////////////重写super父类方法///////////////////////////

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap != null) {
            //创建一个敷于给定位图上的新的着色器BitmapShader
            // 参数：bitmap :着色器(TileMode)的位图。 tileX : x方向的着色器的图块模式。 tileY（y方向的着色器的图块模式。
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            // This can run before init, for example when the superclass constructor applies an
            // image from attributes, so the fields are created on demand.
            if (mBitmapRect == null) {
                init();
            }

            //RectF（）： 保存浮点坐标中的矩形
            //public void set (float left, float top, float right, float bottom) 设置这些值
            mBitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
            // super is not called, so ImageView's own drawable stays as it was; onDraw relies only
            // on the shader and this matrix, which setRectToRect refills on each draw.
            shaderMatrix = new Matrix();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // Bitmap drawables switch to circle drawing; a conversion error falls back to plain
            // display.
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
                // Other drawables clear the shader so onDraw uses ImageView's drawing.
                bitmapShader = null;
                super.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Loading the drawable here routes bitmap resources to the circle path; if the lookup
        // throws, ImageView handles the id itself.
        try {
            Drawable d = getContext().getResources().getDrawable(resId);
            if (d != null) {
                setImageDrawable(d);
            } else {
                super.setImageResource(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.setImageResource(resId);
        }
    }

}
