/*
 * Drives a title bar layout that it finds by id inside a given parent view. It adds text, icons or
 * inflated layouts to left and right rows and places views in a centre area. Each side item is
 * wrapped together with a hidden hint marker, and the wrapper's id encodes its side and index;
 * onClick decodes that id and forwards the position to a TitleClickListener. The alpha and slide
 * animations run by calling the same setters or margin updates once per frame, so the stored
 * values follow each animation.
 */
package com.wellezo.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellezo.util.UiUtils;
import com.privara.R;

public class TitleBarController implements View.OnClickListener, TitleBar
{
	/**
	 * Moves an alpha value by calling setAlpha or setBackgroundAlpha with animate false on each
	 * frame; the Transformation is not changed. Example: fading from 255 to 0, the halfway frame
	 * gives 255 + (int) (-127.5) = 128.
	 */
	public class TitleAlphaAnimation extends Animation
	{
		private int delta = 0;
		private final View target;
		private int start = 0;
		private int end = 0;
		private boolean useBackground;

		public TitleAlphaAnimation(View target, int start, int end, boolean useBackground)
		{
			this.useBackground = useBackground;
			this.setDuration(300);
			this.start = start;
			this.end = end;
			this.target = target;
			delta = end - start;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1)
			{
				if (useBackground)
					TitleBarController.this.setBackgroundAlpha(start + (int) (delta * interpolatedTime), false);
				else
					TitleBarController.this.setAlpha(start + (int) (delta * interpolatedTime), false);
			} else
			{
				if (useBackground)
					TitleBarController.this.setBackgroundAlpha(end, false);
				else
					TitleBarController.this.setAlpha(end, false);
				// The last frame sets the exact end value, which the truncated intermediate steps
				// can miss, and then detaches the animation.
				this.target.clearAnimation();
			}
		}
	}

	/**
	 * Animates the target's top margin, so the target's layout params must be
	 * RelativeLayout.LayoutParams.
	 */
	public class TitleSlideAnimation extends Animation
	{
		private int deltaMargin = 0;
		private final View target;
		private int startMargin = 0;

		private RelativeLayout.LayoutParams params = null;

		/**
		 * Moves the top margin from its current value back to 0.
		 */
		public TitleSlideAnimation(View target)
		{
			this.setDuration(300L);
			this.target = target;
			params = (RelativeLayout.LayoutParams) target.getLayoutParams();
			startMargin = params.topMargin;
			deltaMargin = -startMargin;
		}

		public TitleSlideAnimation(View target, int offset)
		{
			this.setDuration(300L);
			// An offset of 0 moves the view up by its own height; any other offset is added to the
			// current margin. Example: a margin of 0 and a height of 150 give -75 halfway and -150
			// at the end. The view is made visible before the animation starts.
			if (offset == 0)
			{
				deltaMargin = -target.getHeight();
			} else
				deltaMargin = offset;
			this.target = target;
			target.setVisibility(View.VISIBLE);
			params = (RelativeLayout.LayoutParams) target.getLayoutParams();
			startMargin = params.topMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1)
			{
				// The margin change shows only after a new layout pass, hence requestLayout on
				// every frame.
				params.topMargin = startMargin + (int) (deltaMargin * interpolatedTime);
				target.requestLayout();
			} else
			{
				params.topMargin = startMargin + deltaMargin;
				target.requestLayout();
				this.target.clearAnimation();
			}
		}
	}

	private Context context;
	private View titleBar = null;
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private LinearLayout centerContainer;
	/**
	 * May stay null, in which case onClick ignores every click.
	 */
	private TitleClickListener listener = null;
	/**
	 * Last applied values from 0 to 255, used as the starting points for animated changes.
	 */
	private int alpha = 255;
	private int backgroundAlpha = 255;
	private TitleAlphaAnimation alphaAnimation = null;

	private TitleSlideAnimation slideAnimation = null;

	public TitleBarController(View parent)
	{
		init(parent);
	}

	/**
	 * 初始化view
	 * @param parent
	 */
	private void init(View parent)
	{
		context = parent.getContext();
		titleBar = parent.findViewById(R.id.titlebar);
		// On KitKat and later the bar grows by the status bar height and its content is padded
		// down by the same amount, e.g. 144 plus 72 pixels gives a 216-pixel bar whose content
		// starts 72 pixels down.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			int titleBarH = context.getResources().getDimensionPixelSize(R.dimen.titlebar_h);
			int statusBarH = UiUtils.getStatusBarHeight(context);
			titleBar.getLayoutParams().height = titleBarH + statusBarH;
			titleBar.setPadding(0, statusBarH, 0, 0);
		}

		// The parent must contain these ids, and each must be a LinearLayout, or the cast or a
		// later call fails.
		centerContainer = (LinearLayout) parent.findViewById(R.id.ll_title_center);
		leftContainer = (LinearLayout) parent.findViewById(R.id.ll_title_left);
		this.rightContainer = (LinearLayout) parent.findViewById(R.id.ll_title_right);
		// Only the centre container gets a listener here; side wrappers get theirs as they are
		// added.
		centerContainer.setOnClickListener(this);
	}


	// Left items get ids from 0, right items from 10; onClick relies on this.
	private void addTitleItem(View view, boolean left)
	{
		// The wrapper is wrap_content wide and match_parent high, so the hint marker can overlay
		// its item.
		RelativeLayout container = new RelativeLayout(this.context);
		container.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
		ViewGroup.LayoutParams originalParams = view.getLayoutParams();
		RelativeLayout.LayoutParams params = null;
		ImageView hintView;
		// Keeps the item's own width and height when it already has layout params, e.g. the 25 dp
		// icons; otherwise it wraps content.
		if (originalParams != null)
			params = new RelativeLayout.LayoutParams(originalParams.width, originalParams.height);
		else
			params = new RelativeLayout.LayoutParams(-2, -2);
		// Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL.
		params.addRule(9);
		params.addRule(15);
		view.setLayoutParams(params);
		// Every wrapper reuses the same two ids; the hint lookups search one wrapper, so they stay
		// local to one item.
		view.setId(R.id.titleBtnContent);
		container.addView(view);
		hintView = new ImageView(this.context);
		hintView.setImageResource(R.drawable.wellezo_ic_red_dot);
		params = new RelativeLayout.LayoutParams(-2, -2);
		// The hint sits at the item's right edge, 5 dp from the top, and stays GONE until a
		// show-hint call.
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.titleBtnContent);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(0, UiUtils.dpToPx(5.0F), 0, 0);
		hintView.setLayoutParams(params);
		hintView.setId(R.id.titleBtnHint);
		hintView.setVisibility(View.GONE);
		container.addView(hintView);
		if (left)
		{
			// The id is the child count before the add, so it matches the item's index while items
			// are only appended; clearLeft restarts the count at 0. An eleventh left item would
			// get id 10, which onClick reads as right item 0.
			container.setId(this.leftContainer.getChildCount());
			container.setOnClickListener(this);
			container.setPadding(UiUtils.dpToPx(10.0F), 0, 0, 0);
			this.leftContainer.addView(container, -1);
			return;
		}
		// Right ids start at 10, so onClick subtracts 10 to recover the position.
		container.setId(10 + this.rightContainer.getChildCount());
		container.setPadding(0, 0, UiUtils.dpToPx(10.0F), 0);
		container.setOnClickListener(this);
		this.rightContainer.addView(container, -1);
	}

	private TextView createTitleText()
	{
		TextView textView = new TextView(this.context);
		// -1 is opaque white as an ARGB int.
		textView.setTextColor(-1);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16.0F);
		textView.setSingleLine();
		return textView;
	}

	private ImageView createTitleIcon()
	{
		ImageView iconView = new ImageView(this.context);
		// The 25 dp size is carried into the wrapper's params by addTitleItem.
		iconView.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.dpToPx(25.0F), UiUtils.dpToPx(25.0F)));
		return iconView;
	}


	@Override
	public void setBackgroundAlpha(int titleAlpha, boolean animate)
	{
		if (animate)
		{
			// Starts from the stored backgroundAlpha; the field is updated on each frame through
			// the non-animated path.
			this.alphaAnimation = new TitleAlphaAnimation(this.titleBar, this.backgroundAlpha, titleAlpha, true);
			this.titleBar.startAnimation(this.alphaAnimation);
			return;
		}
		this.backgroundAlpha = titleAlpha;
		// Keeps white RGB and puts the alpha in the top byte, e.g. 128 gives 0x80FFFFFF.
		this.titleBar.setBackgroundColor(0xFFFFFF | titleAlpha << 24);
	}

	@Override
	public void addRightText(int resId, int color)
	{
		TextView textView = createTitleText();
		textView.setText(resId);
		textView.setTextColor(color);
		addTitleItem(textView, false);
	}

	@Override
	public void setAlpha(int titleAlpha, boolean animate)
	{
		// View.setAlpha(float) exists only from API 11, so on older versions nothing changes,
		// including the stored alpha.
		if (Build.VERSION.SDK_INT <= 10)
			return;
		if (animate)
		{
			this.alphaAnimation = new TitleAlphaAnimation(this.titleBar, this.alpha, titleAlpha, false);
			this.titleBar.startAnimation(this.alphaAnimation);
			return;
		}
		this.alpha = titleAlpha;
		// Maps 0 to 255 onto 0 to 1, e.g. 128 gives about 0.5.
		this.titleBar.setAlpha(1.0F * titleAlpha / 255.0F);
	}

	@Override
	public void setBackground(Drawable drawable)
	{
		this.titleBar.setBackgroundDrawable(drawable);
	}

	public void setListener(TitleClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void addRightText(String text, int color)
	{
		TextView textView = createTitleText();
		textView.setText(text);
		textView.setTextColor(color);
		addTitleItem(textView, false);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		this.titleBar.setBackgroundColor(color);
	}

	@Override
	public void setTitle(String title)
	{
		TextView textView = createTitleText();
		// String titles use 20 sp, while setTitle(int) keeps the 16 sp set by createTitleText.
		textView.setTextSize(20.0F);
		textView.setText(title);
		setTitleCenter(textView);
	}

	@Override
	public void addTitleLeft(View view)
	{
		addTitleItem(view, true);

	}

	@Override
	public void addTitleRight(View view)
	{
		addTitleItem(view, false);
	}

	public void slideIn()
	{
		// With an offset of 0 the bar's top margin drops by its own height over 300 ms.
		slideAnimation = new TitleSlideAnimation(titleBar, 0);
		titleBar.startAnimation(slideAnimation);
	}

	public void slideIn(int offset)
	{
		slideAnimation = new TitleSlideAnimation(titleBar, offset);
		titleBar.startAnimation(slideAnimation);
	}

	public void slideOut()
	{
		// The animation runs on the parent view but moves the title bar's own top margin back to
		// 0.
		slideAnimation = new TitleSlideAnimation(titleBar);
		((View) titleBar.getParent()).startAnimation(slideAnimation);
	}

	@Override
	public void resetBackground(Drawable drawable)
	{
	}

	@Override
	public void addLeftText(String text)
	{
		TextView textView = createTitleText();
		textView.setText(text);
		addTitleItem(textView, true);

	}

	@Override
	public void hide()
	{
		this.titleBar.setVisibility(View.GONE);
	}

	@Override
	public void setCenterIcon(int resId)
	{
		ImageView iconView = createTitleIcon();
		iconView.setImageResource(resId);
		setTitleCenter(iconView);
	}

	@Override
	public void addLeftIcon(Drawable drawable)
	{
		ImageView iconView = createTitleIcon();
		iconView.setImageDrawable(drawable);
		addTitleItem(iconView, true);
	}

	@Override
	public void addRightText(String text)
	{
		TextView textView = createTitleText();
		textView.setText(text);
		addTitleItem(textView, false);
	}

	@Override
	public void setBackgroundResource(int resId)
	{
		this.titleBar.setBackgroundResource(resId);
	}

	@Override
	public void show()
	{
		this.titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resId)
	{
		TextView textView = createTitleText();
		textView.setText(resId);
		setTitleCenter(textView);
	}

	@Override
	public void addRightIcon(Drawable drawable)
	{
		ImageView iconView = createTitleIcon();
		iconView.setImageDrawable(drawable);
		addTitleItem(iconView, false);
	}

	@Override
	public void clearLeft()
	{
		this.leftContainer.removeAllViews();
	}

	@Override
	public void setCenterLayout(int resId)
	{
		setTitleCenter(View.inflate(this.context, resId, null));
	}

	@Override
	public void clearRight()
	{
		this.rightContainer.removeAllViews();
	}

	@Override
	public void hideLeftItem(int position)
	{
		// Out-of-range positions are ignored; a hidden item keeps its index, so later positions do
		// not shift.
		if ((position >= 0) && (position < this.leftContainer.getChildCount()))
			this.leftContainer.getChildAt(position).setVisibility(View.GONE);
	}

	@Override
	public void hideRightItem(int position)
	{
		if ((position >= 0) && (position < this.rightContainer.getChildCount()))
			this.rightContainer.getChildAt(position).setVisibility(View.GONE);
	}

	@Override
	public void showLeftItem(int position)
	{
		if ((position >= 0) && (position < this.leftContainer.getChildCount()))
			this.leftContainer.getChildAt(position).setVisibility(View.VISIBLE);
	}

	@Override
	public void showRightItem(int position)
	{
		if ((position >= 0) && (position < this.rightContainer.getChildCount()))
			this.rightContainer.getChildAt(position).setVisibility(View.VISIBLE);
	}

	@Override
	public void showLeftHint(int position)
	{
		// The hint is looked up inside that item's wrapper, where it carries the shared hint id.
		if ((position >= 0) && (position < this.leftContainer.getChildCount()))
			this.leftContainer.getChildAt(position).findViewById(R.id.titleBtnHint).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLeftHint(int position)
	{
		if ((position >= 0) && (position < this.leftContainer.getChildCount()))
			this.leftContainer.getChildAt(position).findViewById(R.id.titleBtnHint).setVisibility(View.GONE);
	}

	@Override
	public void showRightHint(int position)
	{
		if ((position >= 0) && (position < this.rightContainer.getChildCount()))
			this.rightContainer.getChildAt(position).findViewById(R.id.titleBtnHint).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideRightHint(int position)
	{
		if ((position >= 0) && (position < this.rightContainer.getChildCount()))
			this.rightContainer.getChildAt(position).findViewById(R.id.titleBtnHint).setVisibility(View.GONE);
	}


	@Override
	public void addLeftIcon(int resId)
	{
		ImageView iconView = createTitleIcon();
		iconView.setImageResource(resId);
		addTitleItem(iconView, true);
	}

	@Override
	public void onClick(View view)
	{
		// The centre container is matched by its resource id; side wrappers carry small ids, 0 to
		// 9 for the left side and 10 to 19 for the right.
		int i = view.getId();
		if (i == R.id.ll_title_center)
		{
			if (this.listener != null)
				this.listener.onTitleCenterClick();
		}
		else if ((i >= 0) && (i < 10))
		{
			if (this.listener != null)
				this.listener.onLeftItemClick(i);
		}
		else if ((10 <= i) && (i < 20))
		{
			if (this.listener != null)
				this.listener.onRightItemClick(i - 10);
		}
	}

	@Override
	public void addLeftText(int resId)
	{
		TextView textView = createTitleText();
		textView.setText(resId);
		addTitleItem(textView, true);
	}


	@Override
	public void addLeftLayout(int resId)
	{
		addTitleItem(View.inflate(this.context, resId, null), true);
	}

	@Override
	public void addRightIcon(int resId)
	{
		ImageView iconView = createTitleIcon();
		iconView.setImageResource(resId);
		addTitleItem(iconView, false);
	}

	@Override
	public void addRightText(int resId)
	{
		TextView textView = createTitleText();
		textView.setText(resId);
		addTitleItem(textView, false);
	}

	@Override
	public void setTitleCenter(View view)
	{
		// Appends rather than replaces, so each setTitle, setCenterIcon or setCenterLayout call
		// adds another view next to the earlier ones.
		this.centerContainer.addView(view, -1);
	}

	@Override
	public void addRightLayout(int resId)
	{
		addTitleItem(View.inflate(this.context, resId, null), false);
	}

	/**
	 * Positions passed to these callbacks are item indexes on each side, counted from 0.
	 */
	public static abstract interface TitleClickListener
	{
		public abstract void onLeftItemClick(int position);

		public abstract void onRightItemClick(int position);

		public abstract void onTitleCenterClick();
	}

}
