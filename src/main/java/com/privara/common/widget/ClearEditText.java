/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when that icon is tapped. Focus changes and text changes both end
 * in setClearIconVisible, which swaps only the right-hand drawable. A static helper builds the
 * sideways shake that shake() plays.
 */
package com.privara.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.privara.R;

/**
 * 带清除按钮的输入框
 */
public class ClearEditText extends EditText implements
		View.OnFocusChangeListener, TextWatcher {

	/**
	 * 删除按钮的引用
	 */
	private Drawable clearDrawable;

	private boolean temporarilyDetached;

	public ClearEditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle as the default style keeps the look of a plain EditText when the
		// view is inflated from XML.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	/**
	 * 实现抖动效果
	 * 
	 * @param counts
	 *            抖动次数
	 * @return 抖动动画
	 */
	public static Animation createShakeAnimation(int counts) {
		// The view moves only along x, up to 10 px. CycleInterpolator turns the progress into a
		// sine wave, so with counts 5 the field swings back and forth five times within the 1000
		// ms.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 添加事件处理
	 */
	private void initView() {
		// Index 2 is the right-hand compound drawable, so an icon set in the layout is reused;
		// otherwise the built-in delete drawable is loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.login_no_label_delete);
		}
		// Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws with the drawable's current bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}
	
	/**
	 * 创建抖动
	 */
	public void shake(){
		//给以下用户名输入框设置一个抖动动画
		this.startAnimation(createShakeAnimation(5));
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		temporarilyDetached = true;
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		temporarilyDetached = false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A ListView lays out a focused row by lending its focus away and back while the row is
		// temporarily detached. The icon stays as it is: a change asks for another layout, which
		// lends the focus again, without end.
		if (temporarilyDetached) return;
		// 只有在ClearEditText获得焦点并且含有内容时才显示删除图标
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
      // True only when the finger lifts inside the icon's horizontal band. With width 300, right
      // padding 10 and a 40 px icon, x must lie strictly between 250 and 290. The vertical
      // position is not checked.
      boolean touchable = (event.getAction() == MotionEvent.ACTION_UP) &&
          (event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) &&
          (event.getX() < (getWidth() - getPaddingRight()));
      if (touchable) {
				// Clearing fires onTextChanged with empty text, which hides the icon again.
				this.setText("");
			}
		}
		// The event is always passed on, so normal cursor and focus handling still runs after a
		// clear.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置清除图标的显示与隐藏
	 */
	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		// The other three slots are read back so that only the right drawable changes.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
}
