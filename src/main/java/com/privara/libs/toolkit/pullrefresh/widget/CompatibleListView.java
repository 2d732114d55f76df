package com.privara.libs.toolkit.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新里使用的ListView，也可单独在布局中使用
 */
public class CompatibleListView extends ListView {

	public CompatibleListView(Context context) {
		super(context);
	}

	public CompatibleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
