/*
 * Runs the balance withdrawal page: the user enters an amount and is sent to PromoterVerify to
 * confirm it. initViews shows the bound account, listens for the balance-changed broadcast and
 * loads the minimum amount with CashLimitScheduler; that callback picks normal mode, or reward
 * mode for a fixed first-reward amount, asking AllowAmountScheduler when the launching intent gave
 * no reward amount. onClick checks the amount against the current mode before launching
 * verification, and onActivityResult closes this page with RESULT_OK once verification succeeds.
 * The receiver registered in initViews is unregistered in onDestroy.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.account2.AllowAmountScheduler;
import com.privara.module.account2.CashLimitScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

/**
 * 余额提现页
 * 
 */
public class PromoterWithdraw extends DataLoadActivity implements
		View.OnClickListener {

	private void initViews() {
		// This refresh is not awaited; the hint is updated later by rmbReceiver when the
		// rmbchanged broadcast arrives.
		BalanceManager.getInstance().refreshPromoterInfo();
		nextButton = (Button) findViewById(R.id.btn_next);
		accountText = (TextView) findViewById(R.id.tv_zfb_account);
		hintText = (TextView) findViewById(R.id.tv_hint);
		amountEdit = (EditText) findViewById(R.id.ed_nums);
		hintText.setText("");
		amountEdit.setHint("");
		findViewById(R.id.rl_zfb_account).setOnClickListener(this);
		nextButton.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privara.rmbchanged");
		registerReceiver(rmbReceiver, filter);

		nextButton.setEnabled(false); // 初始时下一步按钮不可点击

		String code = UserCenter.getInstance().getPromoterCode();
		String extra = UserCenter.getInstance().getPromoterExtra();
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(extra)) {
			accountText.setText(String.format("%s(%s)", code, extra));
		}
		// -1 when the caller passed no value, which leads to the AllowAmountScheduler query below.
		firstAmount = getIntent().getFloatExtra("firstRmb", -1);
		CashLimitScheduler cashLimitRequest = new CashLimitScheduler() {

			@Override
			protected void onSuccess(Object result, boolean cache) {
				nextButton.setEnabled(true);
				// The result is in cents, so 1000 becomes 10.00. nextButton is already enabled
				// above, so it stays on even while the reward query is pending.
				minAmount = (Integer) result * 1.0f / 100;// 获得提现最小金额
				float rmb = BalanceManager.getInstance().getRmbBalance();
				// Normal mode is chosen when the balance reaches the minimum or the reward is
				// known to be 0. Example: minimum 10.00, balance 4.50 and firstAmount -1 lead to
				// the query; firstAmount 5.00 goes straight to reward mode.
				if (rmb >= minAmount || firstAmount == 0) {// 可以正常提现
					hideLoading();// 刷完两个数据再关闭对话框
					mode = MODE_NORMAL;
					hintText.setText(String.format(
							"普通提现：满%.2f元以上即可提现，每次提现额度为10的倍数", minAmount));
					amountEdit.setHint(String.format("当前余额%.2f元", rmb));
					nextButton.setEnabled(true);
				} else {
					if (firstAmount < 0) {// 还没有查询是否可以提现首笔金额
						new AllowAmountScheduler() {

							@Override
							protected void onFailed(int code, String msg) {
								hideLoading();
								nextButton.setEnabled(false);
								ToastUtils.showShort("当前不能提现，请稍后再试");
								super.onFailed(code, msg);
							}

							@Override
							protected void onSuccess(Object result, boolean cache) {
								// A positive result locks the amount field to the reward; zero or
								// less falls back to normal mode.
								firstAmount = (Float) result;
								hideLoading();// 刷完两个数据再关闭对话框
								if (firstAmount > 0) {// 可以提现首笔奖励
									mode = MODE_REWARD;
									amountEdit.setText(String.format("%.2f",
											firstAmount));
									amountEdit.setEnabled(false);
									nextButton.setEnabled(true);
									hintText.setText("奖励提现：完成第一个现金任务即可提现此任务奖励");
								} else {// 不可提现首笔奖励
									mode = MODE_NORMAL;
									hintText.setText(String.format(
											"普通提现：满%.2f元即可提现，每次提现额度为10的倍数",
											minAmount));
									amountEdit.setHint(String.format(
											"当前余额%.2f元", BalanceManager
													.getInstance()
													.getRmbBalance()));
									nextButton.setEnabled(true);
								}

							}

						}.queryAllowAmount(UserCenter.getCurrentUid());
					} else {// 可以提现首笔奖励
						// Reached only with a positive firstAmount from the intent, since 0 takes
						// normal mode and below 0 takes the query.
						hideLoading();
						mode = MODE_REWARD;
						amountEdit.setText(String.format("%.2f", firstAmount));
						amountEdit.setEnabled(false);
						nextButton.setEnabled(true);
						hintText.setText("奖励提现：完成第一个现金任务即可提现此任务奖励");
					}
				}
			}

			@Override
			protected void onFailed(int code, String msg) {
				hideLoading();
				nextButton.setEnabled(false);
				ToastUtils.showShort("当前不能提现，请稍后再试");
			}

		};
		showLoading();
		cashLimitRequest.loadCashLimit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. 1235 reloads the account label from
		// UserCenter; 2048 is the request code of PromoterVerify.launchWithdrawVerify, so a
		// finished withdrawal closes this page too.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 1235:
				String code = UserCenter.getInstance().getPromoterCode();
				String extra = UserCenter.getInstance().getPromoterExtra();
				accountText.setText(String.format("%s(%s)", code, extra));
				break;
			case 2048:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			String zfbCode = UserCenter.getInstance().getPromoterCode();
			// Nothing else is checked until an account code is stored in UserCenter.
			if (TextUtils.isEmpty(zfbCode)) {
				ToastUtils.showShort("请先绑定支付宝账号");
				break;
			}
			String num = amountEdit.getText().toString();
			if (!TextUtils.isEmpty(num)) {
				try {
					// In reward mode the typed text is not parsed; the amount comes from
					// firstAmount.
					float amount = MODE_REWARD == mode ? firstAmount : Float
							.parseFloat(num);
					if (MODE_REWARD == mode) {// 提现奖励额度
						if (amount != firstAmount) {// 不可修改金额
							ToastUtils.showShort("提现金额不能修改");
							break;
						}
					} else {// 普通提现额度
						// Normal-mode checks run in order: minimum, balance, then multiple of 10.
						// With minimum 10 and balance 50, 25 fails on 25 % 10 = 5 while 30 passes.
						if (amount < minAmount) {
							ToastUtils.showShort(String.format(
									"提现金额不能低于%.2f元", minAmount));
							break;
						} else if (amount > BalanceManager.getInstance()
								.getRmbBalance()) {
							ToastUtils.showShort("余额不足");
							break;
						}
						// 金额必须是10的整数倍
						else if (amount % 10 != 0) {
							ToastUtils.showShort("金额必须为10的整数倍");
							break;
						}
					}

					PromoterVerify.launchWithdrawVerify(this, amount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtils.showShort("请正确填写提现金额");
				}
			} else {
				ToastUtils.showShort("请填写提现金额");
			}
			break;
		case R.id.rl_zfb_account:
			PromoterTiedZfb.launch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes the amount hint and account label when the balance-changed action arrives.
	 */
	private final BroadcastReceiver rmbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.privara.rmbchanged".equals(action)) {
				// The balance hint is refreshed only in normal mode; in reward mode
				// the field holds the fixed amount.
				if (mode == MODE_NORMAL) {
					amountEdit
							.setHint(String.format("当前余额%.2f元", BalanceManager
									.getInstance().getRmbBalance()));
				}
				String code = UserCenter.getInstance().getPromoterCode();
				String extra = UserCenter.getInstance().getPromoterExtra();
				if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(extra)) {
					accountText.setText(String.format("%s(%s)", code, extra));
				}
			}
		}

	};

	/**
	 * Request code 123 lets the caller see the RESULT_OK set when a withdrawal completes.
	 */
	public static void launchWithdraw(Activity from, float firstRmb) {
		Intent in = new Intent();
		in.setClass(from, PromoterWithdraw.class);
		in.putExtra("firstRmb", firstRmb);
		from.startActivityForResult(in, 123);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_withdraw_money);
		showSearchText("余额提现");
		initViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(rmbReceiver);
		super.onDestroy();
	}

	private float firstAmount = -1f;// 首笔奖励的金额,为0时,表示不可提现首笔
	private float minAmount;// 正常情况提现的最少金额
	private Button nextButton;
	private TextView accountText, hintText;
	private EditText amountEdit;
	private final int MODE_NORMAL = 1;// 正常提现模式,只能填整10数字
	private final int MODE_REWARD = 2;// 提现首笔奖励
	/**
	 * Decides both how onClick validates the amount and whether rmbReceiver updates the hint.
	 */
	private int mode = MODE_NORMAL;

}
