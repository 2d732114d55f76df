/*
 * Collects a phone number, asks a SendVerifyCodeScheduler to send an SMS or voice code to it, and
 * hands the entered or auto-filled code back to the caller through setResult with the extra
 * "verifyCode". onCreate wires up the views, the listeners, the scheduler and an SMS broadcast
 * receiver, in that order. stopServices is the shared routine that works out button, hint and
 * input state from phone, code, requesting, disabled, isSmsVerify and lastVerifyTime. Input
 * changes, scheduler callbacks and setup all call it. The send time and mode are saved in prefs,
 * so reopening the screen within 30 seconds resumes the resend countdown.
 */
package com.privara.fragment.recommend.giftactivity.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.more.FeedbackActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.SimpleTextWatcher;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.common.widget.ClearEditText;
import com.privara.module.account.SendVerifyCodeScheduler;
import com.privara.module.account.InputValidator;
import com.privara.service.receiver.SMSObserveService;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

/**
 * 发送手机验证码，并通过 setResult 返回验证码的界面
 */
public class RequestVerifyActivity extends BaseActivity implements View.OnClickListener {

    private static final String smsHintText = "短信验证码为自动获取，无需手动输入\n若接收不到短信，请使用语音验证";
    private static final String voiceHintText = "使用语音验证，请留意来电";

    private Button nextButton;
    private Button checkCodeButton;

    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private TextView voiceCodeView;
    private TextView hintView;

    // 进入页面后填充手机
    private String phone;
    // 输入或读取到的验证码
    private String code;

    // 发送验证码时使用的手机号
    private String verifyPhone;
    private String verifyCode;

    /**
     * Created in resumeServices, so sendVerifyCode must not run before onCreate has finished.
     */
    private SendVerifyCodeScheduler verifyRequest = null;

    private SharedPreferences prefs = null;
    // 上次发送验证码时间
    private long lastVerifyTime = -1L;
    /**
     * True from a send tap until onCodeSent or onFailed; while true, stopServices keeps both send
     * controls disabled.
     */
    private boolean requesting = false;
    /**
     * Never set to true in this class; when true, stopServices would keep every action button
     * disabled.
     */
    private boolean disabled = false;

    private ResendCountDown countDownTimer;
    /**
     * Mode of the last send. It chooses between auto-fill (input locked) and manual entry (input
     * editable) in stopServices.
     */
    private boolean isSmsVerify = false;

    private final String autoSmsHint = "等待自动获取短信";
    private final String voiceInputHint = "请输入语音验证码";

    private final String sendSmsText = "发送短信";
    private final String sendVoiceText = "发送语音";

