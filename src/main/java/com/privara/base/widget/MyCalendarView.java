/*
 * Draws a month calendar: a weekday header row above six rows of seven day cells, with marks for
 * today and for "signed" days. setDate fills the 42 cells with the end of the previous month, the
 * shown month and the start of the next. onMeasure fixes the height to two-thirds of the width,
 * onLayout sizes the cells and builds the paints, and onDraw paints the background, grid, week
 * names and days in that order. previousMonth and nextMonth move the display and return a
 * year-month string. setSignedDate marks cells of the shown month by day number.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privara.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCalendarView extends View {
	/**
	 * Today's day, month and year are captured once in initialize and are not refreshed later.
	 */
	private int todayYear = 0;
	private int todayMonth;
	private int todayDay;
	private int displayYear; // 当前正在显示的日历的年份
	private int displayMonth; // 当前正在显示的日历的月份
	/**
	 * Any instant inside the shown month; previousMonth and nextMonth move it to the first of the
	 * month.
	 */
	private long dateMillis; // 当前正在显示日历的时间的毫秒数
	private CalendarStyle style; // 存储日历的样式
	/**
	 * Scratch instance shared by every method, so each one sets its time before reading from it.
	 */
	private Calendar calendar;
	/**
	 * Weekday of the first day with Sunday as 0; a month that starts on a Wednesday gives
	 * DAY_OF_WEEK 4, so the offset is 3.
	 */
	private int firstDayOffset = 0; // 显示日历中，与第一个月第一天以前的空格数
	private final CalendarDay[] cells = new CalendarDay[6 * 7]; // 保存日历上每个格子代表的天数信息
	private Drawable todayDrawable = null; // 今天的背景图片
	private Drawable signedDrawable = null;// 标记签到背景图片

	public MyCalendarView(Context context) {
		super(context);
		initialize(context);
	}

	public MyCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private static Date toDate(long dateMillisecond) {
		return new Date(dateMillisecond);
	}

	/**
	 * initialize the custom calendar view.
	 */
	private void initialize(Context context) {
		this.calendar = Calendar.getInstance();
		this.todayDrawable = context.getResources().getDrawable(R.drawable.ic_calender_today);
		this.signedDrawable = context.getResources().getDrawable(R.drawable.tg_calender_signed);
		this.style = new CalendarStyle();
		this.style.density = getResources().getDisplayMetrics().density;

		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		this.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		this.todayMonth = calendar.get(Calendar.MONTH);
		this.todayYear = calendar.get(Calendar.YEAR);

		// The cells must exist before setDate writes into them.
		for (int i = 0; i < 42; i++) {
			cells[i] = new CalendarDay();
		}
		setDate(now);
	}

	// 画格子
	private void drawGrid(Canvas canvas) {
		// Horizontal lines fall at 1 to 6 cell heights. Vertical lines fall at 1 to 6 cell widths
		// and run from below the header to the bottom, whose edge is drawn by the divider in
		// drawBackground.
		for (int i = 0; i < 6; i++) {
			// 绘制横向格子线
			canvas.drawLine(0, (i + 1) * style.cellHeight, style.width, (i + 1) * style.cellHeight, style.gridPaint);
			// 绘制纵向格子线
			canvas.drawLine((i + 1) * style.cellWidth, style.cellHeight, (i + 1) * style.cellWidth, style.height, style.gridPaint);
		}
	}

	// 画背景
	private void drawBackground(Canvas canvas) {
		// The fill starts below the header row, and the divider sits at the bottom edge.
		canvas.drawRect(0, style.cellHeight, style.width, style.height, style.backgroundPaint);
		// draw divide line
		canvas.drawLine(0, style.height, style.width, style.height, style.dividerPaint);
	}

	// 画星期
	private void drawWeekNames(Canvas canvas) {
		// The baseline sits at three-quarters of the header height, and each name is centred by
		// its measured width.
		float yPosition = style.headerHeight * 3f / 4;
		for (int i = 0; i < 7; i++) {
			float xPosition = i * style.cellWidth + (style.cellWidth - style.weekPaint.measureText(style.weekNames[i])) / 2;
			canvas.drawText(style.weekNames[i], xPosition, yPosition, style.weekPaint);
		}
	}

	// 画日期
	private void drawDays(Canvas canvas) {
		for (int i = 0; i < 42; i++) {
			boolean isCurrentDate = false; // 判断是否是当前日期
			CalendarDay vh = cells[i];
			int color;
			// Cells from other months get the light colour. The one signed drawable is shared, so
			// its alpha is set again for each cell before that cell draws.
			if (vh.month < displayMonth || vh.month > displayMonth) { // 颜色变淡
				color = style.lightColor;
				signedDrawable.setAlpha(55);
			} else {

				// The today mark needs the shown month and year to match today as well as the day
				// number.
				if (vh.dayNumber == todayDay && displayMonth == todayMonth && displayYear == todayYear) {
					isCurrentDate = true;
					color = style.selectedColor;
					signedDrawable.setAlpha(255);
				} else { // 有效的天数，高亮显示
					color = style.mainColor;
					signedDrawable.setAlpha(230);
				}
			}

			style.dayPaint.setColor(color);
			vh.draw(canvas, isCurrentDate);
		}
	}

	// 保存当前页面日期信息
	private void setDate(long date) {
		this.dateMillis = date;
		calendar.setTimeInMillis(this.dateMillis);
		displayMonth = calendar.get(Calendar.MONTH);
		displayYear = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (firstDayOffset > 0) {
			// Day 0 rolls back to the last day of the previous month. With an offset of 3 and a
			// 30-day previous month, cells 2, 1 and 0 get 30, 29 and 28, and cell 3 gets a 31 that
			// the next loop overwrites.
			calendar.set(Calendar.DAY_OF_MONTH, 1 - 1);// day 0 is the last day of the previous month
			int dayInLastMonth = calendar.get(Calendar.DAY_OF_MONTH) + 1;
			for (int i = this.firstDayOffset; i >= 0; i--) {
				cells[i].dayNumber = dayInLastMonth--;
				// In January this is -1 and in December the next month is 12. drawDays only
				// compares months for equality, so these cells are still drawn light.
				cells[i].month = displayMonth - 1;
				cells[i].column = i % 7;
				cells[i].row = i / 7;
			}
		}
		// days in this month
		calendar.setTimeInMillis(this.dateMillis);
		calendar.add(Calendar.MONTH, 1);
		// One month ahead and then day 0 gives the last day of the shown month, which is its day
		// count.
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int dayInThisMonth = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayInThisMonth; i++) {
			cells[i + this.firstDayOffset].dayNumber = i + 1;
			cells[i + this.firstDayOffset].month = displayMonth;
			cells[i + this.firstDayOffset].column = (i + this.firstDayOffset) % 7;
			cells[i + this.firstDayOffset].row = (i + this.firstDayOffset) / 7;
		}

		// days in next month
		int temp = 1;
		// The rest is filled with the next month; an offset of 3 plus 30 days leaves cells 33 to
		// 41 holding 1 to 9.
		for (int i = this.firstDayOffset + dayInThisMonth; i < 42; i++) {
			cells[i].dayNumber = temp++;
			cells[i].month = displayMonth + 1;
			cells[i].column = i % 7;
			cells[i].row = i / 7;
		}

		invalidate();
	}

	/**
	 * No invalidate call is made, so the cleared marks appear only at the next redraw.
	 */
	public void clearSigned() {
		for (int i = 0; i < 42; i++) {
			cells[i].signed = false;
		}
	}

	// 获取前一个月的数据 并返回年和月字符串
	public String previousMonth() {
		Date date = toDate(dateMillis);
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -1);
		// Day 1 is set after the month step, so the stored instant is always the first of the
		// shown month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		date = calendar.getTime();
		setDate(date.getTime());
		return getYearAndmonth();
	}

	// 获取后一个月的数据 并返回年和月字符串
	public String nextMonth() {
		Date date = toDate(dateMillis);
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		date = calendar.getTime();
		setDate(date.getTime());
		return getYearAndmonth();
	}

	// 获取当前日历对应的年和月 格式为 yyyy-M
	public String getYearAndmonth() {
		Date date = toDate(dateMillis);
		calendar.setTime(date);
		// MONTH is zero-based, hence the + 1; there is no zero padding, so the third month appears
		// as 3.
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawGrid(canvas);
		drawWeekNames(canvas);
		drawDays(canvas);
		super.onDraw(canvas);
	}

	// 自适应
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Cell sizes and paints are rebuilt only when the layout changes, using the size that
			// onMeasure stored.
			this.style.initPaints();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	// 自适应
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			// Any width mode but EXACTLY throws, wrap_content included.
			throw new IllegalArgumentException("can't use wrapcontent layout mode!");
		}

		this.style.width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 700 gives a height of 466, which makes each cell 100 wide and about 66.6
		// tall.
		this.style.height = this.style.width * 2 / 3;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.style.width, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.style.height, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * set the signed date, which will be labeled
	 * 
	 * @param signedDate
	 *            the signed dates, which are 'yyyy-MM-dd' format
	 */
	public void setSignedDate(List<String> signedDate) {
		// An empty list leaves the existing marks alone and does not redraw.
		if (signedDate.size() > 0) {
			for (int i = 0; i < 42; i++) {
				cells[i].signed = false;
			}

			for (int i = 0; i < signedDate.size(); i++) {
				// Only the third dash-separated field is read, so a day is placed on the shown
				// month whatever its year and month. Day 5 with an offset of 3 marks cell 7. Too
				// few fields, a non-number or a day past the grid throws.
				String[] temp = signedDate.get(i).split("-");
				int day = Integer.parseInt(temp[2]);
				cells[day + this.firstDayOffset - 1].signed = true;
			}
			invalidate();
		}
	}

	class CalendarDay {
		int month = 0;
		int dayNumber = 0;
		int column = 0;
		int row = 0;
		boolean signed = false;

		public void draw(Canvas canvas, boolean isCurrentDate) {
			String text = "" + dayNumber;
			// Rows are counted below the header, so row 0 starts one header height down.
			float x0 = this.column * MyCalendarView.this.style.cellWidth, y0 = MyCalendarView.this.style.headerHeight + this.row
					* MyCalendarView.this.style.cellHeight;
			canvas.drawText(text, x0 + (MyCalendarView.this.style.cellWidth - MyCalendarView.this.style.dayPaint.measureText(text)) / 2, y0 + 2
					* MyCalendarView.this.style.cellHeight / 3, MyCalendarView.this.style.dayPaint);
			if (isCurrentDate) {
				// Today's drawable is a 24dp square centred in the cell and drawn after the
				// number, so it paints over it.
				int radius = (int) (24 * MyCalendarView.this.style.density);
				int left = (int) (x0 + (MyCalendarView.this.style.cellWidth - radius) / 2), top = (int) (y0 + (MyCalendarView.this.style.cellHeight - radius) / 2);
				MyCalendarView.this.todayDrawable.setBounds(left, top, left + radius, top + radius);
				MyCalendarView.this.todayDrawable.draw(canvas);
			}
			if (signed) {
				// The signed mark is a 16dp square in the cell's top-right corner.
				int right = (int) (x0 + MyCalendarView.this.style.cellWidth);
				int left = (int) (right - 16 * MyCalendarView.this.style.density), top = (int) (y0);
				int bottom = (int) (top + 16 * MyCalendarView.this.style.density);
				MyCalendarView.this.signedDrawable.setBounds(left, top, right, bottom);
				MyCalendarView.this.signedDrawable.draw(canvas);
			}
		}
	}

	private class CalendarStyle {
		public float density;
		public int width, height; // 该View的宽度和高度
		public float headerHeight; // 表头的高度
		public float cellWidth, cellHeight; // 1个"日期单元格"的宽度和高度
		public float strokeWidth; // 分割线的宽度
		public Paint gridPaint, weekPaint, dayPaint, backgroundPaint, dividerPaint; // 画格子、表头星期、日期、背景和底线的画笔
		public final int mainColor = 0xFF454E4D, lightColor = 0x66454E4D, selectedColor = 0xFF418BCA, grayColor = Color.parseColor("#A6A6A6"),
				gridColor = 0xffcccccc;
		public final String weekNames[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

		public void initPaints() {
			cellWidth = width / 7.0f;
			// Height is split into sevenths: one header row plus six day rows.
			cellHeight = height / 7.0f;
			headerHeight = cellHeight;

			gridPaint = new Paint();
			gridPaint.setColor(gridColor);
			gridPaint.setStyle(Paint.Style.STROKE);
			strokeWidth = (float) (0.1 * density);
			// The grid stroke is never thinner than 1 pixel.
			strokeWidth = strokeWidth < 1 ? 1 : strokeWidth;
			gridPaint.setStrokeWidth(strokeWidth);

			weekPaint = new Paint();
			weekPaint.setColor(grayColor);
			weekPaint.setAntiAlias(true);
			weekPaint.setTextSize(headerHeight * 0.4f);

			dayPaint = new Paint();
			dayPaint.setColor(mainColor);
			dayPaint.setAntiAlias(true);
			dayPaint.setTextSize(cellHeight * 0.4f);

			backgroundPaint = new Paint();
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(Color.WHITE);

			dividerPaint = new Paint();
			dividerPaint.setAntiAlias(true);
			dividerPaint.setStrokeWidth(2);
			dividerPaint.setStyle(Paint.Style.FILL);
			dividerPaint.setColor(0xff9c9c9c);
		}
	}
}
