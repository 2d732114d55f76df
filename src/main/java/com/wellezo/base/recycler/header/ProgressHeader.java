/*
 * Pull-to-refresh header that shows a circular progress view in the top-left corner, filled in
 * proportion to the drag distance.
 */
package com.wellezo.base.recycler.header;

import android.os.Build;
import android.widget.RelativeLayout;

import com.wellezo.base.recycler.RefreshRecyclerLayout;
import com.wellezo.base.widgit.CircularProgressView;
import com.wellezo.util.UiUtils;

public class ProgressHeader extends RefreshHeader {

	private CircularProgressView progressView;

	public ProgressHeader(int height, int triggerHeight) {
		super(height, triggerHeight);
	}

	@Override
	public float onPull(float listHeadMove, float dragging) {
		// Not clamped: a drag of 45 with height 30 gives 1.5.
		float progress = Math.abs(dragging) / height;
		progressView.setProgress(progress);
		// Returns 1 whatever the drag.
		return 1;
	}

	@Override
	public void onStartRefresh() {

	}

	@Override
	public void attachTo(RefreshRecyclerLayout parent) {
		progressView = new CircularProgressView(parent.getContext());
		RelativeLayout.LayoutParams lp = parent.createLayoutParams();
		lp.width = UiUtils.dpToPx(32);
		lp.height = UiUtils.dpToPx(32);
		int margin = UiUtils.dpToPx(10);
		// From API 19 the status bar height is added to the 15dp top margin.
		if (Build.VERSION.SDK_INT >= 19) {
			lp.setMargins(margin, UiUtils.getStatusBarHeight(parent.getContext())+ UiUtils.dpToPx(15), margin, margin);
		} else {
			lp.setMargins(margin, UiUtils.dpToPx(15), margin, margin);
		}
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parent.addView(progressView, lp);
	}

	@Override
	public void onRefreshComplete(boolean succeed) {
		progressView.stop();
	}

	@Override
	public void onStopRefresh() {
		progressView.start();
	}

	@Override
	public void detachFrom(RefreshRecyclerLayout parent) {
		parent.removeView(progressView);
	}
}