    /**
     * Each keystroke refreshes the cached phone and recomputes button state, so the send buttons
     * turn on only for a valid number.
     */
    private final SimpleTextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = phoneEdit.getText().toString().trim();
            stopServices();
        }
    };

    private final SimpleTextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            code = codeEdit.getText().toString().trim();
            stopServices();
        }
    };

    // "xxxx" 表示已请求短信验证码，尚未收到
    private String receivedCode = null;

    /**
     * Fills the code field from the "code" extra. setText fires codeWatcher, which updates code
     * and may enable the next button. Replacing the "xxxx" marker here is what makes the
     * check-code button send SMS again instead of voice.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.privara.sms_verify_code".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                codeEdit.setText(code);
                receivedCode = code;

                DebugLogger.logDebug("SMS code received");
            }
        }
    };

    private void resumeServices() {
        verifyRequest = new SendVerifyCodeScheduler() {
            @Override
            protected void onCodeSent(boolean isSmsCode) {
                // The 30-second countdown locks both send controls; onFinish unlocks them.
                startCountdown(30);
                isSmsVerify = isSmsCode;
                lastVerifyTime = System.currentTimeMillis();
                // Saving the time and mode lets checkClipboardForCode resume the countdown when
                // the screen is reopened.
                prefs.edit()
                        .putLong("last_verify_time", lastVerifyTime)
                        .putBoolean("isVerfiySms",isSmsCode)
                        .apply();

                requesting = false;
                ToastUtils.showLong(isSmsCode ? "自动获取验证码中，请耐心等待" : "语音验证码发送中，请注意来电");
                if (isSmsVerify) {
                    // Marker for an SMS that was requested but has not arrived yet; onClick and
                    // ResendCountDown.onFinish switch to voice while it is set.
                    receivedCode = "xxxx";
                    SMSObserveService.launch(getApplicationContext());
                }
                // lastVerifyTime was just set, so passedTime is about 0 and both send controls
                // stay disabled until the countdown or 30 seconds pass.
                stopServices();
            }

            @Override
            protected void onFailed(int errorCode, String errorMsg) {
                isSmsVerify = false;
                // lastVerifyTime is unchanged, so the following stopServices keeps these enabled
                // only if the previous send was over 30 seconds ago.
                checkCodeButton.setEnabled(true);
                voiceCodeView.setEnabled(true);
                requesting = false;
                ToastUtils.showShort("验证发送请求失败");
                stopServices();
            }
        };
    }

    private void shouldTrackPage() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privara.sms_verify_code");
        registerReceiver(smsReceiver, filter);
    }

    /**
     * The caller receives request code 5566 in onActivityResult, with "verifyCode" in the result
     * intent on RESULT_OK.
     */
    public static void start(Activity activity, String phoneNumber) {
        Intent intent = new Intent(activity, RequestVerifyActivity.class);
        intent.putExtra("phone", phoneNumber);
        activity.startActivityForResult(intent, 5566);
    }

    private void sendVerifyCode(boolean isSmsCode) {
        if (isSmsCode) {
            verifyRequest.sendSmsCodeEncrypted(verifyPhone);
        } else {
            verifyRequest.sendVoiceCodeEncrypted(verifyPhone);
        }
    }

    /**
     * remainTime is in seconds. For example, 30 gives a 30000 ms timer that ticks every 1000 ms.
     */
    private void startCountdown(int remainTime) {
        countDownTimer = new ResendCountDown(remainTime * 1000, 1000);
        countDownTimer.start();
    }

    private void onInputBarClick() {
        nextButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        voiceCodeView.setOnClickListener(this);
        codeEdit.addTextChangedListener(codeWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);
    }

    /**
     * Binds the views, prefills the phone from the intent extra, and restores the saved send state
     * before any listener is attached.
     */
    private void checkClipboardForCode() {
        nextButton = (Button) findViewById(R.id.register_next_btn);
        checkCodeButton = (Button) findViewById(R.id.bt_register_checkCode);

        findViewById(R.id.retrieve_new_password_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_divider_verifycode).setVisibility(View.GONE);

        voiceCodeView = (TextView) findViewById(R.id.tv_yuyin);

        hintView = (TextView) findViewById(R.id.tv_rqv_hint);
        phoneEdit = (ClearEditText) findViewById(R.id.register_phone);
        codeEdit = ((ClearEditText) findViewById(R.id.register_code));
        codeEdit.setHint(autoSmsHint);
        DeviceUtils.initPopupInput(phoneEdit, true);

        phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }

        prefs = PrefsManager.getRegistTmpPrefs();
        lastVerifyTime = prefs.getLong("last_verify_time", -1L);
        isSmsVerify = prefs.getBoolean("isVerfiySms",false);
        // If nothing was saved, lastVerifyTime is -1, passedTime is enormous and no countdown
        // starts.
        long passedTime = System.currentTimeMillis() - lastVerifyTime;
        if (passedTime < 30 * 1000L) {
            // Integer division truncates. 12500 ms passed gives (30000-12500)/1000 = 17 s. 29500
            // ms passed gives 0, so no timer starts.
            int remaining = (int) ((30 * 1000L - passedTime) / 1000L);
            if (remaining > 0) {
                startCountdown(remaining);
            }
        }

        verifyCode = prefs.getString("last_verify", "");
        if (!TextUtils.isEmpty(verifyCode)) {
            codeEdit.setText(verifyCode);
        }


        // Applies the initial enabled state and hints before the user types anything.
        stopServices();

        setTitle(R.string.cell_Phone_certification);

        nextButton.setText("领取礼包");
        voiceCodeView.setText("接听语音验证");
        checkCodeButton.setText("发送短信");


        // Default result, so leaving by back reports RESULT_CANCELED. Only the next button
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }


    /**
     * SMS send path. It only accepts exactly 11 trimmed characters; full phone validation happens
     * in stopServices, which gates whether this button is enabled.
     */
    private void releaseMemory() {
        if (phoneEdit.getText().toString().trim().length() == 11) {
            codeEdit.requestFocus();
            verifyPhone = phoneEdit.getText().toString().trim();

            sendVerifyCode(true);
            isSmsVerify = true;
            requesting = true;
            checkCodeButton.setEnabled(false);
            voiceCodeView.setEnabled(false);

            hintView.setText(smsHintText);
            // Locked because the SMS code is expected to arrive through smsReceiver rather than by
            // typing.
            codeEdit.setEnabled(false);
            codeEdit.setHint(autoSmsHint);


        } else if (phoneEdit.getText().toString().trim().length() == 0) {
            ToastUtils.showShort("请先输入注册手机号");
        } else {
            ToastUtils.showShort("请您输入正确的手机号");
        }
    }


    /**
     * Voice send path. It mirrors releaseMemory, but leaves the code field editable so the spoken
     * code can be typed in.
     */
    private void onMemoryHook() {
        if (phoneEdit.getText().toString().trim().length() == 11) {
            codeEdit.requestFocus();
            verifyPhone = phoneEdit.getText().toString().trim();

            sendVerifyCode(false);
            isSmsVerify = false;
            requesting = true;
            checkCodeButton.setEnabled(false);
            voiceCodeView.setEnabled(false);

            hintView.setText(voiceHintText);
            codeEdit.setEnabled(true);
            codeEdit.setHint(voiceInputHint);

        } else if (phoneEdit.getText().toString().trim().length() == 0) {
            ToastUtils.showShort("请先输入注册手机号");
        } else {
            ToastUtils.showShort("请您输入正确的手机号");
        }
    }

    /**
     * Called after every input change and scheduler callback. An invalid phone disables all three
     * buttons. With a valid phone, the send controls need no pending request and more than 30 s
     * since the last send, and the next button needs a valid code.
     */
    private void stopServices() {
        long passedTime = System.currentTimeMillis() - lastVerifyTime;
        if (!InputValidator.isValidPhone(phone)) {
            voiceCodeView.setEnabled(false);
            checkCodeButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            if (!disabled && !requesting && passedTime > 30L * 1000) {
                checkCodeButton.setEnabled(true);
                voiceCodeView.setEnabled(true);
            } else {
                checkCodeButton.setEnabled(false);
                voiceCodeView.setEnabled(false);
            }

            if (!disabled && InputValidator.isValidCode(code)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        // This block runs whether or not the phone is valid, so the hint always matches the last
        // send mode.
        if (isSmsVerify) {
            hintView.setText(smsHintText);
            codeEdit.setHint(autoSmsHint);
            codeEdit.setEnabled(false);
        } else {
            hintView.setText(voiceHintText);
            codeEdit.setHint(voiceInputHint);
            codeEdit.setEnabled(true);
        }
    }


    @Override
    public void onRightItemClick(int index) {
        // Falls back to FeedbackActivity when the helper call returns false.
        if(!CommonUtils.gotoQQServer(this, "800000000")) {
            FeedbackActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register_checkCode: {
                // If the SMS never arrived, a second tap on this button sends a voice code
                // instead.
                if("xxxx".equals(receivedCode)) {
                    onMemoryHook();
                } else {
                    releaseMemory();
                }
            }
            break;
            case R.id.tv_yuyin: {
                onMemoryHook();
            }
            break;

            case R.id.register_next_btn: {
                // Disabled right away so a second tap cannot set the result twice before finish
                // takes effect.
                nextButton.setEnabled(false);

                verifyCode = codeEdit.getText().toString().trim();

                Intent it = new Intent();
                it.putExtra("verifyCode", verifyCode);
                setResult(RESULT_OK, it);

                finish();
            }
            break;

            default: {

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_retrieve_password_and_register);

        // Views have to be bound before onInputBarClick attaches listeners to them.
        checkClipboardForCode();

        onInputBarClick();

        resumeServices();
        shouldTrackPage();
    }


    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in shouldTrackPage from onCreate.
        unregisterReceiver(smsReceiver);

        // Cancelling stops tick and finish callbacks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private class ResendCountDown extends CountDownTimer {

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            voiceCodeView.setEnabled(true);
            checkCodeButton.setEnabled(true);
            // If the marker is still set, no SMS arrived during the countdown, so the button and
            // hints offer voice.
            if("xxxx".equals(receivedCode)) {
                checkCodeButton.setText(sendVoiceText);
                hintView.setText(voiceHintText);
                codeEdit.setHint(voiceInputHint);
            } else {
                checkCodeButton.setText(sendSmsText);
                hintView.setText(smsHintText);
                codeEdit.setHint(autoSmsHint);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            voiceCodeView.setEnabled(false);
            checkCodeButton.setEnabled(false);
            // Shows whole seconds left, truncated. For example, 29999 ms shows 29.
            checkCodeButton.setText(String.format(getString(R.string.password_lost_pocket_dc_again),
                    millisUntilFinished / 1000L));
        }
    }
}
