/*
 * Hosts a pull-to-refresh header made of one hint text view and one rotating loading view,
 * inflated from a layout into this FrameLayout. The refresh control drives it through state
 * callbacks: onPull forwards the pull factor to the spinner, pullToRefresh and refreshing show
 * fixed hint text, releaseToRefresh hides the text and starts spinning, and reset stops the
 * spinner and can show a success or failure message with a fade-in. Setters adjust the header's
 * own size and the inner block's bottom offset through their layout params.
 */
package com.privara.libs.toolkit.pullrefresh.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.libs.R;
import com.privara.libs.toolkit.pullrefresh.widget.RotateLoadingView;

/**
 * 旋转加载的下拉刷新头部视图
 */
public class RotateLoadingHeader extends FrameLayout implements IHeaderLoading,ILoadingLayout{
	private RotateLoadingView rotateLoadingView;
	private TextView mHeaderText;
	private CharSequence mPullLabel;
	private RelativeLayout mInnerLayout;
	/**
	 * Fade-in played on the hint whenever reset shows a result message; it is loaded once in init
	 * and reused.
	 */
	private Animation animation = null;


	public RotateLoadingHeader(final Context context) {
		super(context);
		init(context);
	}
	
	public RotateLoadingHeader(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RotateLoadingHeader(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 加载布局并初始化内部view
	 * @param context
	 */
	private void init(Context context) {
		// Passing this as root attaches the inflated views directly to this FrameLayout, which is
		// why fl_inner's params can be cast to FrameLayout.LayoutParams below.
		LayoutInflater.from(context).inflate(R.layout.pt_rotate_loadingheader, this);

		mInnerLayout = (RelativeLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.tv_loading_hint);
		rotateLoadingView = (RotateLoadingView) mInnerLayout.findViewById(R.id.rlv);

		// Centers the inner block; setBottomMargin later edits these same params, so fl_inner must
		// stay a direct child of this view.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		lp.gravity = Gravity.CENTER;

		// Shown only until a state callback overwrites the text with one of the fixed strings.
		mPullLabel = context.getString(R.string.pull_to_refresh_success);
		mHeaderText.setText(mPullLabel);
		setBackgroundColor(0xffffff);

		// 初始化完成提示动画
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

		// Stops and hides the spinner at construction; the failure text and fade-in appear only if
		// the layout inflated the hint as not visible.
		reset(false);
	}

	/**
	 * 隐藏所有可见的view
	 */
	public final void hideAllViews() {
		// Only VISIBLE views are changed, so a GONE view stays GONE, and INVISIBLE keeps the
		// views' space in the layout.
		if (mHeaderText.getVisibility() == VISIBLE) {
			mHeaderText.setVisibility(INVISIBLE);
		}
		if (rotateLoadingView.getVisibility() == VISIBLE) {
			rotateLoadingView.setVisibility(INVISIBLE);
		}
	}

    @Override
    public void onPull(float factor) {
        // The factor is passed through unchanged; how it is drawn is up to RotateLoadingView.
        rotateLoadingView.setOutFactor(factor);
    }

    @Override
    public final void pullToRefresh() {
        mHeaderText.setText("下拉刷新");
        mHeaderText.setVisibility(VISIBLE);
		rotateLoadingView.setVisibility(INVISIBLE);
    }

	@Override
	public final void refreshing() {
        mHeaderText.setText("松开刷新");
        mHeaderText.setVisibility(VISIBLE);
		rotateLoadingView.setVisibility(INVISIBLE);
	}

	@Override
	public final void releaseToRefresh() {
        // The hint is hidden so the spinner's animation is the feedback while refreshing.
        mHeaderText.setVisibility(INVISIBLE);
		rotateLoadingView.startAnim();
	}

	@Override
	public final void reset(boolean isSuccess){
		// The result message appears only when the hint was hidden, for example after
		// releaseToRefresh; if the hint is still visible, as after pullToRefresh, its text is kept
		// and no fade plays.
		if (mHeaderText.getVisibility() != VISIBLE){
			mHeaderText.setVisibility(VISIBLE);
			mHeaderText.setText(isSuccess ? "刷新成功" : "刷新失败");
			mHeaderText.startAnimation(animation);
		}
		// The animation is stopped and the spinner's state reset before it is hidden, so the next
		// pull starts from a clean view.
		rotateLoadingView.stopAnim();
		rotateLoadingView.reset();
		rotateLoadingView.setVisibility(INVISIBLE);
	}

	public final void setHeight(int height) {
		// getLayoutParams is null until this view has been given params by a parent, so call this
		// only after the header is added.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;

		requestLayout();
	}

	public final void showInvisibleViews() {
		// Mirrors hideAllViews: only INVISIBLE views come back, and GONE views are left alone.
		if (View.INVISIBLE == mHeaderText.getVisibility()) {
			mHeaderText.setVisibility(VISIBLE);
		}
		if (View.INVISIBLE == rotateLoadingView.getVisibility()) {
			rotateLoadingView.setVisibility(VISIBLE);
		}
	}

	public void setLoadedCompleteHint(String hint) {
		// Unlike setPullLabel, this also updates the displayed text immediately.
		mPullLabel = hint;
		mHeaderText.setText(mPullLabel);
	}

	/**
	 * 设置内部layout的底部距离（底部margin）
	 * @param bottomMargin
	 */
	public void setBottomMargin(int bottomMargin) {
		// With center gravity, FrameLayout shifts the inner block up by the full bottomMargin, for
		// example 20 moves it 20 pixels above center.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		lp.bottomMargin = bottomMargin;
		mInnerLayout.requestLayout();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {

	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {

	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// Only stores the label; the text on screen is not refreshed.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}


}
