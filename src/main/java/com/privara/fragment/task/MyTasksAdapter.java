/*
 * Binds a two-kind pinned list: header rows show a date string, and task rows show an Order's
 * icon, description, optional remaining count, type label, start countdown and a status button.
 * HolderPinnedAdapter gets a holder from createDataHolder or createTagHolder. Each holder inflates
 * its layout once in createItemView and caches the child views, then setItemData rebinds them from
 * getItem(position), a TagItem that wraps the Order. The status that drives the button and
 * countdown comes from getParentOrSelf(), not from the row's own Order. Headers made through
 * getListTag take their tag text from an Order's start date.
 */
package com.privara.fragment.task;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.order.Order;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

public class MyTasksAdapter extends HolderPinnedAdapter {

	/**
	 * One loader instance serves every row; this adapter never cancels a load, so a recycled row
	 * simply gets a new displayImage request.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private final DisplayImageOptions imageOptions;

	public MyTasksAdapter(Context context) {
		super(context);
		// Built once in the constructor so that every row reuses the same options: a white stub
		// and a 6dp radius, converted to pixels here.
		imageOptions = ImageLoaderHelper.stubImageRadiusOptions(Color.WHITE, ViewUtils.dp2px(6));
	}

	/**
	 * Holds the view references for one task row. setItemData relies on createItemView having run
	 * first, because it writes to the views cached there.
	 */
	class TaskDataHolder implements Holder {
		ImageView iconView;
		TextView statusButton;
		TextView titleView;
		TextView label1View, label2View, label3View;

		@Override
		public View createItemView(int viewType) {
			View v = View.inflate(getContext(), R.layout.it_taskmys_item, null);
			iconView = (ImageView) v.findViewById(R.id.iv_icon);
			statusButton = (TextView) v.findViewById(R.id.tv_status);
			titleView = (TextView) v.findViewById(R.id.tv_title);

			label1View = (TextView) v.findViewById(R.id.tv_label1);
			label2View = (TextView) v.findViewById(R.id.tv_label2);
			label3View = (TextView) v.findViewById(R.id.tv_label3);
			return v;
		}

