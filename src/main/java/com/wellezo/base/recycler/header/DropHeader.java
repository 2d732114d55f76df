/*
 * Pull-to-refresh header built from a DropView and a result text placed above the top of the
 * layout. attachTo creates both views and sets the trigger and animation heights, and onPull feeds
 * the drag past the trigger to the DropView. onRefreshComplete hides the drop and fades the result
 * text in, and reset brings the drop back and hides the text.
 */
package com.wellezo.base.recycler.header;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellezo.base.recycler.RefreshRecyclerLayout;
import com.wellezo.base.widgit.DropView;
import com.wellezo.util.UiUtils;

public class DropHeader extends RefreshHeader {

	private DropView dropView;
	private TextView resultText;

	public DropHeader(int height, int triggerHeight) {
		super(height, triggerHeight);
	}

	@Override
	public float onPull(float listHeadMove, float dragging) {
		// Negative once the drag passes the trigger height; only then is the DropView moved,
		// otherwise it is just redrawn.
		float dragHeight = triggerHeight - Math.abs(dragging);
		if (dragHeight < 0) {
			dropView.setOffset(0, dragHeight);
			if (dropView.getMode() == 1) {
				// Distance past the trigger over height: with trigger 60, height 30 and a drag of
				// 90, progress is 30 / 30 = 1.
				float progress = -dragHeight / height;
				return dropView.updateProgress(progress);
			}
		} else {
			dropView.invalidate();
		}
		return 1;
	}

	@Override
	public void onStartRefresh() {
		//进入刷新动画
		dropView.startRefreshAnimation();
	}

	@Override
	public void attachTo(RefreshRecyclerLayout parent) {
		dropView = new DropView(parent.getContext());
		dropView.setScale(0.5f, 0.75f);
		dropView.setColor(0xFFA0A0A0);
		RelativeLayout.LayoutParams lp = parent.createLayoutParams();
		// The drop view is 300dp tall with a -255dp top margin, so at rest only its bottom 45dp
		// lies inside the layout.
		lp.width = UiUtils.dpToPx(60);
		lp.height = UiUtils.dpToPx(300);

		int margin = UiUtils.dpToPx(255);
		// These replace the heights given to the constructor.
		setTriggerHeight(UiUtils.dpToPx(60));
		setHeight(UiUtils.dpToPx(30));
		lp.setMargins(0, -margin, 0, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		parent.addView(dropView, lp);

		resultText = new TextView(parent.getContext());
		resultText.setText("刷新成功");
		resultText.setTextColor(0xFFA0A0A0);
		resultText.setTextSize(14);
		resultText.setGravity(Gravity.CENTER);
		lp = parent.createLayoutParams();
		lp.height = UiUtils.dpToPx(60);
		// A negative margin equal to its height places the text fully above the layout's top edge.
		lp.setMargins(0, -lp.height, 0, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parent.addView(resultText, lp);
		resultText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRefreshComplete(boolean succeed) {
		// 收缩动画
		dropView.shrink();
		dropView.setVisibility(View.GONE);

		resultText.setVisibility(View.VISIBLE);
		resultText.setText(succeed ? "刷新成功" : "刷新失败");
		// Fades the result text from transparent to opaque over 300 ms.
		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				resultText.setAlpha(value);
			}
		});
		animator.start();
	}


	@Override
	public void onStopRefresh() {
		dropView.stopRefreshAnimation();
	}

	public void reset() {
		resultText.setVisibility(View.INVISIBLE);
		dropView.shrink();
		dropView.setVisibility(View.VISIBLE);
	}

	@Override
	public void detachFrom(RefreshRecyclerLayout parent) {
		parent.removeView(resultText);
		parent.removeView(dropView);
	}
}
