/*
 * Runs one phone-number screen for five flows, each picked by a boolean intent extra:
 * registration, password reset, checking the old number before a phone change, setting the new
 * number, and confirming the device's number. The user asks for an SMS or voice code, and a
 * countdown blocks resending for 30 seconds. The send time and mode are saved in the temporary
 * registration preferences, so a reopened screen resumes the wait. Pressing next checks the code
 * first; on success the verify callback hands off by flag to the register, reset or mobile-change
 * scheduler, and registration then loads user info to log in. The input watchers and most
 * callbacks end in updateButtons, which recomputes enabled state from the shared flags.
 */
package com.privara.activity.accout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.more.FeedbackActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.SimpleTextWatcher;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.common.widget.ClearEditText;
import com.privara.module.account.InputValidator;
import com.privara.module.account.MobileModifyScheduler;
import com.privara.module.account.MobileVerifyScheduler;
import com.privara.module.account.PasswordResetScheduler;
import com.privara.module.account.PhoneCodeCheckScheduler;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.account.SendVerifyCodeScheduler;
import com.privara.module.account.UserInfoScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.service.receiver.SMSObserveService;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.HistoryDao;

/**
 * 注册手机号界面
 */
public class RegisterPhone extends BaseActivity implements View.OnClickListener {
    /**
     * Hint shown while the code is expected by SMS; updateButtons and the countdown switch between
     * this and VOICE_HINT.
     */
    private static final String SMS_HINT = "短信验证码为自动获取，无需手动输入\n若接收不到短信，请使用语音验证";
    private static final String VOICE_HINT ="使用语音验证，请留意来电";
    private final String waitSmsHint = "等待自动获取短信";
    private final String voiceCodeHint = "请输入语音验证码";
    private final String sendSmsText = "发送短信";
    private final String sendVoiceText = "发送语音";

    /**
     * Voice-code trigger; it is enabled and disabled together with sendCodeButton in every shown
     * path.
     */
    private TextView voiceButton;
    private Button sendCodeButton, nextButton;
    private TextView hintText;
    private ClearEditText phoneInput, codeInput, passwordInput;
    /**
     * Holds only the most recently started countdown, so onDestroy can cancel it.
     */
    private VerifyCountDown countDownTimer;
    /**
     * Sends the SMS or voice code itself. Reset, verify and modify flows call it directly; the
     * other flows reach it through sendCodeCallback.
     */
    private SendVerifyCodeScheduler smsCallback = null;
    /**
     * Pre-check run before a code is sent in the register and set-new-phone flows. Its Boolean
     * result chooses SMS or voice.
     */
    private MobileVerifyScheduler sendCodeCallback = null;
    private PasswordResetScheduler resetCallback = null;
    private MobileModifyScheduler bindCallback = null;
    private PhoneCodeCheckScheduler verifyCallback = null;
    private RegisterScheduler registerCallback = null;
    private UserInfoScheduler loginCallback = null;

    /**
     * True from a code request until the send succeeds or fails. While true, updateButtons keeps
     * both send buttons disabled.
     */
    private boolean sendingCode = false;
    /**
     * True from the next-button press until a downstream callback fails. On success paths that
     * finish the screen, it is never reset.
     */
    private boolean submitting = false;
    /**
     * Chooses the input mode in updateButtons: SMS mode disables the code field and waits for it
     * to be filled automatically, while voice mode lets the user type.
     */
    private boolean isSmsMode = false;
    //是否去绑定手机
    private boolean isSetNewPhone = false;
    //是否修改手机
    private boolean isModifyPhone = false;
    //是否验证手机
    private boolean isVerifyPhone = false;
    //是否注册手机
    private boolean isRegistPhone = false;
    //是否找回密码
    private boolean isResetPass = false;
    /**
     * Temporary registration preferences, assigned in initViews. Callbacks read them, so they must
     * not run before initViews.
     */
    private SharedPreferences prefs = null;

