package com.privara.libs.toolkit.pullrefresh.core;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新头部的文字与图标设置
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);
}
