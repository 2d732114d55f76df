/*
 * An ImageView that draws its image clipped to a circle, with an optional ring around it. The
 * image setters feed setImageBitmap, which keeps the source bitmap and builds a circular copy
 * sized to the view if the view is already square; otherwise onDraw builds it on first draw. No
 * image is drawn unless width equals height and is positive. setBorder creates the stroke paint
 * and path on first use, and onDraw draws the ring after the image.
 */
package com.privara.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageII extends ImageView {
	
	private Paint fillPaint = null;// 画笔
	private Paint strokePaint = null;// 描边画笔
	private Path borderPath = null;// 描边路径
	private int borderWidth = 0;// 描边线条宽度

	private Bitmap sourceBitmap = null;// 原图片
	/**
	 * Cached circular bitmap at view size. It is recycled and rebuilt whenever a new image is set.
	 */
	private Bitmap roundBitmap = null;// 铐圆化图片

	/**
	 * Shared by setImageBitmap and onDraw. It is the target rectangle when building, and both
	 * source and destination when drawing the cached bitmap.
	 */
	private Rect bounds = null;// 绘制原始座标

	public RoundImageII(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.fillPaint = new Paint();
		this.fillPaint.setColor(Color.WHITE);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);// 抗锯齿

		this.bounds = new Rect();
	}

	/**
	 * Drawable转换成Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable source) {
		Bitmap result = null;
		if (source == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned without any drawing.
		if (source instanceof BitmapDrawable) {
			result = ((BitmapDrawable) source).getBitmap();
			return result;
		}

		// A drawable without a positive intrinsic size gives no bitmap size, so null is returned.
		if (source.getIntrinsicWidth() <= 0 || source.getIntrinsicHeight() <= 0) {
			return null;
		}

		// Opaque drawables use RGB_565, which has no alpha channel; all others need ARGB_8888 to
		// keep transparency.
		Bitmap.Config config = source.getOpacity() != PixelFormat.OPAQUE ?
				Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;

		result = Bitmap.createBitmap(source.getIntrinsicWidth(),
			source.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(result);
		canvas.setBitmap(result);
		// This changes the bounds of the drawable that was passed in.
		source.setBounds(0, 0, source.getIntrinsicWidth(),	source.getIntrinsicHeight());
		source.draw(canvas);

		return result;
	}

	/**
	 * 将原始图片变成圆形
	 * @param source 原始图片
	 * @param bounds 原始坐标
	 * @return Bitmap 处理后的图片
	 */
	public Bitmap toRoundBitmap(Bitmap source, Rect bounds) {
		Bitmap result = null;
		if (source != null) {
			try {
				result = Bitmap.createBitmap(bounds.width(), bounds.height(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				paint.setColor(0xff424242);
				paint.setAntiAlias(true);// 抗锯齿
				canvas.drawARGB(0, 0, 0, 0);
				Path path = new Path();
				float cx = bounds.width() * 1.0f / 2;
				float cy = bounds.height() * 1.0f / 2;
				// The radius comes from the width only and is pulled in by 2 px: a 100 px square
				// gives centre (50, 50) and radius 48. Callers pass only square bounds.
				float radius = bounds.width() * 1.0f / 2;
				radius -= 2;
				// 调整
				path.addCircle(cx, cy, radius, Path.Direction.CW);
				canvas.drawPath(path, paint);
				// 截取剪切
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(),
						source.getHeight()), bounds, paint);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 设置描边宽度和颜色
	 */
	public void setBorder(int strokeWidth, int color) {
		if(this.strokePaint == null) {
			//描边画笔
			this.strokePaint = new Paint();
			this.strokePaint.setAntiAlias(true);// 抗锯齿
			this.strokePaint.setStyle(Paint.Style.STROKE);// 仅描边
			this.borderPath = new Path();// 描边路径
		}
		
		this.borderWidth = strokeWidth;
		this.strokePaint.setStrokeWidth(this.borderWidth);
		this.strokePaint.setColor(color);
		this.invalidate();// 刷新画布
	}
	
	/**
	 * 绘制圆形图片和描边
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 判断宽度和高度是否相同
		int width = this.getWidth();
		int height = this.getHeight();
		if (( (this.roundBitmap != null) ||	(this.sourceBitmap != null) )
				&& (height == width) && (width > 0)) {
			//未处理图片
			if (this.roundBitmap == null) {
				// 得到绘制原始座标
				bounds.left = 0;
				bounds.top = 0;
				bounds.right = width;
				bounds.bottom = height;
				
				// Built here lazily when setImageBitmap ran before layout gave the view a square
				// size.
				this.roundBitmap = this.toRoundBitmap(this.sourceBitmap, bounds);
			}
			// Source and destination are the same rect, so the cached bitmap is drawn 1:1.
			// super.onDraw is not called and the setters never pass the image to ImageView, so
			// this is the only image drawn.
			canvas.drawBitmap(this.roundBitmap, bounds, bounds, this.fillPaint);
		}
		
		if(this.strokePaint != null) {
			this.borderPath.reset();// 清除
			float cx = width * 1.0f / 2;
			float cy = height * 1.0f / 2;
			// The stroke is centred on the path, so its outer edge sits at radius plus half the
			// border. A 100 px view with a 4 px border gives radius 47 and a ring from 45 to 49,
			// one pixel inside the edge.
			float radius = (width - this.borderWidth - 2) * 1.0f / 2;// 内切
			this.borderPath.addCircle(cx, cy, radius, Path.Direction.CW);// 描边路径
			canvas.drawPath(this.borderPath, this.strokePaint);//绘制
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
	    this.sourceBitmap = bitmap;		
	    if(this.roundBitmap != null) {
	    	// The old circular bitmap is recycled before it is replaced, so nothing else may draw
	    	// it afterwards.
	    	this.roundBitmap.recycle();		
	    	this.roundBitmap = null;
	    }
	    
		// 判断宽度和高度是否相同
		int width = this.getWidth();
		int height = this.getHeight();
		if ((height == width) && (width > 0)) {

			// 得到绘制原始座标
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			
			this.roundBitmap = this.toRoundBitmap(this.sourceBitmap, bounds);
		} 
		this.invalidate();// 刷新画布
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);
		// A drawable that cannot be converted is ignored, and the previous image stays.
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setImageResource(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), resId);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
		setImageBitmap(bitmap);
	}
	
}
