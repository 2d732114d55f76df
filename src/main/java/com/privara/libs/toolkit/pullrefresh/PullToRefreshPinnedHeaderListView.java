package com.privara.libs.toolkit.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshAdapterViewBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;

/**
 * 带悬浮分组头的下拉刷新列表
 */
public class PullToRefreshPinnedHeaderListView extends PullToRefreshAdapterViewBase<CompatiblePinnedHeaderListView> {

	public PullToRefreshPinnedHeaderListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CompatiblePinnedHeaderListView createRefreshableView(Context context) {
		return new CompatiblePinnedHeaderListView(context);
	}
}
