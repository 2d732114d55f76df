/*
 * Phone verification screen shared by registration, password reset and phone or mail change;
 * Intent extras choose the flow and, with it, dataKey, the preferences file that keeps the entered
 * code and the send time. Sending a code and verifying it each start their own thread, and
 * requestBusy is set first so taps during a pending request are ignored. A 60-second resend
 * countdown uses uptime milliseconds: onPause saves it and onCreate restores it. An SMS broadcast
 * receiver stays registered from onCreate to onDestroy.
 */
package com.privara.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.ClearEditText;
import com.privara.common.widget.TextChangeListener;
import com.privara.util.ToastUtil;
import com.privara.util.ValidateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码或者注册第一步
 */
public class RegisterPhone extends Activity implements View.OnClickListener {

	private static final int MSG_COUNTDOWN_TICK = 10;
	private static final int MSG_SEND_CODE_OK = 11;
	private static final int MSG_SEND_CODE_FAIL = 20;
	private static final int MSG_VERIFY_OK = 21;
	private static final int MSG_VERIFY_FAIL = 40;
	private static final int MSG_NETWORK_ERROR_CODE = 41;
	private static final int MSG_RETRY = 50;
	private static final int MSG_CANCEL = 51;
	private static final int MSG_RESEND = 61;

	public static final String PREFS_REGISTER = "register";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_MODIFY_PHONE = "modify_phone";

	public static final int CODE_LENGTH = 4;

	// 注册
	public static final String SP_KEY_REGISTER = "DATA_REGISTER";
	// 忘记密码
	public static final String SP_KEY_LOST_PHONE = "DATA_LOST_PHONE";
	// 重置密码
	public static final String SP_KEY_LOST_PASS = "DATA_LOST_PASS";
	// 邮箱验证
	public static final String SP_KEY_VERIFY_MAIL = "DATA_VERIFY_MAIL";

	public static final String KEY_CHECK_CODE = "CheckCode";
	public static final String KEY_START_TIME = "startTime";
	public static final int TICK_INTERVAL_MS = 1000;
	/**
	 * With TICK_INTERVAL_MS of 1000, a full countdown of 60000 ms gives 60 ticks.
	 */
	public static final int COUNTDOWN_MS = 1000 * 60;
	public static final String MSG_NETWORK_ERROR = "网络连接异常";

	private static final int REQUEST_PERSONAL_INFO = 123;
	private final static int RESULT_SUCCESS_CODE = 321;

	public static final String SMS_SENDER_ID = "1069037150160003002";

	String pendingTag;

	private RelativeLayout hintLayout;

	private IntentFilter smsFilter;
	private BroadcastReceiver smsReceiver;

	private TextView titleText;

	private ImageView backButton;

	ClearEditText codeEdit;

	Button resendButton;

	String verifyCodeInput;

	private CodeCountdownTimer countDownTimer;

	private SharedPreferences prefs;

	private String dataKey;

	Button submitButton;

	String phoneNumber;

	private ClearEditText phoneEdit;

	boolean phoneValid = false;

	boolean codeEntered = false;

	boolean modifyPhone = false;

	String verifyCode;

	/**
	 * The Handler is built during field setup on the thread that creates the activity, so
	 * PhoneHandlerCallback runs on that thread's looper.
	 */
	Handler handler = new Handler(new PhoneHandlerCallback(this));

	String lastError = null;

	private TextChangeListener phoneWatcher = new TouchEventHandler(this);

	boolean requestBusy = false;

	private TextChangeListener codeWatcher = new ListTouchHandler(this);

	boolean mailVerify;

	private long startTime;

	/**
	 * This matches exactly four digits that have no digit on either side. In "code 1234." it finds
	 * "1234", while "12345" gives no match, because the lookarounds reject part of a longer
	 * number.
	 */
	private String codePattern = "(?<!\\d)\\d{4}(?!\\d)";

	String resetFlag;

	/**
	 * 功能 从短信中提取四位验证码
	 */
	private String extractCode(String result) {
		// Returns null for null or empty text or when nothing matches; when several matches exist,
		// the first one wins.
		String code = null;
		if (!TextUtils.isEmpty(result)) {
			Pattern p = Pattern.compile(codePattern);
			Matcher m = p.matcher(result);
			if (m.find()) {
				code = m.group();
			}
		}
		return code;
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);

		codeEdit.addTextChangedListener(codeWatcher);

