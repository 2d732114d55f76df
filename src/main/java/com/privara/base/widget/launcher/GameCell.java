/*
 * Draws one game tile in the launcher grid: the game's icon loaded from its URL, a centred name
 * shortened to fit, a check or uncheck bitmap in the top-right corner while editable, and a
 * translucent rounded highlight while pressed. LauncherAdapter calls bind with the record, loader
 * and check bitmaps. LauncherView later calls setLayout, which reads the record and starts the
 * icon load, so bind must come first. drawContent and drawOverlay only use what setLayout built,
 * and LauncherView reads the game field directly to map cells back to records.
 */
package com.privara.base.widget.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.privara.game.state.GameRecord;
import com.privara.libs.utils.ViewUtils;

/**
 * 游戏。
 */
public class GameCell
		extends LauncherCell
{
	
	// 内视图
	private GameIconView iconView;
	
	// 名称
	private String name;
	
	// 缩写名称
	private String shortName = null;
	
	// 名称文本画笔
	private TextPaint textPaint;
	
	// 名称X
	private int textX;
	
	// 名称Y
	private int textY;
	
	// 背景区域
	private RectF bgRect;
	
	// 背景画笔
	private Paint bgPaint;
	
	// 转角半径
	private int cornerRadius;
	
	// 关联游戏
	GameRecord game;
	
	// 加载器
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	// 配置
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	
	// 打对钩
	private Bitmap checkedIcon;
	
	// 不打对勾
	private Bitmap uncheckedIcon;
	
	// 显示
	private Rect checkRect;
	
	/**
	 * 布局单元，名称超过 6 个字符时缩写。
	 * 
	 * @see com.privara.base.widget.launcher.LauncherCell#setLayout(int, int, int, int)
	 */
	@Override
	public void setLayout(int width, int height, int x, int y)
	{
		super.setLayout(width, height, x, y);
		Rect theRect = new Rect();
		name = game.getGameInfo().getName();
		// A name longer than 6 characters keeps its first 5 and gains two dots, so "ABCDEFGH"
		// becomes "ABCDE..". A name of exactly 6 characters is shown whole.
		if (name.length() > 6)
		{
			shortName = name.substring(0, 5) + "..";
		}
		else
		{
			shortName = name;
		}
		
		bgPaint = new Paint();
		bgPaint.setColor(0x88222222);
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		// Rounds the highlight corners by 10 dp, unlike the square highlight of the add cell.
		cornerRadius = ViewUtils.dp2px(10.0F);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF555555);
		textPaint.setTextSize(ViewUtils.sp2px(14.0F));
		textPaint.getTextBounds(shortName, 0, shortName.length(), theRect);
		
		// For width 240, textX centres the measured caption, iconWidth 160 and iconX 40 centre the
		// icon with 40 px margins, and textY 252 puts the caption baseline below the icon's bottom
		// edge at 200.
		textX = (width - theRect.width()) / 2;
		int iconWidth = width * 2 / 3;
		int iconX = width / 6;
		
		textY = width + width / 20;
		
		// A new icon view is created on every layout. Its scroll offset stores the icon position,
		// which drawContent translates by before drawing the detached view.
		iconView = new GameIconView(hostView.getContext());
		iconView.measure(iconWidth, iconWidth);
		iconView.layout(iconX, iconX, iconX + iconWidth, iconX + iconWidth);
		iconView.setScrollX(iconX);
		iconView.setScrollY(iconX);
		// The check square spans 13/18 to 17/18 of the width across and 1/18 to 5/18 down, for
		// example (173, 13, 226, 66) for width 240, overlapping the icon's top-right corner.
		checkRect = new Rect(width * 13 / 18, width / 18, width * 17 / 18, width * 5 / 18);
		bgRect = new RectF(iconX, iconX, iconX + iconWidth, iconX + iconWidth);
		// Each setLayout call starts a new load from the game's icon URL into the freshly created
		// icon view.
		imageLoader.displayImage(game.getGameInfo().getIconUrl(), iconView, displayOptions);
	}
	
	/**
	 * 绘制图标、名称，编辑状态下绘制选中标记。
	 * 
	 * @see com.privara.base.widget.launcher.LauncherCell#drawContent(android.graphics.Canvas)
	 */
	@Override
	public void drawContent(Canvas canvas)
	{
		if (game != null)
		{
			canvas.save();
			canvas.translate(iconView.getScrollX(), iconView.getScrollY());
			iconView.draw(canvas);
			canvas.restore();
			if (shortName != null)
			{
				canvas.drawText(shortName, 0, shortName.length(), textX, textY, textPaint);
			}
			else
			{
				canvas.drawText(name, 0, name.length(), textX, textY, textPaint);
			}
			
			// LauncherView.setEditMode sets editable, and taps in edit mode toggle selected. A
			// null source rectangle stretches the whole bitmap into checkRect.
			if (isEditable())
			{
				if (isSelected())
				{
					
					canvas.drawBitmap(checkedIcon, null, checkRect, textPaint);
				}
				else
				{
					canvas.drawBitmap(uncheckedIcon, null, checkRect, textPaint);
				}
			}
		}
	}
	
	/**
	 * 绑定游戏信息。
	 * 
	 * @param game 游戏信息
	 * @param displayOptions 配置
	 * @param imageLoader 加载器
	 * @param checkedIcon 打对钩
	 * @param uncheckedIcon 不打对勾
	 */
	public void bind(
			GameRecord game,
			com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions,
			com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			Bitmap checkedIcon,
			Bitmap uncheckedIcon)
	{
		// 游戏
		this.game = game;
		
		// 加载器
		this.imageLoader = imageLoader;
		
		// 配置
		this.displayOptions = displayOptions;
		
		// 打对钩
		this.checkedIcon = checkedIcon;
		
		// 不打对勾
		this.uncheckedIcon = uncheckedIcon;
		
	}
	
	@Override
	public void drawOverlay(Canvas canvas)
	{
		// LauncherView calls this only for the pressed cell. The translucent fill covers just the
		// icon area, with 10 dp rounded corners.
		canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);
	}
	
	/**
	 * 构造器。
	 * 
	 * @param treeView 容器
	 */
	public GameCell(View treeView)
	{
		super(treeView);
	}
	
	/**
	 * Holds the loaded icon without being attached to a window, so its redraw requests go to the
	 * host view, which repaints the grid once the loader sets the image.
	 */
	class GameIconView
			extends ImageView
	{
		
		/**
		 * <p>
		 * Constructor of this class.
		 * </p>
		 * 
		 * @param context 生境
		 */
		public GameIconView(Context context)
		{
			super(context);
		}
		
		/*
		 * (no-Javadoc)
		 * @see android.view.View#invalidate()
		 */
		@Override
		public void invalidate()
		{
			hostView.invalidate();
		}
		
	}
	
}
