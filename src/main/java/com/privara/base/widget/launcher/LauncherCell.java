package com.privara.base.widget.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 启动器单元。
 */
public abstract class LauncherCell
{
	
	// 宿主视图
	final View hostView;
	
	/** 常规 */
	public static final int STATE_NORMAL = 0;
	
	/** 拖拽 */
	private static final int STATE_DRAGGING = 1;
	
	/** 安顿 */
	private static final int STATE_SETTLING = 2;
	
	// 锚点位
	int anchorX;
	
	// 锚点位
	int anchorY;
	
	// 坐标
	int x, y;
	
	// 宽度单元格
	private int cellWidth;
	
	// 高度单元格
	private int cellHeight;
	
	/**
	 * 是否已准备好
	 */
	private boolean ready = false;
	
	/**
	 * Settle progress runs from 0 to 1 and is written by SwapAnimation.
	 */
	private float progress = 0;
	// 拖拽X
	private int dragX;
	
	// 拖拽Y
	private int dragY;
	
	// 抓取点在单元内的偏移
	private int grabOffsetX;
	
	/**
	 * Together with grabOffsetX, this records where inside the cell the drag started.
	 */
	private int grabOffsetY;
	
	// 状态
	private int state = STATE_NORMAL;
	
	private int targetX, targetY;
	
	private Rect bounds;
	
	/**
	 * 填充画笔。
	 */
	private final Paint fillPaint;
	
	/**
	 * 是否选中
	 */
	private boolean selected = false;
	
	/**
	 * 是否编辑状态
	 */
	private boolean editable = false;
	
	/**
	 * 绘制单元内容。
	 * 
	 * @param canvas Canvas
	 */
	protected abstract void drawContent(Canvas canvas);
	
	/**
	 * 按当前状态绘制单元，可选绘制叠加层。
	 * 
	 * @param canvas Canvas
	 * @param decorate boolean
	 */
	public void drawCell(Canvas canvas, boolean decorate)
	{
		// save and restore keep one cell's translate and scale from leaking into the next cell's
		// drawing.
		canvas.save();
		switch (state)
		{
			case STATE_NORMAL:
				canvas.translate(x, y);
				drawContent(canvas);
				break;
			case STATE_DRAGGING:
				// The cell is enlarged by 10% and shifted so the point grabbed in startDrag stays
				// near the finger.
				canvas.scale(1.1f, 1.1f, x + grabOffsetX, y + grabOffsetY);
				canvas.translate((float)dragX - grabOffsetX, (float)dragY - grabOffsetY);
				drawContent(canvas);
				break;
			case STATE_SETTLING:
				// This interpolates linearly from the old slot: x = 0, targetX = 180, progress 0.5
				// draws at 90.
				float realX = (targetX - x) * (progress);
				float realY = (targetY - y) * (progress);
				canvas.translate(realX + x, realY + y);
				drawContent(canvas);
				break;
		}
		
		if (decorate)
		{
			drawOverlay(canvas);
		}
		
		canvas.restore();
	}
	
	/**
	 * 绘制单元（不含叠加层）。
	 * 
	 * @param canvas Canvas
	 */
	public void drawFrame(Canvas canvas)
	{
		drawCell(canvas, false);
	}
	
	/**
	 * 结束安顿，定位到目标坐标。
	 */
	public void finishSettle()
	{
		// Committing the target makes the normal state draw at the new slot.
		state = STATE_NORMAL;
		x = targetX;
		y = targetY;
	}
	
	public int getCenterX()
	{
		// This is the dragged cell's centre in content coordinates, which handleDrag uses to find
		// the slot beneath it.
		return dragX - grabOffsetX + cellWidth / 2;
	}
	
	public int getCenterY()
	{
		return dragY - grabOffsetY + cellHeight / 2;
	}
	
	public int getIndex()
	{
		// This assumes four columns and ignores the edit-mode shift.
		return x / cellWidth + (y / cellHeight) * 4;
	}
	
	/**
	 * 判断点是否落在可放置区域。
	 */
	public boolean containsDropPoint(int x, int y)
	{
		// 在左右上下 1/4 处，认为是合理区域
		int panding = this.cellWidth / 4;
		// Only the middle half counts. With cellWidth 180 the padding is 45, so x must lie
		// strictly between this.x + 45 and this.x + 135, and y uses the same padding.
		return x > (this.x + panding) && x < (this.x + panding * 3) && y > (this.y + panding)
				&& y < (panding * 3 + this.y);
	}
	
	/**
	 * 绘制叠加层。
	 * 
	 * @param canvas Canvas
	 */
	void drawOverlay(Canvas canvas)
	{}
	
	/**
	 * isReady
	 * 
	 * @return boolean
	 */
	public boolean isReady()
	{
		return ready;
	}
	
	public boolean isSelected()
	{
		return selected;
		
	}
	
	/**
	 * 是否可编辑。
	 * 
	 * @return boolean
	 */
	boolean isEditable()
	{
		return editable;
	}
	
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	public void setProgress(float progress)
	{
		this.progress = progress;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		
	}
	
	/**
	 * 获取状态。
	 * 
	 * @return 状态
	 */
	public int getState()
	{
		return state;
	}
	
	/**
	 * 状态变更
	 * 
	 * @param state the state to set
	 */
	public void setState(int state)
	{
		this.state = state;
	}
	
	/**
	 * 开始拖拽，记录抓取点在单元内的偏移。
	 */
	public void startDrag(int dragX, int dragY)
	{
		this.state = STATE_DRAGGING;
		this.dragX = dragX;
		this.dragY = dragY;
		// Modulo works because slots are whole cells from the content origin. setLayout must have
		// run first, or a zero size throws ArithmeticException.
		this.grabOffsetX = dragX % this.cellWidth;
		this.grabOffsetY = dragY % this.cellHeight;
		hostView.invalidate();
	}
	
	public void settleTo(int toX, int toY)
	{
		// x and y stay at the old slot until finishSettle, and progress restarts at 0 so the first
		// frame draws there.
		state = STATE_SETTLING;
		progress = 0;
		targetX = toX;
		targetY = toY;
	}
	
	/**
	 * 构造器。
	 */
	LauncherCell(View hostView)
	{
		this.hostView = hostView;
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
	}
	
	/**
	 * 拖拽到指定位置。
	 * 
	 * @param x 拖拽X
	 * @param y 拖拽Y
	 * @see com.privara.base.widget.launcher.LauncherView#onTouchEvent(android.view.MotionEvent)
	 */
	public void dragTo(int x, int y)
	{
		this.state = STATE_DRAGGING;
		// The grab offsets from startDrag are kept.
		this.dragX = x;
		this.dragY = y;
		hostView.invalidate();
	}
	
	/**
	 * 设置布局。
	 * 
	 * @param width 宽度
	 * @param height 高度
	 * @param x 坐标X
	 * @param y 坐标Y
	 */
	public void setLayout(int width, int height, int x, int y)
	{
		this.x = x;
		this.y = y;
		cellWidth = width;
		cellHeight = height;
		bounds = new Rect(x, y, x + width, y + height);
	}
	
	/**
	 * 设置是否已准备好。
	 * 
	 * @param ready 是否已准备好
	 */
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}
}
