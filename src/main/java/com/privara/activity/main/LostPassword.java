/*
 * Collects a phone number either to reset a lost password or to change the account phone, chosen
 * by the "modify_phone" boolean extra. initData must run before bindListeners, because it finds
 * the views the listeners attach to. It also sets the hint and title and loads savedPhone from the
 * "modify_phone" or the "register" preferences, depending on the mode. The next button trims the
 * input into inputPhone and starts ModifyPhoneThread or LostPasswordThread, each holding this
 * activity, with results returned through handler.
 */
package com.privara.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.ClearEditText;
import com.privara.common.widget.TextChangeListener;

/**
 * 忘记密码
 */
public class LostPassword extends Activity implements View.OnClickListener {

	private static final int REQUEST_CODE = 123;
	private static final int RESULT_SUCCESS = 321;
	private static final int REQUEST_CODE_A = 20;
	private static final int REQUEST_CODE_B = 21;
	private TextView titleText;
	private ImageView backButton;
	public static final String UID_KEY = "uid";
	public static final String REGISTER_UID_KEY = "register_uid";
	Button nextButton;
	private ClearEditText phoneEdit;
	private static final int REQUEST_CODE_C = 40;
	private static final int REQUEST_CODE_D = 41;
	private RelativeLayout hintLayout;
	private boolean modifyPhone = false;
	String savedPhone;
	String verifyCode;
	/**
	 * Bound to the creating thread's looper, so worker threads hand results to
	 * LostPasswordHandlerCallback on that thread.
	 */
	Handler handler = new Handler(new LostPasswordHandlerCallback(this));
	String inputPhone;
	String unusedText;

	private void bindListeners() {

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.setOnClickListener(this);

	}

	/*
	 * 手机号TextWatcher
	 */
	private TextChangeListener textWatcher = new LostPasswordPhoneWatcher(this);

	boolean sending = false;

	private void submit(EditText phoneEdit2) {
		inputPhone = phoneEdit2.getText().toString().trim();

		// The mode read in initData decides which worker runs; both read inputPhone, which is set
		// just before.
		if (modifyPhone) {
			new ModifyPhoneThread(this).start();
		} else {
			new LostPasswordThread(this).start();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		SharedPreferences sp = getSharedPreferences("modify_phone",
				Context.MODE_PRIVATE);
		SharedPreferences srp = getSharedPreferences("register",
				Context.MODE_PRIVATE);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.lost_password);
		hintLayout = (RelativeLayout) findViewById(2131297123);
		hintLayout.setVisibility(View.GONE);

		backButton = (ImageView) this.findViewById(R.id.backButton);
		nextButton = (Button) this.findViewById(R.id.nextButton);
		phoneEdit = (ClearEditText) this.findViewById(2131296610);

		modifyPhone = getIntent().getBooleanExtra("modify_phone", false);
		verifyCode = getIntent().getStringExtra("modify_verify");
		// The default hint is set first and then replaced only in change-phone mode.
		phoneEdit.setHint(R.string.please_input_phone);
		if (modifyPhone) {
			savedPhone = sp.getString("phone", "");
			phoneEdit.setHint(R.string.please_input_new_phone);
			titleText.setText(R.string.modify_phone);
		} else {
			// In reset mode the saved number comes from the "register" preferences, and it
			// defaults to "" when none is stored.
			savedPhone = srp.getString("phone", "");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE results are handled, and only a RESULT_SUCCESS with "SUCCESS" true
		// closes this screen with success.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_SUCCESS) {
				boolean success = data.getBooleanExtra("SUCCESS", false);

				if (success) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("SUCCESS", success);
					setResult(RESULT_SUCCESS, returnIntent);
					finish();
				}
			}
		}
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextButton:
				submit(phoneEdit);// 忘记密码/修改手机号
				break;
			case R.id.backButton:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, which the platform requires.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lost_password);
		initData();

		bindListeners();

	}
}
