/*
 * Draws an ImageView with a round mask: after the image is drawn, the square outside an inscribed
 * circle is filled with a solid color chosen by the selected state, and an optional circular
 * border is stroked on top.
 */
package com.privara.floatview.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.privara.R;

public class RoundImage extends ImageView {
	private Paint fillPaint=null;
	private Paint strokePaint=null;
	private Path maskPath=null;
	private Path borderPath=null;
	private int borderWidth=0;
	private int normalColor=0;
	private int selectedColor=0;
	
	
	public RoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		fillPaint=new Paint();
		normalColor=getResources().getColor(R.color.y_bcg);
		selectedColor=normalColor;
		fillPaint.setColor(normalColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		maskPath=new Path();
	}
	
	public  void setStateColors(int normalColor,int selectedColor){
		this.normalColor=normalColor;
		this.selectedColor=selectedColor;
		fillPaint.setColor(normalColor);
		invalidate();
	}
	
	public void setBorder(int width,int color){
		if(strokePaint==null){
			// Copied from fillPaint the first time, so it keeps anti-aliasing; its color is set
			// separately and does not follow the selected state.
			strokePaint=new Paint(fillPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			borderPath=new Path();
		}
		borderWidth=width;
		strokePaint.setStrokeWidth(borderWidth);
		strokePaint.setColor(color);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i = getWidth(); //得到初始化后的view小区域的长或宽 基本相等
		if(i<=0){
			return ;
		}
		
		// 填充圆形以外的区域作为遮罩
		maskPath.reset();
    	// The rectangle is wound clockwise and the circle counter-clockwise, so under the default
    	// non-zero fill rule the circle is a hole and only the corners are painted. Width is used
    	// for both sides; width 100 gives centre 50,50 and radius 49.5.
    	maskPath.addRect(0, 0, i, i, Path.Direction.CW);
        maskPath.addCircle(1.0f*i/2, 1.0f*i/2, 1.0f*i/2-.5f, Path.Direction.CCW);
        if(isSelected()){
        	fillPaint.setColor(selectedColor);
        }else{
        	fillPaint.setColor(normalColor);
        }
        canvas.drawPath(maskPath, fillPaint);
        
        if(null!=strokePaint){
        	borderPath.reset();
        	// This radius keeps the stroke inside the view: width 100 and border 4 give radius
        	// 48.1, so the stroke covers about 46.1 to 50.1.
        	borderPath.addCircle(1.0f*i / 2, 1.0f*i/2 , (i-borderWidth)*1.0f/2 + .1f, Path.Direction.CW);
        	canvas.drawPath(borderPath, strokePaint);
        }
        
	}
	
	public void setMaskColor(int color){
		normalColor=color;
		selectedColor=color;
		fillPaint.setColor(color);
		invalidate();
	}
	public void setMaskColorRes(int color){
		setMaskColor(getContext().getResources().getColor(color));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		Log.e("setSelected", "setSelected:"+selected);
	}
}
