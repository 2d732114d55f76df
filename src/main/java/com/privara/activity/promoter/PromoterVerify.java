/*
 * Runs a phone verification page used either to reset the promoter password or to confirm a
 * withdrawal, chosen by the "page" extra. initViews reads the stored account phone, wires the
 * views and restores a resend cooldown from the last send time kept in preferences; with no phone
 * it closes at once. The send and voice buttons request a code through SendSmsScheduler, whose
 * success callback records the send time and starts ResendCountdown. updateButtons works out every
 * button's enabled state from isSending, the 30 s cooldown and code validity, and is rerun after
 * each state change. The next button either submits the withdrawal through CashRequestScheduler or
 * hands phone and code to PromoterSetPassword.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.SimpleTextWatcher;
import com.privara.module.account.InputValidator;
import com.privara.module.account2.CashRequestScheduler;
import com.privara.module.account2.SendSmsScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

/**
 * 1.忘记密码
 * 2.提现验证
 */
public class PromoterVerify extends DataLoadActivity implements
		View.OnClickListener {

	private void initViews() {
		// Without a "page" extra the page acts as withdrawal verification.
		pageType = getIntent().getIntExtra("page", PAGE_WITHDRAW);
		showSearchText(getIntent().getStringExtra("title"));
		// Only the stored account name is used as the phone; if it is empty or missing, the else
		// branch shows a toast and finishes.
		phone = PrefsManager.getAccountPrefs().getString("account", null);
		if (!TextUtils.isEmpty(phone)) {
			((TextView) findViewById(R.id.tv_hint))
					.setText(String.format("验证码将发送到手机:%s,请按提示操作",
							phone));
			codeEdit = (EditText) findViewById(R.id.ed_code);
			sendButton = (TextView) findViewById(R.id.tv_sendbtn);
			voiceButton = (TextView) findViewById(R.id.tv_yuyin);
			hintText = (TextView) findViewById(R.id.tv_rqv_hint);
			voiceButton.setText("接听语音验证");
			nextButton = (Button) findViewById(R.id.btn);
			prefs = PrefsManager.getRegistTmpPrefs();
			sendButton.setOnClickListener(this);
			codeEdit.addTextChangedListener(textWatcher);
			nextButton.setOnClickListener(this);
			voiceButton.setOnClickListener(this);
			nextButton.setEnabled(false);// 初始时下一步按钮不可点击
			// initWithdrawRequest runs only on the withdraw page, so withdrawRequest stays null on
			// the password page, where onClick never uses it.
			initVerifyRequest();
			// The cooldown survives leaving the page because the send time is kept in preferences.
			// Example: a send 12,500 ms ago gives diff 12500 and remain (30000 - 12500) / 1000 =
			// 17 after integer division; at 29,500 ms remain is 0 and no countdown starts. With no
			// stored time, -1 makes diff huge and the block is skipped.
			lastVerifyTime = prefs.getLong("last_promoter_verify_time", -1);
			long diff = System.currentTimeMillis() - lastVerifyTime;
			if (diff < 30 * 1000) {
				int remain = (int) ((30 * 1000 - diff) / 1000);
				if (remain > 0) {
					startCountdown(remain);
				}
			}
			// Runs after lastVerifyTime is loaded so the send buttons start disabled while the
			// cooldown is still running.
			updateButtons();
			if (PAGE_WITHDRAW == pageType) {
				initWithdrawRequest();
				nextButton.setText("提现");
			} else {
				nextButton.setText("下一步");
			}

		} else {
			ToastUtils.showLong("请使用手机号登陆");
			finish();
		}
	}

	private void initWithdrawRequest() {
		// The amount stays a float here and is turned into cents only when the withdrawal is
		// submitted.
		withdrawNum = getIntent().getFloatExtra("withdrawNum", 0.0f);
		withdrawRequest = new CashRequestScheduler() {

			@Override
			protected void onSuccess(Object result, boolean cache) {
				// A true result counts as success: the local balance is reduced by the same amount
				// before the page closes, and RESULT_OK reaches the caller's onActivityResult.
				if ((Boolean) result) {// 提现成功
					BalanceManager balanceManager = BalanceManager
							.getInstance();
					balanceManager.deductRmb(withdrawNum);
					setResult(RESULT_OK);// 通知上一个页面提现完成
					hideLoading();
					ToastUtils.showShort("提现成功，请耐心等待到账");
					balanceManager.refreshPromoterInfo();
					finish();// 关闭此页面
				} else {
					hideLoading();
					ToastUtils.showShort("提现失败");
					setResult(RESULT_CANCELED);
					finish();// 关闭此页面
				}
			}

			@Override
			protected void onFailed(int code, final String msg) {
				// Failure also closes the page with RESULT_CANCELED instead of letting the user
				// retry here.
				hideLoading();
				ToastUtils.showShort("提现失败，" + msg);
				setResult(RESULT_CANCELED);
				finish();
			}

		};
	}

	private void initVerifyRequest() {
		verifyRequest = new SendSmsScheduler() {

			@Override
			protected void onSmsSent(boolean isVoice) {
				// Updating lastVerifyTime here is what makes updateButtons keep both send buttons
				// off for the next 30 s.
				startCountdown(30);
				lastVerifyTime = System.currentTimeMillis();// 记录这次验证码发送时间
				prefs.edit().putLong("last_promoter_verify_time", lastVerifyTime)
						.apply();
				isSending = false;
				ToastUtils.showShort("正在获取验证码...");
				updateButtons();
				hideLoading();
			}

			@Override
			protected void onFailed(int code, String msg) {
				// updateButtons runs right after and sets sendButton again from the cooldown,
				// since lastVerifyTime is unchanged on failure.
				sendButton.setEnabled(true);
				isSending = false;
				ToastUtils.showShort("验证码发送失败");
				updateButtons();
				hideLoading();
			}

		};
	}

	private void updateButtons() {
		// Strictly more than 30,000 ms must have passed; a lastVerifyTime of -1 counts as long
		// ago. While isSending is true all three buttons are off whatever the code or cooldown.
		boolean overResendSec = System.currentTimeMillis() - lastVerifyTime > 30 * 1000;
		String code = codeEdit.getText().toString();
		if (!isSending) {
			if (overResendSec) {// 过了30秒,才可点击按钮重发短信
				voiceButton.setEnabled(true);
				sendButton.setEnabled(true);
			} else {
				voiceButton.setEnabled(false);
				sendButton.setEnabled(false);
			}
			// The next button depends only on InputValidator accepting the typed code, not on
			// whether a code was sent during this visit.
			if (InputValidator.isValidCode(code)) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		} else {
			nextButton.setEnabled(false);
			voiceButton.setEnabled(false);
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			String code = codeEdit.getText().toString();
			if (PAGE_WITHDRAW == pageType) {// 提现验证
				// The amount goes out in cents, rounded to the nearest cent, so 20.0
				// becomes 2000.
				int amountInCents = Math.round(withdrawNum * 100);
				isSending = true;
				updateButtons();
				withdrawRequest.validateCash(UserCenter.getCurrentUid(), phone,
						amountInCents, code);
			} else {// 忘记密码
				// The password page does not check the code here; it passes phone and code on to
				// PromoterSetPassword.
				PromoterSetPassword.launchModifyFirst(this, phone, code);
			}
			break;

		case R.id.tv_sendbtn:
			showLoading();
			// isSending is set before updateButtons so that every button is off until the send
			// callback clears it. This blocks repeat sends.
			isSending = true;
			updateButtons();
			hintText.setText("若接收不到短信，请使用语音验证");
			if (PAGE_WITHDRAW == pageType) {
				verifyRequest.sendCashSms(phone, false);
			} else {
				verifyRequest.sendSms(phone, false);
			}
			break;

		// Mirrors the SMS path except for the hint text and the true flag passed to the scheduler.
		case R.id.tv_yuyin:
			showLoading();
			isSending = true;
			updateButtons();
			hintText.setText("使用语音验证，请留意来电");
			if (PAGE_WITHDRAW == pageType) {
				verifyRequest.sendCashSms(phone, true);
			} else {
				verifyRequest.sendSms(phone, true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_promoter_forgotpwd);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Only the timer currently held in countdown is cancelled, so its callbacks stop updating
		// views after the activity is gone.
		if (countdown != null) {
			countdown.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Shows the remaining seconds on the send button and re-enables both send buttons when it
	 * ends; onFinish does not look at isSending or lastVerifyTime.
	 */
	private final class ResendCountdown extends CountDownTimer {

		public ResendCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			voiceButton.setEnabled(true);
			sendButton.setEnabled(true);
			sendButton.setText(R.string.password_lost_pocket_dc);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setEnabled(false);
			voiceButton.setEnabled(false);
			// millisUntilFinished / 1000 truncates, so 29,999 ms left shows as 29.
			sendButton.setText(String.format(
					getString(R.string.password_lost_pocket_dc_again),
					millisUntilFinished / 1000));
		}
	}

	private void startCountdown(int remain) {
		// remain is in seconds and ticks come every 1000 ms; each call replaces countdown with a
		// newly started timer.
		countdown = new ResendCountdown(remain * 1000, 1000).start();
	}

	public static void launchForgotPassword(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, PromoterVerify.class);
		intent.putExtra("page", PAGE_FORGOT_PASSWORD);
		intent.putExtra("title", "忘记密码");
		from.startActivity(intent);
	}

	public static void launchWithdrawVerify(Activity from, float amount) {
		Intent intent = new Intent();
		intent.setClass(from, PromoterVerify.class);
		intent.putExtra("title", "提现验证");
		intent.putExtra("page", PAGE_WITHDRAW);
		intent.putExtra("withdrawNum", amount);// 传递提现金额
		// Request code 2048 is what PromoterWithdraw.onActivityResult checks to close itself after
		// a successful withdrawal.
		from.startActivityForResult(intent, 2048);
	}

	private static final int PAGE_FORGOT_PASSWORD = 0;// 忘记密码页面
	private static final int PAGE_WITHDRAW = 1;// 提现页面
	private static final String VOICE_HINT_TEXT = "若接收不到短信，请使用语音验证";
	private static final String SMS_HINT_TEXT = "使用语音验证，请留意来电";

	private Button nextButton;
	private TextView voiceButton, sendButton, hintText;
	private SharedPreferences prefs;
	private int pageType;
	private EditText codeEdit;
	private SendSmsScheduler verifyRequest;
	private String phone;
	/**
	 * -1 means no send has been recorded, which updateButtons treats as outside the cooldown.
	 */
	private long lastVerifyTime = -1;

	// =========================提现============================
	private CashRequestScheduler withdrawRequest;
	private float withdrawNum = 0.0f;

	/**
	 * Every edit reruns updateButtons, so the next button tracks whether the code is valid.
	 */
	private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateButtons();
		}

	};
	/**
	 * Set by a send or withdrawal click; send callbacks clear it, while withdrawal callbacks close
	 * the page instead.
	 */
	private boolean isSending = false;
	private CountDownTimer countdown;

}
