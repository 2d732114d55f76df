/*
 * Second registration step: the user enters a password, and Next saves the trimmed text under
 * "PASS" in the RegisterPhone.PREFS_REGISTER preferences, then opens PersonalInfo for a result.
 * When PersonalInfo comes back with RESULT_SUCCESS_CODE and a true SUCCESS extra, this screen
 * returns the same code and extra to its own caller and finishes. That lets a success pass back
 * through each screen in turn. onCreate must call initViews before bindClickListeners, because the
 * listeners are attached to the views found there.
 */
package com.privara.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.ClearEditText;
import com.privara.common.widget.TextChangeListener;

public class RegisterPass extends Activity implements View.OnClickListener {

	public static final String REGISTER_UID_KEY = "register_uid";
	public static final String UID_KEY = "uid";

	/**
	 * Both codes have the same values as in RegisterPhone (123 and 321), so a success result of
	 * 321 is recognised at every step of the flow.
	 */
	private final static int REQUEST_PERSONAL_INFO = 123;
	private final static int RESULT_SUCCESS_CODE = 321;

	private TextView titleText;

	private ImageView backButton;

	private ClearEditText passwordEdit;

	private String password;

	Button nextButton;
	boolean passwordSubmitted = false;

	/**
	 * The watcher is created with the activity during field setup but only takes effect once
	 * bindClickListeners attaches it to passwordEdit.
	 */
	private TextChangeListener textWatcher = new PassTextWatcher(this);

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		passwordEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * 保存密码到共享参数，并进入个人信息页
	 */
	private void savePasswordAndNext(EditText passwordEdit) {
		// The text is trimmed first, so " abc1 " is stored as "abc1"; the field keeps the value
		// for this instance as well.
		password = passwordEdit.getText().toString().trim();
		// commit writes synchronously, so the password is already in the preferences file before
		// the next activity is started.
		getSharedPreferences(RegisterPhone.PREFS_REGISTER, Context.MODE_PRIVATE).edit().putString("PASS", password)
				.commit();
		Intent intent = new Intent(this, PersonalInfo.class);
		startActivityForResult(intent, REQUEST_PERSONAL_INFO);
		overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_txt);

		titleText.setText(R.string.register_set_pass);

		backButton = (ImageView) findViewById(R.id.title_bar_back);
		nextButton = (Button) findViewById(R.id.register_btn_pass_next);
		passwordEdit = (ClearEditText) findViewById(R.id.register_edit_password);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_PERSONAL_INFO && resultCode == RESULT_SUCCESS_CODE) {
			// The extra is read only after both the request code and the result code match, so a
			// plain back-out from PersonalInfo never reaches this line.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_back:
			finish();
			overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
		case R.id.register_btn_pass_next:
			savePasswordAndNext(passwordEdit);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform rejects
		// the request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.register_page2);

		initViews();
		bindClickListeners();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The Back key is consumed here: onBackPressed closes the screen and the down-up animation
		// replaces the default one; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.in_down_up, R.anim.out_down_up);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