		@Override
		public void setItemData(int position) {
			// At a data position, the item must be a TagItem whose payload is an Order; a header
			// item here would fail the cast.
			final Order task = (Order) ((TagItem) getItem(position)).getT();
			
			titleView.setText(task.getDesc());
			// getGameInfo() must be non-null for every task, since its icon URL is read without a
			// check.
			imageLoader.displayImage(task.getGameInfo().getIconUrl(), iconView, imageOptions);
			// Uses the row's own status, not the parent's. Status 0 with 3 remaining shows "剩余3份".
			// A remaining value of -1, or any nonzero status, hides the label.
			if (task.getStatus() == 0 && task.getRemaining() >= 0) {
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(String.format("剩余%d份", task.getRemaining()));
			} else {
				label2View.setVisibility(View.GONE);
			}
			// Amounts 11 to 13 share one label, and 14 and 15 each have their own. Any other
			// amount sets GONE, so a reused row never keeps the previous row's label.
			if (11 == task.getAmount() || 12 == task.getAmount() || 13 == task.getAmount()) {
				label3View.setVisibility(View.VISIBLE);
				label3View.setText("试玩");
			} else if (14 == task.getAmount()) {
				label3View.setVisibility(View.VISIBLE);
				label3View.setText("截图");
			} else if (15 == task.getAmount()) {
				label3View.setVisibility(View.VISIBLE);
				label3View.setText("分享");
			} else {
				label3View.setVisibility(View.GONE);
			}
			// Stays -2 when there is no parent. That case hides label1 and falls to the disabled
			// "未开启" button.
			int parent = -2;
			Order parentTask = task.getParentOrSelf();
			if (parentTask != null) {
				parent = parentTask.getStatus();
				// When a parent exists, its amount decides label3 and replaces whatever the task's
				// own amount set above.
				if (11 == parentTask.getAmount() || 12 == parentTask.getAmount() || 13 == parentTask.getAmount()) {
					label3View.setVisibility(View.VISIBLE);
					label3View.setText("试玩");
				} else if (14 == parentTask.getAmount()) {
					label3View.setVisibility(View.VISIBLE);
					label3View.setText("截图");
				} else if (15 == parentTask.getAmount()) {
					label3View.setVisibility(View.VISIBLE);
					label3View.setText("分享");
				} else {
					label3View.setVisibility(View.GONE);
				}
			}
			// The countdown appears only for parent status -1. For example, getDaysSinceStart() of
			// 3 shows "3天后开启", while 0 or less hides the label.
			if (-1 == parent) {
				label1View.setVisibility(View.VISIBLE);
				// Binding writes the task's sort key into its priority every time this row is
				// bound.
				task.setPriority(task.getSortKey());
				int daysLeft = task.getDaysSinceStart();
				if (daysLeft > 0) {
					label1View.setText(String.format("%d天后开启", daysLeft));
				} else {
					label1View.setVisibility(View.GONE);
				}
			} else {
				label1View.setVisibility(View.GONE);
			}
			// Each case sets enabled state, text, text color and background together. A status
			// that reaches default gets a blank, disabled button, since row views are reused and
			// would otherwise keep the previously bound row's state.
			switch (parent) {
			case 1000:
				statusButton.setEnabled(true);
				statusButton.setText("已完成");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case -1:
				statusButton.setEnabled(false );
				statusButton.setText("未开始");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.blue_background));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case 1:
				statusButton.setEnabled(true);
				statusButton.setText("任务重做");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.white));
				statusButton.setBackgroundResource(R.drawable.sl_blue_btn_3dp);
				break;
			// These three statuses share the same actionable blue button.
			case -4:
			case 0:
			case 2:
				statusButton.setEnabled(true);
				statusButton.setText("去完成");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.white));
				statusButton.setBackgroundResource(R.drawable.sl_blue_btn_3dp);
				break;
			case -3:
				statusButton.setEnabled(false);
				statusButton.setText("已结束");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case 1001:
				statusButton.setEnabled(false);
				statusButton.setText("任务失败");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case 101:
				statusButton.setEnabled(true);
				statusButton.setText("待发奖");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.blue_background));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case -2:
				statusButton.setEnabled(false);
				statusButton.setText("未开启");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.blue_background));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case -7:
				statusButton.setEnabled(false);
				statusButton.setText("没有名额");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			case -5:
				statusButton.setEnabled(true);
				statusButton.setText("已下线");
				statusButton.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			default:
				statusButton.setEnabled(false);
				statusButton.setText("");
				statusButton.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				break;
			}
		}
	};

	/**
	 * Header row that shows the group text above a run of tasks.
	 */
	class TagHolder implements Holder {
		TextView tagView;
		@Override
		public View createItemView(int viewType) {
			View v = View.inflate(getContext(), R.layout.it_taskcenter_tag, null);
			tagView = (TextView) v.findViewById(R.id.tv_dot);
			v.setClickable(false);
			return v;
		}
		@Override
		public void setItemData(int position) {
			// Uses the no-argument getTagStr() of the header item, not the getTagStr(Object)
			// override defined in createTagItem.
			String tag = ((TagItem) getItem(position)).getTagStr();
			tagView.setText(tag);
		}
	};

	@Override
	protected Holder createDataHolder() {
		return new TaskDataHolder();
	}

	@Override
	protected Holder createTagHolder() {
		return new TagHolder();
	}

	/**
	 * Headers requested by title are built by createTagItem, so they use the same start-date tag
	 * rule.
	 */
	@Override
	public ListTag getListTag(String title) {
		return createTagItem(title);
	}

	/**
	 * Wraps the given string. Because TagItem is used raw, getTagStr receives Object and casts it
	 * to Order, so it may only be called with Orders.
	 */
	public TagItem<Order> createTagItem(String date) {
		return new TagItem(date) {

			@Override
			protected String getTagStr(Object t) {
				return getStartDateTag((Order) t);
			}

			protected String getStartDateTag(Order task) {
				return task.getStartDate();
			}

		};
	}

}
