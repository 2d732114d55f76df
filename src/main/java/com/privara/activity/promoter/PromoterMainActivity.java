/*
 * Runs the promoter account screen, which shows the RMB balance, a withdraw button and menu rows
 * that open related promoter screens. The button label comes from three inputs: the balance from
 * BalanceManager, cashLimit from a CashLimitScheduler and availableRmb from FirstRmbPopup or
 * AllowAmountScheduler. refreshWithdrawText recomputes the label each time one of them arrives,
 * and a broadcast receiver refreshes the balance when it changes. Leaving by the back key or the
 * title's left item sets RESULT_OK for the screen that opened it.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privara.R;
import com.privara.base.activity.DataLoadTransActivity;
import com.privara.libs.utils.promoter.NumberRaiseText;
import com.privara.module.account2.AllowAmountScheduler;
import com.privara.module.account2.CashLimitScheduler;
import com.privara.module.account2.FirstRmbPopup;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

public class PromoterMainActivity extends DataLoadTransActivity implements View.OnClickListener{

	private NumberRaiseText moneyText;
	private Button withdrawButton;

	/**
	 * Updates the balance text and the withdraw label on the balance-changed broadcast; registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver rmbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.privara.rmbchanged".equals(intent.getAction())) {
				moneyText.setText(String.format("%.2f", BalanceManager.getInstance().getRmbBalance()));
				refreshWithdrawText();
			}
		}
	};
	/**
	 * Both values use -1 to mean not loaded yet; refreshWithdrawText keeps the plain label until
	 * each of them is zero or more.
	 */
	private float availableRmb = -1;
	private float cashLimit = -1;

	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PromoterMainActivity.class);
		// Opened for a result with request code 1122; onLeftItemClick and onBackPressed set
		// RESULT_OK before closing.
		activity.startActivityForResult(intent, 1122);
	}

	private void initViews() {
		moneyText = (NumberRaiseText) findViewById(R.id.tv_money);
		
		findViewById(R.id.rl_earnings).setOnClickListener(this);
		findViewById(R.id.rl_count_record).setOnClickListener(this);
		findViewById(R.id.rl_withdraw).setOnClickListener(this);
		findViewById(R.id.rl_count_recruit).setOnClickListener(this);
		findViewById(R.id.rl_recruit).setOnClickListener(this);
		findViewById(R.id.rl_rules).setOnClickListener(this);
		findViewById(R.id.rl_settings).setOnClickListener(this);
		withdrawButton = (Button) findViewById(R.id.btn_withdraw);
		withdrawButton.setOnClickListener(this);
		moneyText.setText(String.format("%.2f", BalanceManager.getInstance().getRmbBalance()));

		// Each time moneyText is attached, a new FirstRmbPopup loads the withdrawable amount into
		// availableRmb; its confirm action launches the same withdrawal as the button.
		moneyText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				new FirstRmbPopup(PromoterMainActivity.this) {
					@Override
					protected void onRmbLoaded(float allowedCnt) {
						availableRmb = allowedCnt;
						refreshWithdrawText();
					}

					@Override
					protected void onConfirmed() {
						Analytics.trackModuleClick("推广员 提现");
						PromoterWithdraw.launchWithdraw(PromoterMainActivity.this, availableRmb);
					}
				}.loadFirstRmb();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
	}

	private void refreshWithdrawText() {
		String text = "提现";
		if (cashLimit >= 0 && availableRmb >= 0) {
			float balance = BalanceManager.getInstance().getRmbBalance();
			// When the balance reaches cashLimit or nothing is available, the balance is rounded
			// down to tens: 57.3 minus (57.3 % 10 = 7.3) gives "可提现50元". With cashLimit 100, a
			// balance of 57.3 and availableRmb 20.5, the label is "可提现20.50元" instead.
			if (balance >= cashLimit || availableRmb == 0) {
				float balanceInTens = balance - (balance % 10);
				text = String.format("可提现%.0f元", balanceInTens);
			} else if (availableRmb > 0) {
				text = String.format("可提现%.2f元", availableRmb);
			}
		}
		withdrawButton.setText(text);
	}

	@Override
	public void onLeftItemClick(int viewId) {
		setResult(Activity.RESULT_OK);
		super.onLeftItemClick(viewId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 123 with RESULT_OK and a positive availableRmb starts a new query. The
		// button is disabled while the query runs and enabled again in both the success and the
		// failure callback.
		if (resultCode == Activity.RESULT_OK && requestCode == 123 && availableRmb > 0) {
			showLoading();
			withdrawButton.setEnabled(false);
			new AllowAmountScheduler() {
				protected void onAllowAmountLoaded(Float amount, boolean isFromCache) {
					hideLoading();
					withdrawButton.setEnabled(true);
					availableRmb = amount;
					refreshWithdrawText();
				}

				@Override
				protected void onFailed(int code, String msg) {
					hideLoading();
					withdrawButton.setEnabled(true);
				}

				@Override
				protected void onSuccess(Object result, boolean isFromCache) {
					onAllowAmountLoaded((Float) result, isFromCache);
				}
			}.queryAllowAmount(UserCenter.getCurrentUid());
		}
		// The superclass receives every result, whether or not the amount was queried again.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_count_record:
			PromoterDividentRecordActivity.start(PromoterMainActivity.this);
			break;
		case R.id.rl_earnings:
			PromoterAccountEarningsActivity.start(PromoterMainActivity.this);
			break;
		case R.id.btn_withdraw:
			Analytics.trackModuleClick("推广员 提现");
			PromoterWithdraw.launchWithdraw(PromoterMainActivity.this, availableRmb);
			break;
		case R.id.rl_withdraw:
			PromoterAccountWithdrawActivity.start(PromoterMainActivity.this);
			break;
		case R.id.rl_count_recruit:
			PromoterRecruitQuantityActivity.launch(PromoterMainActivity.this);
			break;
		case R.id.rl_recruit:
			Analytics.trackModuleClick("招募小伙伴");
			try {
				// Building or showing the share menu can throw; the exception is turned into a
				// toast asking the user to wait for data.
				new ShareMenu(PromoterMainActivity.this, 1001, UserCenter.getAccount()).show();
			} catch (Exception e) {
				ToastUtils.showShort("数据还未加载完，请耐心等候哦！");
			}
			break;
		case R.id.rl_rules:
			PromoterRule.launch(PromoterMainActivity.this);
			break;
		case R.id.rl_settings:
			// Promoters with the flag set open the settings screen; all others go to setting a
			// withdrawal password first.
			if (UserCenter.getInstance().isPromoterFlagged()) {
				PromoterSetting.launch(PromoterMainActivity.this);
			} else {
				PromoterSetPassword.launchSetWithdrawPassword(PromoterMainActivity.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_user_account);
		initTitleBar();
		setTitleLeftIcon(R.drawable.wellezo_ic_back_unselected);
		setTitleRightButton(0,false);
		showSearchText("账户");
		setTitleTextColor(Color.WHITE);

		// initViews must run before the receiver is registered, because the receiver writes to
		// moneyText and withdrawButton.
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.privara.rmbchanged");
		registerReceiver(rmbReceiver, intentFilter);

		BalanceManager.getInstance().refreshPromoterInfo();
		Analytics.trackModuleClick("推广员中心");
		new CashLimitScheduler(){
			protected void onCashLimitLoaded(Integer limit, boolean cached) {
				// The loaded limit is divided by 100 before it is compared with the balance, so
				// 5000 becomes 50.0. On failure cashLimit stays at -1 and the button keeps its
				// plain label.
				cashLimit = ((float) limit) / 100;
				refreshWithdrawText();
			}

			@Override
			protected void onFailed(int code, String msg) {

			}

			@Override
			protected void onSuccess(Object result, boolean cached) {
				onCashLimitLoaded((Integer) result, cached);
			}
		}.loadCashLimit();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(rmbReceiver);
		super.onDestroy();
	}
}
