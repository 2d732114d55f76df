package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可按位置决定是否画分割线的LinearLayout：设置了OnSureDividerListener时，
 * 只有监听返回true的子view前面才画分割线（其余规则同LinearLayout的showDividers）
 */
public class DividerLinearLayout extends LinearLayout {
	private OnSureDividerListener onSureDivider;

	public DividerLinearLayout(Context context) {
		super(context);
	}

	public DividerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSureDivider(OnSureDividerListener listener) {
		this.onSureDivider = listener;
		requestLayout();
		invalidate();
	}

	/**
	 * index is the child the divider would go before; getChildCount() stands for the end divider.
	 */
	@Override
	protected boolean hasDividerBeforeChildAt(int childIndex) {
		if (onSureDivider != null && !onSureDivider.isSureDivider(childIndex)) {
			return false;
		}
		return super.hasDividerBeforeChildAt(childIndex);
	}

	public interface OnSureDividerListener {
		/**
		 * @param index 子view的位置，分割线画在它前面
		 * @return 是否画这条分割线
		 */
		boolean isSureDivider(int index);
	}
}