		phoneEdit.addTextChangedListener(phoneWatcher);
	}

	private void validatePhone(CharSequence s) {
		// Only 11-character input is checked. Shorter or longer input just disables submit with no
		// toast, and a valid number enables submit only if codeEntered is already true.
		if (s.length() == 11) {
			String numberStr = s.toString();
			if (ValidateUtils.isPhoneValid(numberStr)) {
				phoneValid = true;
				if (codeEntered) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			} else {
				phoneValid = false;
				submitButton.setEnabled(false);
				ToastUtil.show(this, "手机号格式不正确");
			}
		} else {
			phoneValid = false;
			submitButton.setEnabled(false);
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.register_set_phone_num);

		hintLayout = (RelativeLayout) findViewById(R.id.register_phone_layout_hint);
		backButton = (ImageView) findViewById(R.id.title_bar_back);
		submitButton = (Button) findViewById(R.id.register_btn_phone_next);
		// 手机号
		phoneEdit = (ClearEditText) findViewById(R.id.register_edit_phone);
		// 发送验证码
		resendButton = (Button) findViewById(R.id.register_btn_code_resend);
		// 验证码
		codeEdit = (ClearEditText) findViewById(R.id.register_edit_code);

		modifyPhone = getIntent().getBooleanExtra(KEY_MODIFY_PHONE, false);
		// 邮箱验证标识
		mailVerify = getIntent().getBooleanExtra("mail_verify", false);
		// 重置密码标识
		resetFlag = getIntent().getStringExtra("reset");
		// Registration is the default. A reset extra equal to "reset" takes priority over
		// modify_phone, and modify_phone with mail_verify selects the mail-verify file instead of
		// the lost-phone one.
		dataKey = SP_KEY_REGISTER;
		if (!TextUtils.isEmpty(resetFlag) && resetFlag.equals("reset")) {
			dataKey = SP_KEY_LOST_PASS;
			titleText.setText(R.string.reset_password);
			hintLayout.setVisibility(View.GONE);
		} else if (modifyPhone) {
			if (mailVerify) {
				dataKey = SP_KEY_VERIFY_MAIL;
			} else {
				dataKey = SP_KEY_LOST_PHONE;
			}
			titleText.setText(R.string.lost_password_str);
			hintLayout.setVisibility(View.GONE);
		}

	}

	final void requestCode() {
		new RequestCodeThread(this).start();
	}

	private void restoreCountdown() {
		// prefs is assigned only here, and onPause writes through it, so restoreCountdown must run
		// in onCreate before the activity can pause.
		prefs = getSharedPreferences(dataKey, Context.MODE_PRIVATE);
		startTime = prefs.getLong(KEY_START_TIME, 0);
		Long nowTime = SystemClock.uptimeMillis();
		// 距上次发送不足1分钟时恢复倒计时
		if (nowTime - startTime < COUNTDOWN_MS && nowTime >= startTime) {
			String code = prefs.getString(KEY_CHECK_CODE, "");
			codeEdit.setText(code);
			// The remaining time is worked out from a fresh uptime reading, not nowTime, so any
			// time spent restoring the code text also counts.
			long millisInFuture = COUNTDOWN_MS - (SystemClock.uptimeMillis() - startTime);
			countDownTimer = new CodeCountdownTimer(this, millisInFuture, TICK_INTERVAL_MS);
			countDownTimer.start();
		} else {
			// Once the countdown has expired, the saved code and start time are removed together,
			// so a later visit starts with an empty code field.
			prefs.edit().remove(KEY_CHECK_CODE).remove(KEY_START_TIME).commit();
		}
	}

	final void startCountdown() {
		// The start time is recorded so that onPause can save it and restoreCountdown can resume
		// from it.
		startTime = SystemClock.uptimeMillis();
		countDownTimer = new CodeCountdownTimer(this, COUNTDOWN_MS, TICK_INTERVAL_MS);
		countDownTimer.start();
	}

	private void registerSmsReceiver() {
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority places this receiver first among receivers of the ordered SMS_RECEIVED
		// broadcast.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new SmsReceiver(this);
		registerReceiver(smsReceiver, smsFilter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_PERSONAL_INFO && resultCode == RESULT_SUCCESS_CODE) {
			boolean success = result.getBooleanExtra("SUCCESS", false);
			if (success) {
				Intent i = new Intent();
				i.putExtra("SUCCESS", success);
				setResult(RESULT_SUCCESS_CODE, i);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_down_up, R.anim.out_down_up);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_btn_phone_next:
			// requestBusy blocks a second verify or send while one thread is still running.
			if (!requestBusy) {
				verifyCodeInput = codeEdit.getText().toString().trim();
				// After trimming, exactly four characters are needed; any other length shows a
				// toast and starts no thread.
				if (verifyCodeInput.length() == 4) {
					requestBusy = true;
					new VerifyCodeThread(this).start();
				} else {
					ToastUtil.show(this, "验证码错误");
				}
			}
			break;
		case R.id.register_btn_code_resend:
			if (!requestBusy) {
				phoneNumber = phoneEdit.getText().toString().trim();
				// Only the length is checked here. ValidateUtils is used only by validatePhone as
				// the number is typed.
				if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
					ToastUtil.show(this, "手机号格式不正确");
				} else {
					requestBusy = true;
					// Focus moves to the code field so the user can type the code as soon as it
					// arrives.
					codeEdit.requestFocus();
					new SendCodeThread(this).start();
				}
			}
			break;
		case R.id.title_bar_back:
			finish();
			overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature is requested before both super.onCreate and setContentView; it must come
		// before the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page1);

		initViews();

		bindListeners();

		restoreCountdown();
		registerSmsReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration made in onCreate; the receiver is registered there on every
		// create, so it is always present here.
		unregisterReceiver(smsReceiver);

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// App放在后台运行时，保存验证码和开始时间
		verifyCodeInput = codeEdit.getText().toString().trim();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_CHECK_CODE, verifyCodeInput);
		editor.putLong(KEY_START_TIME, startTime);
		editor.commit();
	}

}
