/*
 * Draws a vertically scrolling grid of launcher cells, four per row, and turns touches into
 * scrolling, flinging, taps, selection and drag-to-reorder. The cells list holds only game cells,
 * in display order. In edit mode every game cell shifts one slot so the separate add cell fills
 * slot 0. onTouchEvent feeds a GestureDetector whose callbacks scroll, fling through FlingScroller
 * or start a drag, while its own switch handles the press, tap and drag moves. swapCells reorders
 * the list and SwapAnimation animates the displaced cells. setAdapter must be called before layout
 * or drawing, since layoutCells and onDraw use the adapter and the add cell.
 */
package com.privara.base.widget.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.privara.base.ViewAnimation;
import com.privara.game.state.GameRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动器视图。
 */
public class LauncherView
		extends View
		implements GestureDetector.OnGestureListener
{
	
	/**
	 * 惯性滚动执行器。
	 */
	private class FlingScroller implements Runnable
	{
		
		// 滚动器
		private final Scroller scroller = new Scroller(getContext());
		
		// 上次定位
		private int lastPosition;
		
		
		
		/**
		 * 取消已投递的滚动回调。
		 */
		private void cancelCallbacks()
		{
			removeCallbacks(this);
		}
		
		/**
		 * 销毁滚动器动画。
		 * @param flag 是否校正定位
		 */
		private void finish(boolean flag)
		{
			scroller.forceFinished(true);
			if (flag)
			{
				settleScroll();
			}
		}
		
		/**
		 * 执行惯性滚动。
		 * @param velocity 速度
		 */
		public void fling(int velocity)
		{
			if (velocity != 0)
			{
				cancelCallbacks();
				// ACTION_DOWN sets touchDown to stop a running animation, and it stays set after
				// the finger lifts. A new animation must clear it, or run would stop after one
				// frame.
				touchDown = false;
				// Only relative motion matters, because run scrolls by the change between
				// successive positions. Starting at 0 for rising positions, or at
				// Integer.MAX_VALUE for falling ones, keeps the fling inside its bounds so it is
				// never cut short.
				lastPosition = velocity >= 0 ? 0 : Integer.MAX_VALUE;
				scroller.fling(0, lastPosition, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
				post(this);
			}
		}
		
		/**
		 * 平滑滚动指定距离。
		 * @param velocity 距离
		 * @param duration 时长
		 */
		public void startScroll(int velocity, int duration)
		{
			if (velocity != 0)
			{
				cancelCallbacks();
				touchDown = false;
				lastPosition = 0;
				// Positions run from 0 down to -velocity, so run's differences add up to
				// +velocity. For example, scrollSmooth(30) raises scrollY by 30.
				scroller.startScroll(0, 0, 0, -velocity, duration);
				post(this);
			}
		}
		
		/**
		 * 弹性滚动。
		 * @param deltaY 预计滚动位移
		 */
		public void scrollSmooth(int deltaY)
		{
			startScroll(deltaY, 400);
		}
		
		/**
		 * 销毁滚动器动画。
		 * @param flag 是否校正定位
		 */
		public void stop(boolean flag)
		{
			removeCallbacks(this);
			finish(flag);
		}
		
		/**
		 * 执行一帧滚动。
		 */
		@Override
		public void run()
		{
			final Scroller scroller = this.scroller;
			boolean result = scroller.computeScrollOffset();
			final int currY = scroller.getCurrY();
			// A positive diff scrolls further down the list. A downward swipe gives a rising currY
			// and therefore negative diffs, which move back toward the top.
			int diff = lastPosition - currY;
			scrollContentBy(diff);
			// Reposts for the next frame while the scroller is running and no finger is down.
			// Otherwise it stops and, through settleScroll, springs back if the list ended past
			// either edge.
			if (result && !touchDown)
			{
				lastPosition = currY;
				post(this);
				
			}
			else
			{
				finish(true);
			}
		}
		
		public FlingScroller()
		{
			super();
		}
	}
	
	// 定义：滑动动画类
	class SwapAnimation
			extends ViewAnimation
	{
		
		// from
		int from = 0;
		
		// to
		int to = 0;
		
		/**
		 * <p>
		 * Constructor of this class.
		 * </p>
		 * 
		 * @param from 起始位号（含）
		 * @param to 结束位号（不含）
		 * @param targetView 目标视图
		 */
		public SwapAnimation(int from, int to, View targetView)
		{
			super(targetView);
			this.setDuration(400L);
			this.from = from;
			this.to = to;
		}
		
		/*
		 * (no-Javadoc)
		 * @see com.privara.base.ViewAnimation#onProgress(float)
		 */
		@Override
		public void onProgress(float progress)
		{
			// The last frame releases swapLocked, so swapCells accepts the next swap, and moves
			// each shifted cell onto its target. Earlier frames only update progress, which
			// LauncherCell.drawCell uses to place the cell between its old position and its
			// target.
			if (1.0f == progress)
			{
				swapLocked = false;
				
				for (int index = from; index < to; index++)
				{
					LauncherCell cell = cells.get(index);
					cell.finishSettle();
				}
			}
			else
			{
				for (int index = from; index < to; index++)
				{
					LauncherCell cell = cells.get(index);
					cell.setProgress(progress);
				}
			}
			
			LauncherView.this.invalidate();
		}
	}
	
	/** 最大滚动值。 */
	private int maxScroll = 0;
	
	/** 屏格宽度。 */
	private int cellWidth = 0;
	
	/** 屏格高度。 */
	private int cellHeight = 0;
	
	/** 滑动中。 */
	private boolean animating = false;
	
	/** 锁定。 */
	private boolean swapLocked = false;
	
	/** 手势探测器。 */
	private GestureDetector gestureDetector;
	
	/** 拖拽位号。 */
	private int dragIndex = -1;
	
	/** 拖拽中。 */
	private boolean dragging = false;
	
	/** 按下滚动。 */
	private boolean touchDown = false;
	
	/** 编辑模式。 */
	private boolean editMode = false;
	
	/** 按下X坐标。 */
	private int downX;
	
	/** 按下Y坐标。 */
	private int downY;
	
	/** 惯性滚动执行器。 */
	private FlingScroller scroller;
	
	/** 单元集合。 */
	private List<LauncherCell> cells;
	
	/** 添加游戏单元。 */
	private LauncherCell addCell;
	
	/** 触控单元。 */
	private LauncherCell touchedCell;
	
	/** 拖拽单元。 */
	private LauncherCell draggedCell;
	
	/** 项目点击监听。 */
	private AdapterView.OnItemClickListener itemClickListener;
	
	/** 长按监听。 */
	private View.OnLongClickListener longClickListener;
	
	/** 数据适配器。 */
	private LauncherAdapter adapter;
	
	
	
	/**
	 * 交换项目。
	 * 
	 * @param from 拖拽位号
	 * @param to 目标位号
	 */
	private void swapCells(int from, int to)
	{
		// Ignores new swaps until the running SwapAnimation reaches its last frame, so a drag
		// hovering over cells cannot start overlapping shifts.
		if (!swapLocked && from != to)
		{
			swapLocked = true;
			animating = true;
			LauncherCell fromCell = cells.get(from);
			LauncherCell toCell = cells.get(to);
			
			if (dragging)
			{
				// The dragged cell's index follows it to its new slot, so the next swap starts
				// from there.
				dragIndex = to;
			}
			
			// 需要播放安顿动画的单元区间
			int animFrom = from;
			int animTo = from + 1;
			
			// Neighbouring slots simply exchange: the target cell animates into the dragged cell's
			// old position.
			if (1 == Math.abs(from - to))
			{
				cells.set(from, toCell);
				toCell.settleTo(fromCell.x, fromCell.y);
			}
			else if (from > to)
			{
				// Moving backward, the cells at to..from-1 each shift one slot later, taking the
				// next cell's position before that cell is overwritten. For from 5 and to 2, the
				// cells at 4, 3 and 2 move to slots 5, 4 and 3, and indexes 3 to 5 animate.
				animFrom = to + 1;
				animTo = from + 1;
				
				while (from > to)
				{
					LauncherCell preCell = cells.get(from - 1);
					LauncherCell curCell = cells.get(from);
					preCell.settleTo(curCell.x, curCell.y);
					cells.set(from, preCell);
					from--;
				}
			}
			else
			{
				// Moving forward, the cells at from+1..to each shift one slot earlier into
				// from..to-1, which are the animated indexes. For from 1 and to 3, the cells at 2
				// and 3 move to slots 1 and 2.
				animTo = to;
				
				while (from < to)
				{
					LauncherCell nextCell = cells.get(from + 1);
					LauncherCell curCell = cells.get(from);
					nextCell.settleTo(curCell.x, curCell.y);
					cells.set(from, nextCell);
					from++;
				}
			}
			
			cells.set(to, fromCell);
			// The dragged cell takes the target slot's position at once, read from toCell, whose
			// own x and y settleTo leaves unchanged. The dragged cell stays drawn at the finger
			// until the drag ends.
			fromCell.x = toCell.x;
			fromCell.y = toCell.y;
			startAnimation(new SwapAnimation(animFrom, animTo, this));
		}
	}
	
	/**
	 * 触发项目点击。
	 * 
	 * @param ev 触点事件
	 */
	private void handleTap(MotionEvent ev)
	{
		// Taps are mapped in content coordinates, by adding the scroll offset to y.
		int y = (int)ev.getY() + getScrollY();
		int row = (int)ev.getX();
		int slot = cellIndexAt(row, y);
		
		if (editMode)
		{
			LauncherCell cell = cellAt(slot);
			
			if (cell != null)
			{
				if (cell.isSelected())
				{
					cell.setSelected(false);
				}
				else
				{
					cell.setSelected(true);
				}
			}
		}
		
		// The listener receives the raw slot even when no cell lies there, including -1 for the
		// add cell in edit mode, with a null parent and id 0.
		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(null, this, slot, 0);
		}
	}
	
	/**
	 * 用于处理拖拽信息：落在目标单元可放置区域时交换，靠近上下边缘时滚动。
	 * 
	 * @param cell 拖拽单元
	 */
	private void handleDrag(LauncherCell cell)
	{
		// Uses the centre of the dragged cell as drawn, from its drag point, grab offset and half
		// its size, rather than the finger position itself.
		int row = cell.getCenterX(), slot = cell.getCenterY();
		int index = cellIndexAt(row, slot);
		
		if (!isValidIndex(index) && !isValidIndex(dragIndex))
		{
			return;
		}
		
		LauncherCell targetCell = cellAt(index);
		
		if (targetCell == null)
		{
			return;
		}
		
		// A swap happens only when that centre falls in the middle half of the target cell, so
		// passing near a cell's edge does not reorder.
		if (targetCell.containsDropPoint(row, slot))
		{
			swapCells(dragIndex, index);
		}
		else
		{
			int viewY = slot - getScrollY();
			
			// Within 35 px of the view's top or 65 px of its bottom, the list scrolls one row
			// toward that edge over 400 ms.
			if (viewY < 35)
			{
				scroller.startScroll(-cellHeight, 400);
			}
			else if (viewY > (getHeight() - 65))
			{
				scroller.startScroll(cellHeight, 400);
			}
		}
	}
	
	/**
	 * 点击容差。
	 * 
	 * @param x1 当前X
	 * @param y1 当前Y
	 * @param x2 按下X
	 * @param y2 按下Y
	 * @return 可以点击
	 */
	private boolean isWithinTapSlop(int x1, int y1, int x2, int y2)
	{
		int deltaX = x1 - x2, deltaY = y1 - y2;
		// Compares the squared distance with 160, roughly 12.6 px. Moving 8 and 8 gives 128 and
		// counts as a tap; moving 9 and 9 gives 162 and does not.
		return Math.abs((deltaX * deltaX) + (deltaY * deltaY)) < 160;
	}
	
	/**
	 * 滚动内容，越界时加阻尼。
	 */
	private int scrollContentBy(int deltaY)
	{
		int scrollY = getScrollY();
		int overFlingDistance = 50;
		
		// Pulling further past the top is damped by the room left in the 50 px overscroll band. At
		// scrollY -20, a step of -10 becomes -10 * 30 / 50 = -6, and at 50 px over every step
		// becomes 0.
		if ((scrollY < 0) && (deltaY < 0))
		{
			int over = -scrollY;
			
			if (over > 50)
			{
				over = overFlingDistance;
			}
			
			deltaY = deltaY * (overFlingDistance - over) / 50;
		}
		else if ((scrollY > maxScroll) && (maxScroll >= 0) && (deltaY > 0))
		{
			// Applies the same damping past the bottom, measured from maxScroll.
			int over = scrollY - maxScroll;
			
			if (over > 50)
			{
				over = overFlingDistance;
			}
			
			deltaY = deltaY * (overFlingDistance - over) / 50;
		}
		else
		{
			// Within range, the step is clamped so the result stays inside -50 to maxScroll + 50.
			// At scrollY 0, a step of -80 becomes -50.
			int delta = scrollY + deltaY;
			
			if (delta < -50)
			{
				deltaY = -overFlingDistance - scrollY;
			}
			else if (delta > (maxScroll + 50))
			{
				deltaY = (maxScroll) + overFlingDistance - scrollY;
			}
		}
		
		scrollBy(0, deltaY);
		return deltaY;
	}
	
	/**
	 * 项目位号。
	 * 
	 * @param x 点击
	 * @param y 点击
	 * @return cellIndex
	 */
	private int cellIndexAt(int x, int y)
	{
		int slot = -1;
		
		// Before the first layout the cell size is zero, so every point maps to -1.
		if ((cellWidth != 0) && (cellHeight != 0))
		{
			int row = x / cellWidth;
			int column = y / cellHeight;
			
			if (editMode)
			{
				// Subtracts one because the add cell occupies the first grid slot, which therefore
				// maps to -1. With cellWidth 270 and cellHeight 337, point (300, 400) is grid slot
				// 5, or cell 4 in edit mode.
				slot = row + column * 4 - 1;
			}
			else
			{
				slot = row + column * 4;
			}
		}
		
		return slot;
	}
	
	/**
	 * 项目。
	 * 
	 * @param slot 位号
	 * @return LauncherCell
	 */
	private LauncherCell cellAt(int slot)
	{
		LauncherCell c = null;
		
		if (slot >= 0 && slot <= (cells.size() - 1))
		{
			c = cells.get(slot);
		}
		
		return c;
	}
	
	/**
	 * 是否有效。
	 * 
	 * @param slot 槽位号
	 * @return boolean
	 */
	private boolean isValidIndex(int slot)
	{
		return ((slot >= 0) && (slot < cells.size()));
	}
	
	/**
	 * 初始化。
	 */
	private void init()
	{
		// 初始化
		cells = new ArrayList<LauncherCell>();
		
		// 手势
		gestureDetector = new GestureDetector(this);
		
		// 滚动器
		scroller = new FlingScroller();
	}
	
	/**
	 * 布局。
	 */
	private void layoutCells()
	{
		// 单元宽度
		cellWidth = getWidth() / 4;
		
		// 单元高度
		cellHeight = (cellWidth * 5) / 4;
		
		// 添加游戏单元布局
		if (addCell != null)
		{
			// The add cell is always placed at the top-left corner.
			addCell.setLayout(cellWidth, cellHeight, 0, 0);
		}
		
		// 集合
		if ((cells != null) && (cells.size() > 0) && (getWidth() > 0))
		{
			// build the layout
			int slotCount = editMode ? adapter.getCount() + 1 : adapter.getCount();
			// slotCount includes the add cell in edit mode, and the row count rounds up. For
			// example, 9 games in edit mode give 10 slots and 3 rows.
			int rowNumber = slotCount / 4;
			
			if (slotCount % 4 != 0)
			{
				rowNumber++;
			}
			
			// 屏幕高度
			int screenHeight = getHeight();
			
			// 滚动
			maxScroll = (rowNumber * cellHeight) - screenHeight;
			
			// Content shorter than the view cannot scroll, so maxScroll is floored at 0.
			if (maxScroll < 0)
			{
				maxScroll = 0;
			}
			
			for (int index = 0; index < cells.size(); index++)
			{
				LauncherCell cell = cells.get(index);
				int x = 0, y = 0;
				
				if (editMode)
				{
					// x receives the row's vertical offset and y the column's horizontal offset,
					// and setLayout gets them as (y, x). In edit mode, index 3 lands in slot 4, at
					// horizontal 0 and vertical cellHeight.
					x = ((index + 1) / 4) * cellHeight;
					y = ((index + 1) % 4) * cellWidth;
				}
				else
				{
					x = (index / 4) * cellHeight;
					y = (index % 4) * cellWidth;
				}
				
				// Every cell is laid out again, which in GameCell rebuilds its icon view and
				// restarts its image load.
				cell.setLayout(cellWidth, cellHeight, y, x);
			}
		}
	}
	
	/**
	 * 越界时回弹。
	 */
	private void settleScroll()
	{
		int offset = getScrollY();
		
		if (offset < 0)
		{
			// Springs back over 400 ms by the distance past the edge. At scrollY -30, the content
			// scrolls by +30 back to 0.
			scroller.scrollSmooth(-offset);
		}
		else if ((offset > maxScroll) && (maxScroll >= 0))
		{
			scroller.scrollSmooth(maxScroll - offset);
		}
	}
	
	/**
	 * 构造器。
	 * 
	 * @param context 生境
	 */
	public LauncherView(Context context)
	{
		super(context);
		init();
	}
	
	/**
	 * 构造器。
	 * 
	 * @param context 生境
	 * @param attrs 属性集合
	 */
	public LauncherView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * 构造器。
	 * 
	 * @param context 生境
	 * @param attrs 属性集合
	 * @param defStyle 默认样式
	 */
	public LauncherView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 获取项目。
	 * 
	 * @param index 位号
	 * @return GameRecord
	 */
	public GameRecord getGameAt(int index)
	{
		GameRecord game = null;
		
		if (index >= 0 && index <= (cells.size() - 1))
		{
			LauncherCell cell = cells.get(index);
			
			if (cell instanceof GameCell)
			{
				game = ((GameCell)cell).game;
			}
		}
		
		return game;
	}
	
	/**
	 * 按适配器数据重建单元。
	 */
	public void reloadCells()
	{
		// 滚至开端
		scrollTo(0, 0);
		
		// 清空单元
		cells.clear();
		
		// 创建单元
		for (int index = 0; index < adapter.getCount(); index++)
		{
			LauncherCell cell = adapter.createGameCell(index);
			cells.add(cell);
		}
		
		// 布局
		layoutCells();
		
		// Before the view has a width the cells cannot be placed, so a layout is requested and
		// onLayout places them.
		if (getWidth() > 0)
		{
			invalidate();
		}
		else
		{
			requestLayout();
		}
	}
	
	/**
	 * 是否动画中。
	 * 
	 * @return boolean
	 */
	public boolean isAnimating()
	{
		return animating;
	}
	
	/**
	 * 取消选中项目。
	 */
	public void clearSelection()
	{
		if ((cells != null) && (cells.size() > 0))
		{
			for (int index = 0; index < cells.size(); index++)
			{
				LauncherCell cell = cells.get(index);
				cell.setSelected(false);
			}
			
			invalidate();
		}
	}
	
	/**
	 * 返回是否拖拽中。
	 * @return boolean
	 */
	public boolean isDragging(){
		return  this.dragging;
	}
	
	public boolean isEditMode(){
		return  this.editMode;
	}
	
	/**
	 * 选中项目数。
	 * 
	 * @return int
	 */
	public int getSelectCount()
	{
		int count = 0;
		
		for (int index = 0; index < cells.size(); index++)
		{
			if (cells.get(index).isSelected())
			{
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * 选中的游戏。
	 * 
	 * @return 游戏集合
	 */
	public List<GameRecord> getSelectedGames()
	{
		List<GameRecord> list = new ArrayList<>();
		
		for (int index = 0; index < cells.size(); index++)
		{
			if (cells.get(index).isSelected())
			{
				list.add(getGameAt(index));
			}
		}
		
		return list;
	}
	
	/**
	 * 按当前排列顺序返回游戏，并写入排序值。
	 * 
	 * @return 游戏集合
	 */
	public List<GameRecord> getSortedGames()
	{
		List<GameRecord> list = new ArrayList<>();
		int size = cells.size();
		
		for (int index = 0; index < size; index++)
		{
			GameRecord game = ((GameCell)cells.get(index)).game;
			// Writes descending sort values so the first cell gets the largest; three cells get 3,
			// 2 and 1. The cast holds because reloadCells fills cells only with game cells.
			game.getState().setSortOrder(size - index);
			list.add(game);
		}
		
		return list;
	}
	
	/**
	 * 未选中的游戏。
	 * 
	 * @return 游戏集合
	 */
	public List<GameRecord> getUnSelectedGames()
	{
		List<GameRecord> list = new ArrayList<>();
		
		for (int index = 0; index < cells.size(); index++)
		{
			if (!cells.get(index).isSelected())
			{
				list.add(getGameAt(index));
			}
		}
		
		return list;
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (cellHeight > 0)
		{
			if(this.editMode){
				addCell.drawFrame(canvas);
			}
			
			// The first cell drawn is the first of the top visible row, minus one in edit mode
			// because of the shifted slots. For example, scrollY 700 with cellHeight 337 starts at
			// row 2, which is cell 8, or 7 in edit mode.
			int cell = getScrollY() / cellHeight * 4;
			
			if (editMode)
			{
				cell--;
			}
			
			// Covers the rows that fit in the view plus three more, enough for partly visible
			// rows, and is then capped at the list size.
			int paintScreenCount = getHeight() / cellHeight + 3;
			int lastCell = cell + paintScreenCount * 4;
			
			if (lastCell > cells.size())
			{
				lastCell = cells.size();
			}
			
			if (cell < 0)
			{
				cell = 0;
			}
			
			for (int index = cell; index < lastCell; index++)
			{
				LauncherCell curCell = cells.get(index);
				curCell.drawFrame(canvas);
			}
			
			// The dragged cell is drawn again after the loop so it appears above its neighbours.
			// The pressed cell is drawn last of all, with its highlight overlay.
			if (dragging && (draggedCell != null))
			{
				draggedCell.drawFrame(canvas);
			}
			
			if (touchedCell != null)
			{
				touchedCell.drawCell(canvas, true);
			}
		}
		
		super.onDraw(canvas);
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent,
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (!dragging)
		{
			// Halves the fling speed. The sign follows the finger, so a downward swipe scrolls
			// back toward the top.
			scroller.fling((int)velocityY / 2);
		}
		
		touchedCell = null;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		layoutCells();
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e)
	{
		if (editMode)
		{
			int row = (int)e.getX();
			int y = (int)e.getY() + getScrollY();
			int slot = cellIndexAt(row, y);
			
			if (isValidIndex(slot))
			{
				touchedCell = null;
				draggedCell = cellAt(slot);
				
				if (draggedCell != null)
				{
					dragging = true;
					dragIndex = slot;
					// startDrag receives content coordinates because LauncherCell derives the grab
					// offset as the coordinate modulo the cell size, which matches the
					// grid-aligned cell positions.
					draggedCell.startDrag(row, y);
					if (longClickListener != null)
					{
						longClickListener.onLongClick(this);
					}
				}
				else
				{
					dragging = false;
					dragIndex = -1;
				}
			}
		}
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent,
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// While dragging, finger motion moves the cell instead of the list.
		if (!dragging)
		{
			scrollContentBy((int)distanceY);
		}
		
		touchedCell = null;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (t != oldt)
		{
			invalidate();
		}
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event first, so its scroll, fling and long-press callbacks run
		// before the action switch below.
		gestureDetector.onTouchEvent(event);
		
		switch (event.getAction())
		{
			case 0: // MotionEvent.ACTION_DOWN:
				// 记录点击坐标
				downX = (int)event.getX();
				downY = (int)event.getY();
				
				// 定位
				int y = downY + getScrollY();
				int slot = cellIndexAt(downX, y);
				
				// In edit mode a negative slot means the top-left grid slot, so the add cell
				// becomes the pressed cell.
				if ((editMode) && slot < 0)
				{
					// 添加游戏单元
					touchedCell = addCell;
				}
				else
				{
					touchedCell = cellAt(slot);
				}
				
				// 按下
				touchDown = true;
				// touchDown, set just above, halts any running FlingScroller on its next frame,
				// and the redraw shows the press highlight.
				invalidate();
				break;
			
			case 1: // MotionEvent.ACTION_UP:
			case 3: // MotionEvent.CANCEL:
				
				// These locals shadow the fields, so the tap test compares the release point with
				// the last stored point: the press point, or the latest move point during a drag.
				int downY = (int)event.getY();
				int downX = (int)event.getX();
				
				if ((event.getAction() == MotionEvent.ACTION_UP) && isWithinTapSlop(downX, downY, this.downX, this.downY))
				{
					handleTap(event);
				}
				
				// Every release or cancel springs the list back inside its range and ends any
				// drag.
				settleScroll();
				dragIndex = -1;
				dragging = false;
				
				// Returning the dragged cell to the normal state makes it draw at its own x and y,
				// which swapCells has already moved to its final slot.
				if (draggedCell != null)
				{
					// 拖拽取消
					draggedCell.setState(LauncherCell.STATE_NORMAL);
					draggedCell = null;
					invalidate();
				}
				else if (touchedCell != null)
				{
					// 触点取消
					touchedCell = null;
					invalidate();
				}
				
				break;
			
			case 2: // MotionEvent.ACTION_MOVE:
				
				if (dragging)
				{
					downX = (int)event.getX();
					downY = (int)event.getY();
					// Stores the drag position in content coordinates, then handleDrag decides
					// between swapping and edge scrolling.
					draggedCell.dragTo(downX, downY + getScrollY());
					handleDrag(draggedCell);
				}
				
				break;
		}
		
		return true;
	}
	
	/**
	 * 绑定视图数据。
	 * 
	 * @param adapter 适配器
	 */
	public void setAdapter(LauncherAdapter adapter)
	{
		this.adapter = adapter;
		// attach runs first, so the adapter knows this view and has decoded the check bitmaps
		// before any cell is created.
		adapter.attach(this);
		
		// 添加游戏单元
		this.addCell = adapter.createAddCell();
		reloadCells();
	}
	
	/**
	 * 编辑模式。
	 * 
	 * @param mode 是否编辑
	 */
	public void setEditMode(boolean mode)
	{
		if (this.editMode != mode)
		{
			this.editMode = mode;
			
			if ((cells != null) && (cells.size() > 0))
			{
				for (LauncherCell cell : cells)
				{
					cell.setEditable(mode);
				}
			}
			
			// Edit mode shifts every cell by one slot and changes the row count, so the grid is
			// laid out again.
			layoutCells();
			invalidate();
		}
	}
	
	/**
	 * 注册项目点击监听。
	 * 
	 * @param listener OnItemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
	/*
	 * (no-Javadoc)
	 * @see android.view.View#setOnLongClickListener(View.OnLongClickListener)
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l)
	{
		this.longClickListener = l;
	}
}
