package com.privara.libs.toolkit.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshAdapterViewBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;

/**
 * 下拉刷新列表
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<CompatibleListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CompatibleListView createRefreshableView(Context context) {
		return new CompatibleListView(context);
	}
}