    //上一次验证码发送时间
    private long lastVerifyTime = -1L;
    /**
     * Read from the temporary preferences and passed to the mobile pre-check. After registration
     * it is replaced by the new user id.
     */
    private int uid = -1;
    /**
     * Number captured when a code was last requested. The next button verifies against this value,
     * not against whatever is in the phone field now.
     */
    private String phoneNumber;
    /**
     * Code the user submits with the next button; initViews prefills it from the saved
     * "last_verify" entry.
     */
    private String verifyCode;
    private String newPassword;
    /**
     * Live trimmed copies of the three inputs, kept by the watchers below and validated in
     * updateButtons. phone may also come from the "phone" extra.
     */
    private String phone, codeText, passwordText;

    /**
     * Each watcher stores its field's trimmed text and re-evaluates the buttons on every
     * keystroke.
     */
    private final SimpleTextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = phoneInput.getText().toString().trim();
            updateButtons();
        }
    };

    private final SimpleTextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            codeText = codeInput.getText().toString().trim();
            updateButtons();
        }
    };

    private final SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordText = passwordInput.getText().toString().trim();
            updateButtons();
        }
    };

    /**
     * Builds the pre-check callback. On success it sends the code in the mode the scheduler
     * reports; on failure it re-enables sending and shows the message.
     */
    private void initSendCodeCallback() {
        sendCodeCallback = new MobileVerifyScheduler() {

            protected void onMobileChecked(Boolean data, boolean isOffLine) {
                // Stays true until smsCallback reports sent or failed, so the buttons cannot
                // trigger a second request in between.
                sendingCode = true;

                // 发送短信或语音
                requestVerifyCode(data);
                updateButtons();

            }

            @Override
            protected void onFailed(int errCode, String message) {
                sendingCode = false;
                updateButtons();
                ToastUtils.showShort(message);
            }

            @Override
            protected void onSuccess(Object data, boolean isOffLine) {
                // Assumes the scheduler delivers a Boolean result here.
                onMobileChecked((Boolean) data,isOffLine);
            }
        };
    }


    /** 发送验证码 */
    private void initSmsCallback() {

        // Handles the outcome of the actual code send. On success it starts the 30-second lock and
        // saves its start so initViews can resume it.
        smsCallback = new SendVerifyCodeScheduler() {

            @Override
            protected void onCodeSent(boolean isSms) {
                // Started before the fields are persisted, so a relaunch that happens
                // mid-countdown reads a time at most a few milliseconds later than the timer's
                // start.
                startCountDown(30);
                isSmsMode = isSms;
                lastVerifyTime = System.currentTimeMillis();
                // Keys read back in initViews: "last_verify_time" restores the countdown and
                // "isVerfiySms" restores the input mode.
                prefs.edit().putLong("last_verify_time", lastVerifyTime).putBoolean("isVerfiySms", isSms).apply();
                sendingCode = false;
                ToastUtils.showLong(isSms ? "自动获取验证码中，请耐心等待" : "语音验证码发送中，请注意来电");
                if(isSmsMode) {
                    // Sets a marker that the receiver overwrites once a code arrives. If the
                    // marker is still present when the countdown ends, or when the send button is
                    // pressed, the screen falls back to voice.
                    lastCode = "xxxx";
                    SMSObserveService.launch(getApplicationContext());
                }
                updateButtons();
            }

            @Override
            protected void onFailed(int errCode, String message) {
                // A failed send returns to voice mode, which re-enables manual entry in
                // updateButtons.
                isSmsMode = false;
                sendCodeButton.setEnabled(true);
                voiceButton.setEnabled(true);
                sendingCode = false;
                ToastUtils.showShort("验证发送请求失败");
                updateButtons();
            }
        };
    }

    /** 绑定 */
    private void initBindCallback() {
        // Used only by the set-new-phone flow, after the code check. On success it returns
        // RESULT_OK to the caller.
        bindCallback = new MobileModifyScheduler() {

            @Override
            protected void onFailed(int errCode, String message) {
                submitting = false;
                updateButtons();
                ToastUtils.showShort(message);
            }

            @Override
            protected void onSuccess() {
                ToastUtils.showShort("绑定成功");
                setResult(RESULT_OK);
                finish();
            }
        };
    }


    /** 短信验证,修改,绑定 */
    private void initVerifyCallback() {
        // Runs after the code is accepted. It saves the number, then hands off by mode flag in a
        // fixed order; the first flag that is set wins.
        verifyCallback = new PhoneCodeCheckScheduler() {
            // Each launcher sets exactly one flag, so only one branch runs. Register, reset and
            // set-new-phone continue asynchronously; modify and verify finish here.
            protected void onCodeVerified(Boolean data, boolean isOffLine) {
                //保存手机号
                PrefsManager
                        .getRegistTmpPrefs()
                        .edit()
                        .putString("phone", phoneNumber)
                        .apply();
                //验证成功
                ToastUtils.showShort("成功验证！");
                // Registration uses the password captured at the next-button press. Its own
                // callback finishes the screen.
                if (isRegistPhone) {
                    //注册
                    registerCallback.register(phoneNumber, newPassword);

                } else if (isModifyPhone) {
                    //修改
                    RegisterPhone.startSetNewPhone(RegisterPhone.this);
                    // Opens a fresh instance in set-new-phone mode and closes this one, so the
                    // old-number check and the new-number entry are separate screens.
                    finish();

                } else if (isVerifyPhone) {
                    //绑定
                    UserCenter
                            .getInstance()
                            .setNeedsRegister(true);
                    // Marks the user as needing registration in UserCenter before returning
                    // success.
                    setResult(RESULT_OK);
                    finish();

                } else if (isResetPass) {
                    //重置密码
                    resetCallback.resetPassword(phoneNumber, newPassword);
                } else if (isSetNewPhone) { //更换手机号
                    // Uses the logged-in id and stored password from the account preferences, with
                    // defaults -1 and "" when they are missing. The verified code goes along with
                    // the new number.
                    int id = PrefsManager.getAccountPrefs().getInt("uid", -1);
                    String pwd = PrefsManager.getAccountPrefs().getString("password", "");
                    bindCallback.modifyMobile(id, verifyCode, pwd, phoneNumber);
                }
            }

            @Override
            protected void onFailed(int errCode, String message) {
                // Re-enables the next button so the user can correct the code and retry.
                submitting = false;
                updateButtons();
                ToastUtils.showShort(message);
            }

            @Override
            protected void onSuccess(Object data, boolean isOffLine) {
                onCodeVerified((Boolean) data,isOffLine);
            }
        };
    }

    /** 注册 */
    private void initRegisterCallback() {

        // Handles account creation. It saves the credentials in both preference stores, then logs
        // in by requesting the new user's info.
        registerCallback = new RegisterScheduler() {


            protected void onRegistered(Integer data, boolean isOffLine) {
                submitting = false;
                // The new account id from the server replaces the uid read from preferences, and
                // the login request below uses it.
                uid = data;
                //保存用户帐号和密码

                PrefsManager
                        .getAccountPrefs()
                        .edit()
                        .putString("password", newPassword)
                        .putString("account", phoneNumber)
                        .putString("phone", phoneNumber)
                        .putInt("uid", uid)
                        .putString("session", prefs.getString("session", ""))
                        .apply();

                // Also written to the temporary preferences, because the login callback reads the
                // account and password from there.
                prefs.edit()
                        .putString("password", newPassword)
                        .putString("account", phoneNumber)
                        .putString("phone", phoneNumber)
                        .apply();
                ToastUtils.showShort("注册成功");
                prefs.edit()
                        .putBoolean("is_need_nick", false)
                        .apply();
                //登录
                initLoginCallback();
                loginCallback.requestUserInfo(uid);
                updateButtons();
            }

            @Override
            protected void onFailed(int errCode, String message) {
                submitting = false;
                // Error code 0 gets a generic message; any other code shows the server's message.
                if (errCode == 0) {
                    ToastUtils.showShort("注册失败！请稍后再试");
                } else {
                    ToastUtils.showShort(message);
                }
                updateButtons();

            }

            @Override
            protected void onSuccess(Object data, boolean isOffLine) {
                onRegistered((Integer) data,isOffLine);
            }
        };
    }

    /** 登陆 */
    private void initLoginCallback() {
        // Finishes login after registration. It commits the credentials, starts the UserCenter
        // login, and records a login-history entry.
        loginCallback = new UserInfoScheduler() {

            protected void onUserInfoLoaded(User data, boolean isOffLine) {
                // These reads see the values just written with apply() in onRegistered, because
                // apply updates the in-memory preferences at once.
                String account = prefs.getString("phone", "");
                String password = prefs.getString("password", "");
                PrefsManager
                        .getAccountPrefs()
                        .edit()
                        .putString("account", account)
                        .putString("password", password)
                        .commit();
                UserCenter.getInstance().loginAsync(data.getUserId());

                HistoryDao.LoginHistory inLogin = new HistoryDao.LoginHistory();
                inLogin.setId(data.getUserId());
                inLogin.setAccount(account);
                inLogin.setPassword(password);
                inLogin.setNickname(data.getNickName());
                // A null avatar is stored as an empty string in the history entry.
                inLogin.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
                inLogin.setTime(System.currentTimeMillis());
                UserCenter.getInstance().addTag(inLogin);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailed(int errCode, String message) {
                ToastUtils.showShort(message);
                // The screen closes without setResult, so the caller receives the default
                // cancelled result.
                finish();
            }

            @Override
            protected void onSuccess(Object data, boolean isOffLine) {
                onUserInfoLoaded((User) data,isOffLine);
            }
        };
    }


    /** 重置密码(修改密码) */
    private void initResetCallback() {
        // Handles a password reset. On success it stores the phone and new password as the login
        // credentials in both preference stores.
        resetCallback = new PasswordResetScheduler() {

            @Override
            protected void onFailed(int errCode, String message) {
                submitting = false;
                ToastUtils.showShort(message);
                updateButtons();
            }

            @Override
            protected void onSuccess() {
                //保存用户帐号和密码
                PrefsManager
                        .getAccountPrefs()
                        .edit()
                        .putString("password", newPassword)
                        .putString("account", phoneNumber)
                        .putString("phone", phoneNumber)
                        .apply();

                prefs.edit()
                        .putString("password", newPassword)
                        .putString("account", phoneNumber)
                        .putString("phone", phoneNumber)
                        .apply();
                ToastUtils.showShort("密码修改成功！");
                setResult(RESULT_OK);
                finish();
            }
        };
    }


    /**
     * Fills the code field from a "com.privara.sms_verify_code" broadcast and replaces the marker
     * in lastCode. That lets the countdown end keep SMS mode instead of switching to voice.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.privara.sms_verify_code".equals(intent.getAction())) {
                String verifyCode = intent.getStringExtra("code");
                codeInput.setText(verifyCode);
                lastCode = verifyCode;
                DebugLogger.logDebug("SMS code received");
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; the pair must stay together. From API
     * 33 on, RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
     */
    private void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privara.sms_verify_code");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter);
        }
    }

    /** 设置新手机号 */
    private static void startSetNewPhone(Activity paramActivity) {
        // Private: reached only from the verify callback after the old number checks out. It
        // shares request code 123 with the modify and verify launchers.
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isSetNewPhone", true);
        paramActivity.startActivityForResult(localIntent, 123);
    }

    /** 修改手机号 */
    public static void startModifyPhone(final Activity paramActivity) {
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isModifyPhone", true);
        paramActivity.startActivityForResult(localIntent, 123);
    }
    /** 重置密码 */
    public static void startResetPassword(Activity paramActivity, String phone) {
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isResetPass", true);
        localIntent.putExtra("phone", phone);
        paramActivity.startActivityForResult(localIntent, 124);
    }

    /** 注册手机号 */
    public static void startRegister(Activity paramActivity, String phone) {
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isRegistPhone", true);
        localIntent.putExtra("phone", phone);
        paramActivity.startActivityForResult(localIntent, 122);
    }
    /** 注册手机号 */
    public static void startRegister(Activity paramActivity) {
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isRegistPhone", true);
        paramActivity.startActivityForResult(localIntent, 122);
    }
    /** 绑定 */
    public static void startVerifyPhone(Activity paramActivity, String phone) {
        Intent localIntent = new Intent(paramActivity, RegisterPhone.class);
        localIntent.putExtra("isVerifyPhone", true);
        localIntent.putExtra("phone", phone);
        paramActivity.startActivityForResult(localIntent, 123);
    }

    /** 发送短信或语音验证码 */
    private void requestVerifyCode(boolean sendSms) {
        if (sendSms) {
            smsCallback.sendSmsCode(phoneNumber);
        } else {
            smsCallback.sendVoiceCode(phoneNumber);
        }
    }

    /**
     * Converts seconds to milliseconds with a one-second tick; for example, 30 gives a 30000 ms
     * timer.
     */
    private void startCountDown(int seconds) {
        countDownTimer = new VerifyCountDown(seconds * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * Locks both send buttons while running and shows the remaining seconds on the send button.
     */
    private class VerifyCountDown extends CountDownTimer {

        public VerifyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            voiceButton.setEnabled(true);
            sendCodeButton.setEnabled(true);
            // If the marker set at send time was never replaced by a received code, the send
            // button becomes a voice button; otherwise it goes back to SMS.
            if("xxxx".equals(lastCode)) {
                sendCodeButton.setText(sendVoiceText);
                hintText.setText(VOICE_HINT);
                codeInput.setHint(voiceCodeHint);
            } else {
                sendCodeButton.setText(sendSmsText);
                hintText.setText(SMS_HINT);
                codeInput.setHint(waitSmsHint);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            voiceButton.setEnabled(false);
            sendCodeButton.setEnabled(false);
            // Integer division rounds down; for example, 29999 ms left shows as 29.
            String time = String.format(getString(R.string.password_lost_pocket_dc_again),
                    millisUntilFinished / 1000);
            sendCodeButton.setText(time);
        }
    }

    /**
     * Watchers are attached here, after initViews has already applied any prefilled phone and
     * code. Those first values are therefore copied into the fields directly, not through the
     * watchers.
     */
    private void setListeners() {
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);
        phoneInput.addTextChangedListener(phoneWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /** 界面初始化 */
    private void initViews() {
        setTitle(R.string.register_title_name);

        nextButton = (Button) findViewById(R.id.register_next_btn);

        sendCodeButton = (Button) findViewById(R.id.bt_register_checkCode);

        // The password row and its divider are hidden in the three phone-change modes, which
        // updateButtons validates without a password.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.retrieve_new_password_layout);
        ImageView view = (ImageView) findViewById(R.id.iv_divider_verifycode);
        voiceButton = (TextView) findViewById(R.id.tv_yuyin);
        hintText = (TextView) findViewById(R.id.tv_rqv_hint);
        phoneInput = (ClearEditText) findViewById(R.id.register_phone);
        codeInput = (ClearEditText) findViewById(R.id.register_code);
        passwordInput = (ClearEditText) findViewById(R.id.retrieve_new_password);

        codeInput.setHint(waitSmsHint);
        DeviceUtils.initPopupInput(phoneInput, true);

        Intent localIntent = getIntent();
        // Each launcher sets one of these extras; any that are missing default to false.
        isSetNewPhone = localIntent.getBooleanExtra("isSetNewPhone", false);//设置新手机
        isModifyPhone = localIntent.getBooleanExtra("isModifyPhone", false);//修改手机
        isVerifyPhone = localIntent.getBooleanExtra("isVerifyPhone", false);//确定本机手机号
        isRegistPhone = localIntent.getBooleanExtra("isRegistPhone", false);//注册手机号
        isResetPass = localIntent.getBooleanExtra("isResetPass", false);//重置密码
        phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);

        }
        //获取SharedPreferences的实例
        prefs = PrefsManager.getRegistTmpPrefs();
        // With no saved time the default -1 makes deltaTime very large, so no countdown is
        // resumed.
        lastVerifyTime = prefs.getLong("last_verify_time", -1);
        isSmsMode = prefs.getBoolean("isVerfiySms", false);
        long deltaTime = (System.currentTimeMillis() - lastVerifyTime);
        if (deltaTime < 30000) {
            // Remaining whole seconds of the 30-second window. For example, deltaTime 12500 gives
            // (30000 - 12500) / 1000 = 17; above 29000 the result is 0 and no timer starts.
            int remaining = (int) ((30000 - deltaTime) / 1000);
            if(remaining > 0) {
                startCountDown(remaining);
            }
        }
        verifyCode = prefs.getString("last_verify", "");

        if (!TextUtils.isEmpty(verifyCode)) {
            codeInput.setText(verifyCode);
        }

        try {
            // getInt throws if "uid" was saved as a string, so the catch reparses it. The default
            // "-1" contains a minus sign, fails isDigitsOnly, and leaves uid at -1.
            uid = prefs.getInt("uid", -1);
        } catch (Exception e) {
            String uidstr = prefs.getString("uid", "-1");
            if (TextUtils.isDigitsOnly(uidstr)) {
                uid = Integer.parseInt(uidstr);
            } else {
                uid = -1;
            }
        }

        setRightItemText("联系客服");
        // Runs before the mode-specific labels below. A resumed countdown then overwrites the
        // send-button text again on its next tick.
        updateButtons();

        if (isRegistPhone)
        {
            setTitle(R.string.register);
            phoneInput.setHint("请输入本机手机号");
            nextButton.setText(R.string.register);
        } else if (isResetPass) {
            passwordInput.setHint("请设置新密码");
            setTitle(R.string.cell_Phone_certification);
            nextButton.setText(R.string.login);
        } else if (isModifyPhone) {
            phoneInput.setHint("请输入原手机号");
            rl.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            setTitle(R.string.modify_phone);
            nextButton.setText(R.string.next_step);
        } else if (isSetNewPhone) {
            phoneInput.setHint("请输入新机号");
            rl.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            setTitle(R.string.setnew_phone);
            nextButton.setText(R.string.modify);
        } else if (isVerifyPhone){
            setTitle(R.string.reset_phone);
            rl.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            nextButton.setText(R.string.setting_bindonaccount);
        }

        voiceButton.setText("接听语音验证");
        sendCodeButton.setText("发送短信");
    }
    /**
     * Null until a code is sent. The send button and the countdown end compare it with the marker
     * set in onCodeSent.
     */
    private String lastCode = null;

    /**
     * No length check here; the button is enabled only while updateButtons accepts the phone
     * number.
     */
    private void sendSmsCode() {
        codeInput.requestFocus();
        phoneNumber = phoneInput.getText().toString().trim();

        // Reset, verify and modify send the code directly. Register and set-new-phone go through
        // the mobile pre-check first.
        if ((this.isResetPass) || (this.isVerifyPhone) || (this.isModifyPhone)) {
            requestVerifyCode(true);
        } else {
            sendCodeCallback.requestVerify(phoneNumber, uid,true);
        }
        isSmsMode = true;
        sendingCode = true;
        sendCodeButton.setEnabled(false);
        voiceButton.setEnabled(false);
        hintText.setText(SMS_HINT);

        // The code field is locked in SMS mode because the receiver fills it in.
        codeInput.setEnabled(false);
        codeInput.setHint(waitSmsHint);
    }

    private void sendVoiceCode() {
        // Requires exactly 11 characters after trimming. Otherwise it shows one message for an
        // empty field and another for a wrong length.
        if (phoneInput.getText().toString().trim().length() == 11) {
            codeInput.requestFocus();
            phoneNumber = phoneInput.getText().toString().trim();
            if ((this.isResetPass) || (this.isVerifyPhone) || (this.isModifyPhone)) {
                requestVerifyCode(false);
            } else {
                sendCodeCallback.requestVerify(phoneNumber, uid, false);
            }
            isSmsMode = false;
            sendingCode = true;
            sendCodeButton.setEnabled(false);
            voiceButton.setEnabled(false);
            hintText.setText(VOICE_HINT);

            // Voice mode unlocks the code field so the user can type what they hear.
            codeInput.setEnabled(true);
            codeInput.setHint(voiceCodeHint);
        } else {
            if (phoneInput.getText().toString().trim().length() == 0) {
                ToastUtils.showShort("请先输入注册手机号");
            } else {
                ToastUtils.showShort("请您输入正确的手机号");
            }
        }
    }

    private void updateButtons() {
        long deltaTime = (System.currentTimeMillis() - lastVerifyTime);
        // Sending is blocked while a request or submission is pending, or up to 30000 ms after the
        // last send. With lastVerifyTime at -1 the time part is false.
        boolean cannotSendCode = (submitting || sendingCode || deltaTime <= 30000);

        if (InputValidator.isValidPhone(phone)) {
            if(cannotSendCode) {
                sendCodeButton.setEnabled(false);
                voiceButton.setEnabled(false);
            } else {
                sendCodeButton.setEnabled(true);
                voiceButton.setEnabled(true);
            }
            // The phone-change modes hide the password row, so only a valid code is needed.
            // Register and reset also need a valid password.
            if ((this.isModifyPhone) || (this.isSetNewPhone) || (this.isVerifyPhone)) {
                if (submitting ||!InputValidator.isValidCode(codeText)) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);

                }
            } else {
                if (submitting || !InputValidator.isValidCode(codeText) || !InputValidator.isValidPassword(passwordText)) {
                    nextButton.setEnabled(false);

                } else {
                    nextButton.setEnabled(true);
                }
            }
        } else {
            // An invalid number disables every action, whatever the other flags are.
            voiceButton.setEnabled(false);
            sendCodeButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        // The input mode is reapplied on every call, so the code field's lock always matches
        // isSmsMode.
        if(isSmsMode) {
            hintText.setText(SMS_HINT);
            codeInput.setHint(waitSmsHint);
            codeInput.setEnabled(false);
        } else {
            hintText.setText(VOICE_HINT);
            codeInput.setHint(voiceCodeHint);
            codeInput.setEnabled(true);
        }
    }


    @Override
    public void onRightItemClick(int index) {
        // Tries the customer-service helper with the configured number and opens the feedback
        // screen if it returns false.
        if(!CommonUtils.gotoQQServer(this, "800000000")) {
            FeedbackActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register_checkCode: //发送短信
                // Once the marker survives a countdown, the same button sends a voice code instead
                // of an SMS.
                if("xxxx".equals(lastCode)) {
                    sendVoiceCode();
                } else {
                    sendSmsCode();
                }
                break;
            case R.id.tv_yuyin: //语音
                sendVoiceCode();
                break;
            case R.id.register_next_btn: //绑定||重置密码||注册||修改手机||设置新手机
                verifyCode = codeInput.getText().toString().trim();
                newPassword = passwordInput.getText().toString().trim();
                // Verifies against the number stored when the code was requested. submitting is
                // set after the call, and a failure callback clears it.
                verifyCallback.checkVerifyCode(phoneNumber, verifyCode);
                submitting = true;
                nextButton.setEnabled(false);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features are fixed
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_retrieve_password_and_register);
        // Runs first: it binds the views and loads prefs, which the callbacks and listeners below
        // use.
        initViews();//界面初始化 + 获取控件实例

        initRegisterCallback();//注册

        initResetCallback();//修改密码

        setListeners();//监听

        initBindCallback();//绑定

        initLoginCallback();//登陆

        initSendCodeCallback();//发送验证码前校验手机号

        initVerifyCallback();//短信验证(修改||绑定)

        initSmsCallback();//发送验证码

        // Registered after the views exist, because the receiver writes into codeInput.
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from touching views after the screen is gone.
        unregisterReceiver(smsReceiver);
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
