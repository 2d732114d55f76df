/*
 * Drives a row of up to seven numbered step markers and the six connector lines between them, from
 * a list of Orders. The constructor runs bindViews, which looks up the views once and pairs each
 * marker after the first with the line that leads into it. setSteps then binds each used slot
 * through StepItem.bindStep with its 1-based number, and passes null for the unused slots so they
 * are hidden.
 */
package com.privara.fragment.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.game.order.Order;

import java.util.List;

class StepIndicator {

	/**
	 * Always seven entries once bindViews has run; index i is shown as step i + 1.
	 */
	private StepItem[] steps;

	public StepIndicator(View v) {
		bindViews(v);
	}

	/**
	 * The first slot has no leading line, which is why every line access is null-checked.
	 */
	class StepItem {
		final TextView numberView;
		final ImageView lineView;

		public StepItem(TextView numberView, ImageView lineView) {
			super();
			this.numberView = numberView;
			this.lineView = lineView;
		}

		/**
		 * A null step hides both the marker and its leading line. A non-null step makes them
		 * visible again, so a reused indicator can grow back.
		 */
		public void bindStep(Order step, int number) {
			if (step == null) {
				numberView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
			} else {
				numberView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				// Status 1000 shows an icon with no number, and the other listed statuses show the
				// 1-based number. Unlisted statuses leave the text and background as they were.
				switch (step.getStatus()) {
				// The statuses -1, 1001, -2 and -3 use the weixuan background, while 0, 101 and 2
				// use xuanzhong.
				case -1:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_weixuan);
					break;
				case 0:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_xuanzhong);
					break;
				case 1000:
					numberView.setText("");
					numberView.setBackgroundResource(R.drawable.ic_award_selected);
					break;
				case 101:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_xuanzhong);
					break;
				case 2:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_xuanzhong);
					break;
				case 1001:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_weixuan);
					break;
				case -2:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_weixuan);
					break;
				case -3:
					numberView.setText(String.format("%d", number));
					numberView.setBackgroundResource(R.drawable.bg_buzhou_weixuan);
					break;
				}
			}
		}
	}

	public void bindViews(View v) {
		TextView step1 = (TextView) v.findViewById(R.id.iv_step1);
		TextView step2 = (TextView) v.findViewById(R.id.iv_step2);
		TextView step3 = (TextView) v.findViewById(R.id.iv_step3);
		TextView step4 = (TextView) v.findViewById(R.id.iv_step4);
		TextView step5 = (TextView) v.findViewById(R.id.iv_step5);
		TextView step6 = (TextView) v.findViewById(R.id.iv_step6);
		TextView step7 = (TextView) v.findViewById(R.id.iv_step7);
		ImageView line1 = (ImageView) v.findViewById(R.id.iv_line1);
		ImageView line2 = (ImageView) v.findViewById(R.id.iv_line2);
		ImageView line3 = (ImageView) v.findViewById(R.id.iv_line3);
		ImageView line4 = (ImageView) v.findViewById(R.id.iv_line4);
		ImageView line5 = (ImageView) v.findViewById(R.id.iv_line5);
		ImageView line6 = (ImageView) v.findViewById(R.id.iv_line6);
		steps = new StepItem[] {
				new StepItem(step1, null),
				new StepItem(step2, line1),
				new StepItem(step3, line2),
				new StepItem(step4, line3),
				new StepItem(step5, line4),
				new StepItem(step6, line5),
				new StepItem(step7, line6) };
	}

	// Shows at most seven steps; the remaining slots are hidden.
	public void setSteps(List<Order> steps) {
		int max = 7;
		// A null or empty list returns early and leaves every slot as previously bound; nothing is
		// hidden.
		if (null != steps && steps.size() > 0) {
			int tsc = steps.size();
			int c = tsc > 7 ? 7 : tsc;
			for (int i = 0; i < c; i++) {
				this.steps[i].bindStep(steps.get(i), i + 1);
			}
			if (c < max) {
				for (int i = c; i < max; i++) {
					this.steps[i].bindStep(null, i + 1);
				}
			}
		}

	}
}
