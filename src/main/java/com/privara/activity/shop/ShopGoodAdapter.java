/*
 * Lays goods out two per list row. getCount reports rows, and row p shows items 2p and 2p+1. When
 * the item count is odd, the right half of the last row is hidden. Each row's holder listens for
 * clicks on both halves and maps the clicked half back to an item index. It marks that item open
 * and starts ShopGoodDetail with it.
 */
package com.privara.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model2.Task;
import com.privara.libs.base.adapter.Adapter;
import com.privara.tools.image.ImageLoaderHelper;
import com.wellezo.activity.debug.DebugLogger;

public class ShopGoodAdapter extends Adapter<Task> {

	public ShopGoodAdapter(Context context) {
		super(context);
	}

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private final DisplayImageOptions imageOptions = ImageLoaderHelper.defaultOptions();

	/**
	 * The item count of the base adapter, as opposed to the row count getCount reports.
	 */
	private int getRawCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		int raw = super.getCount();
		// Rounds item count up to rows: 5 items give 1 + 2 = 3 rows, and 4 items give 0 + 2 = 2.
		return raw % 2 + raw / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task leftItem = getItem(position * 2);
		Task rightItem = null;
		// True only when item 2p+1 exists. For 5 items and row 2, 6 <= 5 fails, so the last row
		// has no right item.
		if (position * 2 + 2 <= getRawCount()) {
			rightItem = getItem(position * 2 + 1);
		}

		ShopGoodHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_list_shop_good, null);
			holder = new ShopGoodHolder();
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_left);
			holder.leftImage = (ImageView) holder.leftLayout.findViewById(R.id.shop_image);
			holder.leftTitle = (TextView) holder.leftLayout.findViewById(R.id.shop_title);
			holder.leftValue = (TextView) holder.leftLayout.findViewById(R.id.shop_value);
			holder.leftCondition = (TextView) holder.leftLayout.findViewById(R.id.tv_shop_condition);// 条件限制
			holder.leftTag = (ImageView) holder.leftLayout.findViewById(R.id.iv_shop_tag);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_right);
			holder.rightImage = (ImageView) holder.rightLayout.findViewById(R.id.shop_image);
			holder.rightTitle = (TextView) holder.rightLayout.findViewById(R.id.shop_title);
			holder.rightValue = (TextView) holder.rightLayout.findViewById(R.id.shop_value);
			holder.rightCondition = (TextView) holder.rightLayout.findViewById(R.id.tv_shop_condition);
			holder.rightTag = (ImageView) holder.rightLayout.findViewById(R.id.iv_shop_tag);
			// Listeners are set once per created view. Clicks find their item through
			// holder.position, which every bind updates.
			holder.setListeners();
			convertView.setTag(holder);
		} else {
			holder = (ShopGoodHolder) convertView.getTag();
		}

		holder.position = position;
		holder.leftTitle.setText(leftItem.getCode());
		holder.leftValue.setText(String.format("%d", leftItem.getProgress()));
		if (leftItem.getQuota() > 0) {
			holder.leftCondition.setText(String.format("每人限领%d件", leftItem.getQuota()));
		} else {
			holder.leftCondition.setText("每人领取数不限");
		}
		// The image URL comes from getText, falling back to getDetail when that is null or empty.
		String image = leftItem.getText();
		if (TextUtils.isEmpty(image)) {
			image = leftItem.getDetail();
		}
		imageLoader.displayImage(image, holder.leftImage, imageOptions);
		DebugLogger.logDebug(leftItem.getText());
		if (rightItem != null) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightTitle.setText(rightItem.getCode());
			holder.rightValue.setText(String.format("%d", rightItem.getProgress()));
			if (rightItem.getQuota() > 0) {
				holder.rightCondition.setText(String.format("每人限领%d件", rightItem.getQuota()));
			} else {
				holder.rightCondition.setText("每人领取数不限");
			}
			String rightImage = rightItem.getText();
			if (TextUtils.isEmpty(rightImage)) {
				rightImage = rightItem.getDetail();
			}
			imageLoader.displayImage(rightImage, holder.rightImage, imageOptions);
		} else {
			// INVISIBLE rather than GONE keeps the empty half's space in the row layout.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ShopGoodHolder implements View.OnClickListener {
		RelativeLayout leftLayout;
		ImageView leftImage;
		ImageView leftTag;
		TextView leftTitle;
		TextView leftCondition;
		TextView leftValue;

		RelativeLayout rightLayout;
		ImageView rightImage;
		ImageView rightTag;
		TextView rightTitle;
		TextView rightCondition;
		TextView rightValue;

		int position;

		public void setListeners() {
			leftLayout.setOnClickListener(this);
			rightLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_item_left: {
					int good_position = position * 2;
					Task good = getItem(good_position);
					good.setOpenFlag(true);
					// The cast requires the adapter to be built with an Activity context.
					ShopGoodDetail.start((Activity) getContext(), good);
					break;
				}
				case R.id.rl_item_right: {
					// Re-checks that a right item exists before opening it.
					if (position * 2 + 2 <= getRawCount()) {
						Task good = getItem(position * 2 + 1);
						good.setOpenFlag(true);
						ShopGoodDetail.start((Activity) getContext(), good);
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
