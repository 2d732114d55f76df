package com.privara.libs.toolkit.pullrefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 */
public class CompatibleScrollView extends ScrollView {
	private OnMyScrollListener onScrollListener = null;

	public CompatibleScrollView(Context context) {
		super(context);
	}

	public CompatibleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnMyScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll();
		}
	}

	/**
	 * 滚动监听，滚动位置变化时回调，新位置由getScrollY读取
	 */
	public interface OnMyScrollListener {
		void onScroll();
	}
}
