/*
 * Shows one gift's details from a serialized gift and user id passed in the launching intent.
 * onCreate binds every view, fills the title, icon and description, and lets updateActionButton
 * choose the label, button text and colours from the gift's state. The web view and content layout
 * are hidden and a loading spinner starts before LoadRunnable is started on its own thread, last
 * of all. The gift is kept in the static currentGift, which updateActionButton and the listener
 * and runnable objects built from this activity can reach.
 */
package com.privara.tabpage.my.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.image.cache.CacheHelper;
import com.privara.R;
import com.privara.adapter.GiftListAdapter2;
import com.privara.floatview.helper.FloatViewHelper;
import com.privara.libs.bean.ActivityInfo;
import com.privara.libs.util.HttpRequest;
import com.privara.libs.util.ImageLoadListener;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

/**
 * 显示礼包的详细信息
 * 
 */
public class MyGiftDetailActivity extends Activity {

	/**
	 * Static, so it is shared by every instance and overwritten on each onCreate;
	 * updateActionButton and onCreate dereference it without a null check.
	 */
	public static ActivityInfo currentGift = null;

	private ImageView backButton;

	RelativeLayout rootLayout;

	ImageView loadingIcon;

	private TextView titleText;

	private TextView giftTitle;

	private TextView giftDesc;

	private TextView remainLabel;

	private TextView valueText;

	private TextView actionButton;

	ImageView webPlaceholder = null;

	LinearLayout contentLayout;

	private ImageView giftIcon = null;

	VideoEnabledWebView webView = null;

	/**
	 * Stays -1 when the intent carries no "uid" extra.
	 */
	public int uid = -1;

	private static final int MSG_LOADED = 1;

	private static final int MSG_ERROR = 2;

	private static final int MSG_EXPIRED = 11;

	private static final int MSG_TICK = 10;

	private CacheHelper imageLoader = null;

	GiftListAdapter2 emptyAdapter = FloatViewHelper.DEFAULT_ADAPTER;

	Handler handler = new Handler(new HandlerCallback(this));

	Runnable loadRunnable = new LoadRunnable(this);

	/**
	 * The order of the checks decides the state: expired first, then a non-blank card number, then
	 * a positive remaining count, else "all claimed". For example, a gift that is not expired, has
	 * a card number and has 5 remaining shows "Card number:" with "Copy card number", because the
	 * card number check comes first. An expired gift shows its remaining count even if it has a
	 * card number.
	 */
	final void updateActionButton() {
		if (currentGift.isExpired()) {
			remainLabel.setText("剩余：");
			actionButton.setText("已过期");
			actionButton
					.setBackgroundResource(R.drawable.mine_gift_expired_active);
			valueText.setText(currentGift.getRemain() + "");
			valueText
					.setTextColor(getResources().getColorStateList(R.drawable.mine_gift_expired_value_active));
		} else if (!HttpRequest.isBlank(currentGift.getCardNumber())) {
			remainLabel.setText("卡号：");
			actionButton.setText("复制卡号");
			actionButton.setBackgroundResource(R.drawable.bg_bt_green);
			valueText.setText(currentGift.getCardNumber() + "");
			valueText
					.setTextColor(getResources().getColorStateList(R.drawable.mine_gift_new_value_active));
		} else if (currentGift.getRemain() > 0) {
			remainLabel.setText("剩余：");
			actionButton.setText("立即领取");
			actionButton.setBackgroundResource(R.drawable.bg_bt_green);
			valueText.setText(currentGift.getRemain() + "");
			valueText
					.setTextColor(getResources().getColorStateList(R.drawable.mine_gift_new_value_active));
		} else {
			remainLabel.setText("剩余：");
			actionButton.setText("已领完");
			actionButton
					.setBackgroundResource(R.drawable.mine_gift_expired_active);
			valueText.setText(currentGift.getRemain() + "");
			valueText
					.setTextColor(getResources().getColorStateList(R.drawable.mine_gift_expired_value_active));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift_details);

		Intent intent = getIntent();

		// Both keys match the Bundle that MyGiftMainActivity.onItemClick puts into its intent; the
		// gift must be present because it is used right away.
		currentGift = (ActivityInfo) intent.getSerializableExtra("gift");
		uid = intent.getIntExtra("uid", -1);

		imageLoader = CacheHelper.getInstance();

		giftIcon = (ImageView) findViewById(R.id.gift_icon);
		giftTitle = (TextView) findViewById(R.id.gift_name);
		giftDesc = (TextView) findViewById(R.id.gift_desc);
		remainLabel = (TextView) findViewById(R.id.gift_remain_label);
		valueText = (TextView) findViewById(R.id.gift_remain);

		webView = (VideoEnabledWebView) findViewById(R.id.game_detail_webview);

		actionButton = (TextView) findViewById(R.id.gift_action);
		actionButton.setOnClickListener(new ActionClickListener(this));

		webPlaceholder = (ImageView) findViewById(R.id.activity_empty_view);
		contentLayout = (LinearLayout) findViewById(R.id.my_gift_detail_layout);

		backButton = (ImageView) findViewById(R.id.general_title_back_button);
		titleText = (TextView) findViewById(R.id.general_title_text);

		rootLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);
		loadingIcon = (ImageView) findViewById(R.id.activity_loading_icon);

		// The spinner starts before the background load; the web view, its placeholder and the
		// content layout are hidden here, and nothing in onCreate shows them again.
		ImageUtils.startSpin(loadingIcon);

		backButton.setOnClickListener(new DetailBackClickListener(this));

		// Title is the gift name followed by "礼包详情" (gift details).
		titleText.setText(currentGift.getName() + "礼包详情");

		webView.reload();

		webPlaceholder.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);

		contentLayout.setVisibility(View.GONE);

		imageLoader.loadImage(currentGift.getImageUrl(), giftIcon, null,
				new ImageLoadListener());
		giftTitle.setText(currentGift.getName());
		giftDesc.setText(currentGift.getDescription());

		// Every branch of updateActionButton sets remainLabel again, so this text is replaced at
		// once.
		remainLabel.setText("卡号:");

		updateActionButton();

		// Started only after every view field is assigned, so the runnable can find them bound.
		new Thread(loadRunnable).start();
	}

}
