/*
 * Drives an inflated title bar through the TitleBar interface. The constructor looks up the child
 * views by id, and the other methods switch between title text and search bar, add and toggle left
 * and right items, show or hide a network error strip, and change transparency or position.
 * addToContainer wraps every item in a container whose view id records its side and index, and
 * onClick decodes that id for the TitleBarListener. The inner animations change the bar frame by
 * frame through setBackgroundAlpha, setTitleAlpha or the title root's top margin. titleAlpha and
 * bgAlpha hold the last applied values, which the next animated change starts from.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.TitleBar;
import com.privara.libs.utils.ViewUtils;

public class TitleBarView implements View.OnClickListener, TitleBar {

	private View titleRoot = null;
	private TextView titleText = null;
	private LinearLayout titleLayout = null;
	private RelativeLayout searchBar = null;
	private TextView searchInput = null;
	private LinearLayout leftContainer = null;
	private LinearLayout rightContainer = null;
	private TextView netErrorView = null;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Context context = null;
	private TitleBarListener listener = null;

	/**
	 * Last alpha applied to the title root and the background, 0 to 255; animated changes start
	 * from these values.
	 */
	private int titleAlpha = 0xff;
	private int bgAlpha = 0xff;

	private BackgroundAlphaAnimation alphaAnim = null;
	private SlideAnimation marginAnim = null;
	private ImageView bgImage;
	private ImageView bottomDivider;

	/**
	 * Receives clicks from onClick; item indexes count from 0, in the order items were added on
	 * each side.
	 */
	public interface TitleBarListener {
		public void onTitleClick();

		public void onSearchBarClick();
		
		public void onSearchTextChanged(String query);

		public void onLeftItemClick(int index);

		public void onRightItemClick(int index);
	}

	/**
	 * titleRoot must contain every id that bindViews looks up, because searchBar, titleText and
	 * bgImage are used at once and a missing one throws.
	 */
	public TitleBarView(View titleRoot) {
		bindViews(titleRoot);
	}

	private void bindViews(View root) {
		context = root.getContext();
		titleRoot = root.findViewById(R.id.rl_title);
		titleText = (TextView) root.findViewById(R.id.tv_title);
		titleLayout = (LinearLayout) root.findViewById(R.id.tv_title_layout);
		searchBar = (RelativeLayout) root.findViewById(R.id.rl_title_searchbar);
		bottomDivider = (ImageView) root.findViewById(R.id.iv_bottom_divider);
		bgImage = (ImageView) root.findViewById(R.id.iv_bg);
		searchInput = (TextView) root.findViewById(R.id.et_search_input);

		leftContainer = (LinearLayout) root.findViewById(R.id.ll_title_left);
		rightContainer = (LinearLayout) root.findViewById(R.id.ll_title_right);
		netErrorView = (TextView) root.findViewById(R.id.tv_neterr);
		// Starts in title mode with the search bar hidden and an opaque white background, which
		// matches bgAlpha's initial 0xff.
		searchBar.setVisibility(View.GONE);
		searchBar.setClickable(true);
		titleText.setClickable(true);
		bgImage.setBackgroundColor(0xffffffff);

		titleText.setOnClickListener(this);
		searchBar.setOnClickListener(this);
	}

	/**
	 * Wraps view in a new RelativeLayout that holds the view at left centre and a hidden red-dot
	 * hint at its top right, then appends the wrapper to the chosen side. Only the width and
	 * height of the view's own layout params carry over. Views from createTextView have no params
	 * and get WRAP_CONTENT, while createImageView's 25dp size is kept.
	 */
	private void addToContainer(View view, boolean left) {
		RelativeLayout container = new RelativeLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerParams);

		RelativeLayout.LayoutParams contentParams;
		if (view.getLayoutParams() != null) {
			contentParams = new RelativeLayout.LayoutParams(view.getLayoutParams().width,
					view.getLayoutParams().height);
		} else {
			contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setLayoutParams(contentParams);
		// Every content view shares this id; it is looked up only inside its own container, where
		// the hint's ALIGN_RIGHT rule needs it.
		view.setId(R.id.titleBtnContent);

		container.addView(view);

		ImageView hint = new ImageView(context);
		hint.setImageResource(R.drawable.wellezo_ic_red_dot);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.titleBtnContent);
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		hintParams.setMargins(0, ViewUtils.dp2px(5), 0, 0);
		hint.setLayoutParams(hintParams);
		hint.setId(R.id.titleBtnHint);
		hint.setVisibility(View.GONE);
		container.addView(hint);

		// Container ids encode side and position: 0-9 left, 10-19 right
		if (left) {
			// The id equals the position the container is about to take, so the third left item
			// gets 2. Items are only appended or all removed, so each id keeps matching the child
			// index that the show and hide methods use.
			container.setId(leftContainer.getChildCount());
			container.setOnClickListener(this);
			container.setPadding(ViewUtils.dp2px(10), 0, 0, 0);
			leftContainer.addView(container, -1);
		} else {
			container.setId(10 + rightContainer.getChildCount());
			container.setPadding(0, 0, ViewUtils.dp2px(15), 0);
			container.setOnClickListener(this);
			rightContainer.addView(container, -1);
		}
	}

	private TextView createTextView() {
		TextView text = new TextView(context);
		text.setTextColor(0xff707070);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16.0F);
		text.setSingleLine();
		return text;
	}

	private ImageView createImageView() {
		ImageView img = new ImageView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.dp2px(25),
				ViewUtils.dp2px(25));
		img.setLayoutParams(params);
		return img;
	}

	/**
	 * Does nothing unless the strip is visible. The animation is loaded once and reset on reuse.
	 * Its listener is set again on each call, because showNetError clears it, and it makes the
	 * strip GONE when the animation ends.
	 */
	@Override
	public void hideNetError() {
		if (netErrorView.getVisibility() == View.VISIBLE) {
			if (hideAnim == null) {
				hideAnim = AnimationUtils.loadAnimation(context,
						R.anim.pushout_totop);
				hideAnim.setDuration(600);
			} else {
				hideAnim.reset();
			}
			hideAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					netErrorView.setVisibility(View.GONE);
				}
			});
			netErrorView.startAnimation(hideAnim);
		}
	}

	/**
	 * Moves titleRoot's top margin up by the view's current height over 300 ms, because
	 * SlideAnimation treats an offset of 0 as minus the height.
	 */
	public void slideTitleIn() {
		marginAnim = new SlideAnimation(titleRoot, 0);
		titleRoot.startAnimation(marginAnim);
	}

	/**
	 * Shifts the top margin by y pixels from its current value; a y of 0 behaves like
	 * slideTitleIn.
	 */
	public void slideTitleTo(int y) {
		marginAnim = new SlideAnimation(titleRoot, y);
		titleRoot.startAnimation(marginAnim);
	}

	@Override
	public void addRightText(int resId, int color) {
		TextView menu = createTextView();
		menu.setText(resId);
		menu.setTextColor(color);
		addToContainer(menu, false);
	}

	@Override
	public void addLeftIcon(Drawable drawable) {
		ImageView imgBtn = createImageView();
		imgBtn.setImageDrawable(drawable);
		addToContainer(imgBtn, true);
	}

	public void setListener(TitleBarListener listener) {
		this.listener = listener;
	}

	@Override
	public void addRightText(String text, int color) {
		TextView menu = createTextView();
		menu.setText(text);
		menu.setTextColor(color);
		addToContainer(menu, false);
	}

	@Override
	public void addTitleLeft(View view) {
		addToContainer(view, true);
	}

	@Override
	public void addTitleRight(View view) {
		addToContainer(view, false);

	}

	/**
	 * Animates the top margin back to 0 from wherever it is. The animation runs on the parent
	 * view, while its frames change titleRoot's layout params.
	 */
	public void slideTitleOut() {

		marginAnim = new SlideAnimation(titleRoot);
		((View) titleRoot.getParent()).startAnimation(marginAnim);
	}

	/**
	 * With animate, a 300 ms BackgroundAlphaAnimation steps from bgAlpha to alpha by calling this
	 * method with animate false on each frame. Without it, the background turns white at the given
	 * alpha and bgAlpha records it. The divider is hidden at alpha 0 and otherwise takes the same
	 * image alpha.
	 */
	@Override
	public void setBackgroundAlpha(int alpha, boolean animate) {
		if (animate) {
			alphaAnim = new BackgroundAlphaAnimation(bgImage, bgAlpha, alpha,
					true);
			bgImage.startAnimation(alphaAnim);
		} else {
			bgAlpha = alpha;
			// Only the low 8 bits of alpha reach the colour: 0x80 gives 0x80FFFFFF, a
			// half-transparent white.
			bgImage.setBackgroundColor(alpha << 24 | 0x00ffffff);
		}

		if (alpha == 0) {
			bottomDivider.setVisibility(View.GONE);
		} else {
			bottomDivider.setVisibility(View.VISIBLE);
			// ImageView.setImageAlpha exists from API 16; below that, the int overload
			// setAlpha(int) sets the same 0-255 image alpha.
			if (android.os.Build.VERSION.SDK_INT < 16) {
				bottomDivider.setAlpha(alpha);
			} else {
				bottomDivider.setImageAlpha(alpha);
			}
		}
	}

	@Override
	public void addRightIcon(Drawable drawable) {
		ImageView imgBtn = createImageView();
		imgBtn.setImageDrawable(drawable);
		addToContainer(imgBtn, false);
	}

	/**
	 * Interpolates an alpha and applies it through setBackgroundAlpha or setTitleAlpha, as
	 * isBackground chooses. The target view is used only to clear the animation at the end.
	 * Example from 255 to 0 at time 0.5: delta is -255, the cast truncates -127.5 to -127, and the
	 * frame applies 128. The last frame applies toValue exactly.
	 */
	public class BackgroundAlphaAnimation extends Animation {

		private final View target;
		private int delta = 0;
		private int fromValue = 0;
		private int toValue = 0;
		private boolean isBackground;

		public BackgroundAlphaAnimation(View imageView, int fromValue,
				int toValue, boolean isBackground) {
			this.isBackground = isBackground;
			setDuration(300L);
			this.fromValue = fromValue;
			this.toValue = toValue;
			this.target = imageView;
			delta = toValue - fromValue;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			if (interpolatedTime < 1.0F) {
				if (isBackground) {
					setBackgroundAlpha(fromValue
							+ (int) (delta * interpolatedTime), false);
				} else {
					setTitleAlpha(fromValue + (int) (delta * interpolatedTime),
							false);
				}

			} else {
				if (isBackground) {
					setBackgroundAlpha(toValue, false);
				} else {
					setTitleAlpha(toValue, false);
				}
				target.clearAnimation();
			}
		}
	}

	/**
	 * Moves the target's top margin by offset pixels from its value at construction, over 300 ms.
	 * It edits the view's own RelativeLayout.LayoutParams in place and requests layout on each
	 * frame, so the target's parent must be a RelativeLayout or the cast throws. Example with
	 * margin 0 and offset -48: the frame at 0.5 sets -24 and the last frame sets -48.
	 */
	public class SlideAnimation extends Animation {

		private final View target;
		private int originalMargin = 0;
		private int offset = 0;
		private RelativeLayout.LayoutParams params = null;

		/**
		 * The offset is the negative of the current margin, so the margin ends at 0.
		 */
		public SlideAnimation(View view) {
			setDuration(300L);
			target = view;
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			originalMargin = params.topMargin;
			offset = -originalMargin;
		}

		public SlideAnimation(View view, int offset) {
			setDuration(300L);
			// An offset of 0 becomes minus the view's current height, which is 0 before the view
			// is laid out. The target is made visible before it slides.
			if (offset == 0) {
				this.offset = -view.getHeight();
			} else {
				this.offset = offset;
			}
			target = view;
			target.setVisibility(View.VISIBLE);
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			originalMargin = params.topMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			if (interpolatedTime < 1.0F) {
				params.topMargin = originalMargin
						+ (int) (offset * interpolatedTime);
				target.requestLayout();
			} else {
				params.topMargin = originalMargin + offset;
				target.requestLayout();
				target.clearAnimation();
			}
		}
	}

	@Override
	public void setTitleAlpha(int alpha, boolean animate) {
		// View.setAlpha(float) needs API 11, so on older versions nothing happens and titleAlpha
		// stays unchanged. The 0-255 value is scaled to 0-1, so 51 becomes 0.2.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			if (animate) {
				alphaAnim = new BackgroundAlphaAnimation(titleRoot, titleAlpha,
						alpha, false);
				titleRoot.startAnimation(alphaAnim);
			} else {
				titleAlpha = alpha;
				titleRoot.setAlpha((float) alpha / 255f);
			}
		}
	}

	@Override
	public void addRightLayout(int layoutResId) {
		// Inflates without a parent, then wraps the result like any other right item.
		View view = View.inflate(context, layoutResId, null);
		addToContainer(view, false);
	}

	/**
	 * Title mode: shows the text and hides the search bar; showSearchText switches to the other
	 * mode.
	 */
	@Override
	public void setTitleText(String title) {
		titleText.requestFocus();
		titleText.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		titleText.setText(title);
	}

	@Override
	public void setCenteredTitle(String title) {
		titleText.requestFocus();
		titleText.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		titleText.setText(title);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				titleLayout.getLayoutParams());
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(85, 0, 85, 0);
		titleLayout.setLayoutParams(titleLayoutParams);

		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				titleText.getLayoutParams());
		textLayoutParams.gravity = Gravity.CENTER;
		titleText.setLayoutParams(textLayoutParams);
	}

	/**
	 * Same as the String overload, but takes a string resource id.
	 */
	@Override
	public void setCenteredTitle(int resId) {
		titleText.requestFocus();
		titleText.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		titleText.setText(resId);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				titleLayout.getLayoutParams());
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(85, 0, 85, 0);
		titleLayout.setLayoutParams(titleLayoutParams);

		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				titleText.getLayoutParams());
		textLayoutParams.gravity = Gravity.CENTER;
		titleText.setLayoutParams(textLayoutParams);
	}

	@Override
	public void addLeftText(String text) {
		TextView menu = createTextView();
		menu.setText(text);
		addToContainer(menu, true);
	}

	@Override
	public void setTitleTextColor(int color) {
		titleText.setTextColor(color);
	}

	@Override
	public void addRightText(String text) {
		TextView subText = createTextView();
		subText.setText(text);
		addToContainer(subText, false);
	}

	/**
	 * The index is the child position, which matches the index onClick reports; out-of-range
	 * indexes are ignored. Hiding keeps the container, so later items keep their indexes.
	 */
	@Override
	public void hideLeftItem(int index) {
		if (index >= 0 && index < leftContainer.getChildCount()) {
			View titleContainer = leftContainer.getChildAt(index);
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Search mode: hides the title and puts the text in the search field; setTitleText, setTitle
	 * or setCenteredTitle switch back.
	 */
	@Override
	public void showSearchText(String text) {
		titleText.setVisibility(View.GONE);
		searchBar.setVisibility(View.VISIBLE);
		searchInput.setText(text);
	}

	@Override
	public void hideTitleBar() {
		// Hides the whole bar; showTitleBar shows it again.
		titleRoot.setVisibility(View.GONE);
	}

	@Override
	public void hideRightItem(int index) {
		if (index >= 0 && index < rightContainer.getChildCount()) {
			View menuContainer = rightContainer.getChildAt(index);
			menuContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void showTitleBar() {
		titleRoot.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLeftItem(int index) {
		if (index >= 0 && index < leftContainer.getChildCount()) {
			View titleContainer = leftContainer.getChildAt(index);
			titleContainer.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void showRightItem(int index) {
		if (index >= 0 && index < rightContainer.getChildCount()) {
			View menuContainer = rightContainer.getChildAt(index);
			menuContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showLeftHint(int index) {
		if (index >= 0 && index < leftContainer.getChildCount()) {
			View titleContainer = leftContainer.getChildAt(index);
			// Shows or hides the red dot on a left item. showRightHint and hideRightHint do the same for
			// right items.
			titleContainer.findViewById(R.id.titleBtnHint).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void hideLeftHint(int index) {
		if (index >= 0 && index < leftContainer.getChildCount()) {
			View titleContainer = leftContainer.getChildAt(index);
			titleContainer.findViewById(R.id.titleBtnHint).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Title and search bar clicks arrive with their layout ids, and any other id comes from an
	 * item container, so 12 is reported as right item 2. Ids outside 0-19 are ignored, and nothing
	 * is reported while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_title:
			if (listener != null) {
				listener.onTitleClick();
			}
			break;
		case R.id.rl_title_searchbar:
			if (listener != null) {
				listener.onSearchBarClick();
			}
			break;
		default:
			if (listener != null) {
				if (id >= 0 && id < 10) {
					listener.onLeftItemClick(id);
				} else if (10 <= id && id < 20) {
					listener.onRightItemClick(id - 10);
				}
			}
			break;
		}
	}

	@Override
	public void showRightHint(int index) {
		if (index >= 0 && index < rightContainer.getChildCount()) {
			View titleContainer = rightContainer.getChildAt(index);
			titleContainer.findViewById(R.id.titleBtnHint).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void hideRightHint(int index) {
		if (index >= 0 && index < rightContainer.getChildCount()) {
			View titleContainer = rightContainer.getChildAt(index);
			titleContainer.findViewById(R.id.titleBtnHint).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void addLeftIcon(int resId) {
		ImageView img = createImageView();
		img.setImageResource(resId);
		addToContainer(img, true);
	}

	@Override
	public void addLeftText(int resId) {
		TextView text = createTextView();
		text.setText(resId);
		addToContainer(text, true);
	}

	@Override
	public void setTitle(int resId) {
		titleText.requestFocus();
		titleText.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		titleText.setText(resId);
	}

	@Override
	public void addLeftLayout(int layoutResId) {
		View view = View.inflate(context, layoutResId, null);
		addToContainer(view, true);
	}

	@Override
	public void addRightIcon(int resId) {
		ImageView imgBtn = createImageView();
		imgBtn.setImageResource(resId);
		addToContainer(imgBtn, false);
	}

	/**
	 * Runs when the strip is hidden or is playing its hide animation. Clearing hideAnim's listener
	 * keeps an interrupted hide from setting the strip GONE after it is shown again. The slide-in
	 * is loaded once and reset on reuse.
	 */
	@Override
	public void showNetError() {
		if (netErrorView.getVisibility() != View.VISIBLE
				|| (hideAnim != null && netErrorView.getAnimation() == hideAnim)) {
			if (hideAnim != null) {
				hideAnim.setAnimationListener(null);
			}
			if (showAnim == null) {
				showAnim = AnimationUtils.loadAnimation(context,
						R.anim.pushin_fromtop);
				showAnim.setDuration(600);
			} else {
				showAnim.reset();
			}
			netErrorView.setVisibility(View.VISIBLE);
			netErrorView.startAnimation(showAnim);
		}
	}

	@Override
	public void addRightText(int resId) {
		TextView text = createTextView();
		text.setText(resId);
		addToContainer(text, false);
	}

	/**
	 * Replaces all compound drawables, so setting the left one removes any right one set by
	 * setTitleRightDrawable, and the reverse.
	 */
	@Override
	public void setTitleLeftDrawable(int resId) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	/**
	 * Removing all items resets numbering: the next item added on this side gets id and index 0
	 * again.
	 */
	@Override
	public void clearLeftItems() {
		leftContainer.removeAllViews();
	}

	@Override
	public void setTitleRightDrawable(int resId) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	@Override
	public void clearRightItems() {
		rightContainer.removeAllViews();
	}
}
