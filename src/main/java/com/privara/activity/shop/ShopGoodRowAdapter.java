/*
 * Same two-per-row layout as ShopGoodAdapter: rows = ceil(items / 2), and row p shows items 2p and
 * 2p+1. Each half also gets a corner badge chosen by priority, plus a sold-out overlay and
 * alternate image options when the item's total is 0. Clicking a half builds an intent for
 * ShopGoodDetail. It carries the item and the current balance from BalanceManager.
 */
package com.privara.activity.shop;

import android.content.Context;
import android.content.Intent;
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
import com.privara.module.mall2.BalanceManager;
import com.privara.tools.image.ImageLoaderHelper;

public class ShopGoodRowAdapter extends Adapter<Task> {

	public ShopGoodRowAdapter(Context context) {
		super(context);
	}

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read on each click, so the detail screen receives the balance at click time.
	 */
	private final BalanceManager userWallet = BalanceManager.getInstance();

	private final DisplayImageOptions imageOptions = ImageLoaderHelper.plainOptions();

	/**
	 * Used instead of imageOptions for items whose total is 0.
	 */
	private final DisplayImageOptions grayImageOptions = ImageLoaderHelper.roundedOptions(0.0F);

	private int getRawCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		int raw = super.getCount();
		// Rows, not items: 3 items give 1 + 1 = 2 rows.
		return raw % 2 + raw / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task leftItem = getItem(position * 2);
		Task rightItem = null;
		// True only when item 2p+1 exists. With 3 items, row 1 checks 4 <= 3 and gets no right
		// item.
		if (position * 2 + 2 <= getRawCount()) {
			rightItem = getItem(position * 2 + 1);
		}

		ShopGoodRowHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_list_shop_good, null);
			holder = new ShopGoodRowHolder();
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_left);
			holder.leftImage = (ImageView) holder.leftLayout.findViewById(R.id.shop_image);
			holder.leftTitle = (TextView) holder.leftLayout.findViewById(R.id.shop_title);
			holder.leftValue = (TextView) holder.leftLayout.findViewById(R.id.shop_value);
			holder.leftCondition = (TextView) holder.leftLayout.findViewById(R.id.tv_shop_condition);// 条件限制
			holder.leftTag = (ImageView) holder.leftLayout.findViewById(R.id.iv_shop_tag);
			holder.leftSaleOff = (ImageView) holder.leftLayout.findViewById(R.id.iv_saleoff);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_right);
			holder.rightImage = (ImageView) holder.rightLayout.findViewById(R.id.shop_image);
			holder.rightTitle = (TextView) holder.rightLayout.findViewById(R.id.shop_title);
			holder.rightValue = (TextView) holder.rightLayout.findViewById(R.id.shop_value);
			holder.rightCondition = (TextView) holder.rightLayout.findViewById(R.id.tv_shop_condition);
			holder.rightTag = (ImageView) holder.rightLayout.findViewById(R.id.iv_shop_tag);
			holder.rightSaleOff = (ImageView) holder.rightLayout.findViewById(R.id.iv_saleoff);
			// Listeners are attached once per created view. Clicks resolve their item through
			// holder.position, which each bind refreshes.
			holder.setListeners();
			convertView.setTag(holder);
		} else {
			holder = (ShopGoodRowHolder) convertView.getTag();
		}

		// Badge priority is open, then locked, then quota > 0. An item that is both open and
		// quota-limited shows only the first badge.
		holder.position = position;

		//标签
		if (leftItem.isOpen()) {
			holder.leftTag.setVisibility(View.VISIBLE);
			holder.leftTag.setImageResource(R.drawable.tg_hot);
		} else if (leftItem.isLocked()) {
			holder.leftTag.setVisibility(View.VISIBLE);
			holder.leftTag.setImageResource(R.drawable.tg_recomand);
		} else if (leftItem.getQuota() > 0) {
			holder.leftTag.setVisibility(View.VISIBLE);
			holder.leftTag.setImageResource(R.drawable.tg_limit);
		} else {
			holder.leftTag.setVisibility(View.GONE);
		}

		// A total of 0 shows the sold-out overlay and loads the image with grayImageOptions.
		if (leftItem.getTotal() == 0) {
			holder.leftSaleOff.setVisibility(View.VISIBLE);
			imageLoader.displayImage(leftItem.getText(), holder.leftImage, grayImageOptions);

		} else {
			holder.leftSaleOff.setVisibility(View.GONE);
			imageLoader.displayImage(leftItem.getText(), holder.leftImage, imageOptions);
		}
		holder.leftTitle.setText(leftItem.getCode());
		holder.leftValue.setText(String.format("%d", leftItem.getProgress()));
		// A positive quota shows the per-person limit, and anything else shows the unlimited text.
		if (leftItem.getQuota() > 0) {
			holder.leftCondition.setText(String.format("每人限领%d件", leftItem.getQuota()));
		} else {
			holder.leftCondition.setText("每人领取数不限");
		}

		// Mirrors the left-half binding for item 2p+1 when it exists.
		if (rightItem != null) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			//标签
			if (rightItem.isOpen()) {
				holder.rightTag.setVisibility(View.VISIBLE);
				holder.rightTag.setImageResource(R.drawable.tg_hot);
			} else if (rightItem.isLocked()) {
				holder.rightTag.setVisibility(View.VISIBLE);
				holder.rightTag.setImageResource(R.drawable.tg_recomand);
			} else if (rightItem.getQuota() > 0) {
				holder.rightTag.setVisibility(View.VISIBLE);
				holder.rightTag.setImageResource(R.drawable.tg_limit);
			} else {
				holder.rightTag.setVisibility(View.GONE);
			}

			if (rightItem.getTotal() == 0) {
				holder.rightSaleOff.setVisibility(View.VISIBLE);
				imageLoader.displayImage(rightItem.getText(), holder.rightImage, grayImageOptions);

			} else {
				holder.rightSaleOff.setVisibility(View.GONE);
				imageLoader.displayImage(rightItem.getText(), holder.rightImage, imageOptions);
			}
			holder.rightTitle.setText(rightItem.getCode());
			holder.rightValue.setText(String.format("%d", rightItem.getProgress()));
			if (rightItem.getQuota() > 0) {
				holder.rightCondition.setText(String.format("每人限领%d件", rightItem.getQuota()));
			} else {
				holder.rightCondition.setText("每人领取数不限");
			}
		} else {
			// INVISIBLE keeps the empty half's space, so the left item keeps its width.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ShopGoodRowHolder implements View.OnClickListener {
		RelativeLayout leftLayout;
		ImageView leftImage;
		ImageView leftTag;
		ImageView leftSaleOff;
		TextView leftTitle;
		TextView leftCondition;
		TextView leftValue;

		RelativeLayout rightLayout;
		ImageView rightImage;
		ImageView rightTag;
		ImageView rightSaleOff;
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
			Intent intent = null;
			switch (v.getId()) {
				case R.id.rl_item_left: {
					// The left half of row p always maps to item 2p, which exists for every row
					// getCount reports.
					int good_position = position * 2;
					Task good = getItem(good_position);
					intent = new Intent(getContext(), ShopGoodDetail.class);
					intent.putExtra("good", good);
					// The detail screen receives the item under "good" and the balance under
					// "restCurrency".
					intent.putExtra("restCurrency", userWallet.getMoney());
					break;
				}
				case R.id.rl_item_right: {
					// The right half opens an item only when item 2p+1 exists.
					if (position * 2 + 2 <= getRawCount()) {
						Task good = getItem(position * 2 + 1);
						intent = new Intent(getContext(), ShopGoodDetail.class);
						intent.putExtra("good", good);
						intent.putExtra("restCurrency", userWallet.getMoney());

					}
					break;
				}
				default: {
					break;
				}
			}
			getContext().startActivity(intent);
		}

	}
}
