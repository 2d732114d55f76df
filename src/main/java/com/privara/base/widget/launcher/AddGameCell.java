/*
 * Draws the add-game tile that LauncherView paints at the grid's top-left slot in edit mode: an
 * image, a centred caption below it, and a translucent square highlight while it is pressed. bind
 * must run before setLayout, because setLayout starts the image load through the stored loader.
 * setLayout builds every paint, rectangle and the icon view, and drawContent and drawOverlay only
 * read them, so neither may run before the first setLayout.
 */
package com.privara.base.widget.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 添加游戏。
 */
public class AddGameCell
		extends LauncherCell
{
	
	// 内视图
	private AddGameIconView iconView;
	
	// 名称
	private String label;
	
	// 名称文本画笔
	private TextPaint textPaint;
	
	// 名称X
	private int textX;
	
	// 名称Y
	private int textY;
	
	// 背景区域
	private RectF bgRect;
	
	// 勾选标记区域
	private Rect checkRect;
	
	// 背景画笔
	private Paint bgPaint;
	
	// 转角半径
	private int cornerRadius;
	
	// 加载器
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	// 配置
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	
	/**
	 * Holds the loaded image without being attached to a window, so its redraw requests are
	 * forwarded to the host view, which repaints the cell when the loader sets the image.
	 */
	class AddGameIconView
			extends ImageView
	{
		
		/**
		 * <p>
		 * Constructor of this class.
		 * </p>
		 * 
		 * @param context 生境
		 */
		public AddGameIconView(Context context)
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
	
	
	
	/**
	 * 绑定加载器；配置使用默认配置，传入的配置不使用。
	 * 
	 * @param displayOptions 配置
	 * @param imageLoader 加载器
	 */
	public void bind(com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions, com.nostra13.universalimageloader.core.ImageLoader imageLoader)
	{
		// 加载器
		this.imageLoader = imageLoader;
		
		// 配置
		this.displayOptions = ImageLoaderHelper.defaultOptions();
	}
	
	/**
	 * 绘制内容。
	 */
	@Override
	public void drawContent(Canvas canvas)
	{
		
		canvas.save();
		// The icon's position is carried in its scroll offset. Translating by it draws the image
		// iconX pixels in from the cell's top-left corner, matching bgRect.
		canvas.translate(iconView.getScrollX(), iconView.getScrollY());
		iconView.draw(canvas);
		canvas.restore();
		
		canvas.drawText(label, 0, label.length(), textX, textY, textPaint);
	}
	
	@Override
	public void drawOverlay(Canvas canvas)
	{
		// Runs only when LauncherView paints the pressed cell with decoration. The 0x88 alpha in
		// bgPaint lets the icon show through, and a corner radius of 0 keeps the highlight square.
		canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);
	}
	
	@Override
	public void setLayout(int width, int height, int x, int y)
	{
		super.setLayout(width, height, x, y);
		
		// 计算测量文本长度
		Rect theRect = new Rect();
		
		label = "添加游戏";
		
		// 背景画笔
		bgPaint = new Paint();
		bgPaint.setColor(0x88222222);
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		
		// 转角半径
		cornerRadius = 0;
		
		// 名称画笔
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF555555);
		textPaint.setTextSize(ViewUtils.sp2px(14.0F));
		textPaint.getTextBounds(label, 0, label.length(), theRect);
		
		// 名称X
		textX = (width - theRect.width()) / 2;
		// Worked numbers for width 240: iconWidth is 160 and iconX is 40, giving equal 40 px
		// margins. textY is 252, below the icon's bottom edge at 200 and inside the 300 px tall
		// cell LauncherView lays out.
		int iconWidth = width * 2 / 3;
		int iconX = width / 6;
		
		// 名称Y
		textY = width + width / 20;
		
		// 内视图
		iconView = new AddGameIconView(hostView.getContext());
		// A new icon view is created and laid out on every setLayout call, so each relayout also
		// starts a fresh image load below.
		iconView.measure(iconWidth, iconWidth);
		iconView.layout(iconX, iconX, iconX + iconWidth, iconX + iconWidth);
		iconView.scrollTo(iconX, iconX);
		
		// 勾选标记区域
		checkRect = new Rect(width * 13 / 18, width / 18, width * 17 / 18, width * 5 / 18);
		
		// 背景区域
		bgRect = new RectF(iconX, iconX, iconX + iconWidth, iconX + iconWidth);
		// Loads the image named by this drawable URI into the icon view, using the options chosen
		// in bind.
		imageLoader.displayImage("drawable://2131165341", iconView, displayOptions);
			
	}
	
	/**
	 * <p>
	 * Constructor of this class.
	 * </p>
	 * 
	 * @param hostView 宿主视图
	 */
	public AddGameCell(View hostView)
	{
		super(hostView);
	}
}
