/*
 * Signs a user in with a phone number and password. initViews finds the views, binds click and
 * text listeners, and fills the phone field from the "login_user" preferences. The login button
 * trims both fields, shows the loading image and starts LoginThread. That thread, the two watchers
 * and the handler callback each hold this activity and share phone, password, loggingIn and the
 * changed flags. Register and forgot password both open RegisterPhone with REQUEST_CODE_REGISTER,
 * and onActivityResult passes a success on to this screen's caller.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.ClearEditText;
import com.privara.common.widget.TextChangeListener;
import com.privara.contacts.UserSession;
import com.privara.util.ImageUtils;

/**
 * 登陆
 */
public class Login extends Activity implements View.OnClickListener {

	public static final int REQUEST_CODE_REGISTER = 123;
	public static final int RESULT_SUCCESS = 321;
	Button loginButton;
	private Button registerButton;
	ClearEditText phoneEdit;
	ClearEditText passwordEdit;

	public static final int MIN_PHONE_LENGTH = 6;
	public static final int MAX_PASSWORD_LENGTH = 14;

	private LinearLayout forgotLayout;
	String phone;
	String password;
	String extra;

	boolean loggingIn;
	private static final int REQUEST_PHONE = 20;
	private static final int REQUEST_VERIFY = 21;
	private TextView titleText;
	private RelativeLayout hintLayout;
	private ImageView loadingImage;
	private ImageView backButton;
	
	Context context;







	/*
	 * 登录
	 */
	private void login(EditText phoneEdit, EditText passwordEdit) {

		// Trimming turns input such as " 13800 " into "13800" before LoginThread reads the field.
		phone = phoneEdit.getText().toString().trim();// 删除字符串首尾的空格
		password = passwordEdit.getText().toString().trim();

		ImageUtils.startLoading(loadingImage);

		// A new thread is started on each press of the login button.
		new LoginThread(this).start();

	}

	/**
	 * 初始化
	 */
	private void initViews() {

		backButton = (ImageView) this.findViewById(R.id.backButton);

		loginButton = (Button) this.findViewById(R.id.loginButton);
		registerButton = (Button) this.findViewById(R.id.registerButton);
		phoneEdit = (ClearEditText) this.findViewById(R.id.phoneEdit);
		passwordEdit = (ClearEditText) this.findViewById(R.id.passwordEdit);
		forgotLayout = (LinearLayout) this.findViewById(R.id.forgotLayout);
		titleText = (TextView) this.findViewById(2131297075);
		hintLayout = (RelativeLayout) this.findViewById(R.id.hintLayout);
		loadingImage = (ImageView) this.findViewById(R.id.loadingImage);

		titleText.setText(R.string.login);
		hintLayout.setVisibility(View.GONE);

		bindListeners();
		SharedPreferences sp = getSharedPreferences("login_user",
				Context.MODE_PRIVATE);
		// Defaults to "" when no phone was saved, leaving the field empty.
		String savedPhone = sp.getString("phone", "");
		phoneEdit.setText(savedPhone);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}

	Handler handler = new Handler(new LoginHandlerCallback(this));



	private void bindListeners() {

		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotLayout.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// Both watchers are field initializers, so they already exist when initViews calls this.
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);
	}

	// 手机号的输入框监听
	boolean phoneChanged = false;
	boolean passwordChanged = false;
	private TextChangeListener phoneWatcher = new LoginPhoneWatcher(this);
	private TextChangeListener passwordWatcher = new LoginPasswordWatcher(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Register and forgot password share this request code, so both children are handled the
		// same way.
		if (requestCode == REQUEST_CODE_REGISTER) {
			// from register phone
			if (resultCode == RESULT_SUCCESS) {
				// Only a "SUCCESS" extra of true finishes with success; false or absent leaves
				// this screen open.
				boolean success = data.getBooleanExtra("SUCCESS", false);
				if (success) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("SUCCESS", success);
					setResult(RESULT_SUCCESS, returnIntent);
					finish();
				}
			} else {
				// For any other result code, including a cancel, a positive user id from
				// UserSession is still treated as signed in and returned as success.
				int userId = UserSession.getUserId();
				if (userId > 0) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("SUCCESS", true);
					setResult(RESULT_SUCCESS, returnIntent);
					finish();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
			case R.id.loginButton:
				login(phoneEdit, passwordEdit);
				break;
			case R.id.registerButton:
				intent = new Intent(Login.this, RegisterPhone.class);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.id.backButton:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.forgotLayout:
				intent = new Intent(this, RegisterPhone.class);
				// The "reset" extra is all that tells RegisterPhone this is the forgot-password
				// flow.
				intent.putExtra("reset", "reset");
				startActivityForResult(intent,REQUEST_CODE_REGISTER);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which the window feature call must precede.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context=this;
		initViews();
	}
}
