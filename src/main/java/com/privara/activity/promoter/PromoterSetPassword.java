/*
 * Runs a six-digit PIN screen whose flow is chosen by the "page" intent extra. The flows are
 * first-time setup (enter, confirm), a change using the old PIN (verify, new, confirm new), a
 * reset using a mobile number and verify code (new, confirm), and withdrawal. Each step is a new
 * instance of this activity, and the previous step's input is carried forward in extras. The
 * private launchers, and launchModifyFirst, finish the calling step. initViews reads the extras
 * into fields, wires a PasswordDigitWatcher to each box and builds the scheduler callbacks.
 * Filling the sixth box runs checkEnteredPassword, which may enable the button; onClick then
 * either launches the next step or sends a request whose callbacks show a toast and close the
 * screen.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.account2.CashRequestScheduler;
import com.privara.module.account2.CheckPasswordScheduler;
import com.privara.module.account2.InitPasswordScheduler;
import com.privara.module.account2.ModifyPasswordScheduler;
import com.privara.module.account2.ResetPasswordScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PromoterSetPassword extends DataLoadActivity implements View.OnClickListener {
    /**
     * Every launcher uses this request code. Only the withdraw callbacks call setResult.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * Page ids travel in the "page" extra. If the extra is missing, page is -1: initViews and
     * checkEnteredPassword fall to their default branches, and onClick matches no branch.
     */
    private static final int PAGE_VERIFY_IDENTITY = 0;
    private static final int PAGE_MODIFY_FIRST = 1;
    private static final int PAGE_MODIFY_CONFIRM = 2;
    private static final int PAGE_SET_WITHDRAW = 3;
    private static final int PAGE_NEW_PASSWORD = 4;
    private static final int PAGE_NEW_PASSWORD_CONFIRM = 5;
    private static final int PAGE_CONFIRM_PASSWORD = 6;
    private static final int PAGE_WITHDRAW = 10;
    /**
     * Each box holds one digit, in order; getInputPassword joins them.
     */
    private EditText pwdBox1;
    private EditText pwdBox2;
    private EditText pwdBox3;
    private EditText pwdBox4;
    private EditText pwdBox5;
    private EditText pwdBox6;
    private Button submitButton;
    private int page;
    private ResetPasswordScheduler setPwdCallback;
    private CheckPasswordScheduler verifyCallback;
    private ModifyPasswordScheduler modifyCallback;
    private InitPasswordScheduler initPwdCallback;
    private CashRequestScheduler withdrawCallback;

    /**
     * mobile and verifyCode are filled only on the reset flow. oldPassword is the PIN accepted on
     * the verify step of the change flow. originalPassword is the first entry of the setup flow.
     */
    private String mobile;
    private String verifyCode;
    private String oldPassword;
    private String originalPassword;

    /**
     * Holds [mobile, verifyCode, new PIN] only when the "newPd" extra exists, which only
     * launchModifyConfirm sets; index 2 is read on PAGE_MODIFY_CONFIRM.
     */
    private final List<String> mobileParams = new ArrayList();
    /**
     * Holds [old PIN, new PIN] only when "modifyNewPd" exists, which only launchNewPasswordConfirm
     * sets.
     */
    private final List<String> modifyParams = new ArrayList();
    /**
     * Set from the "withdrawNum" extra only by initWithdrawCallback, so it stays 0 on every other
     * page.
     */
    private float withdrawAmount = 0;

    /**
     * Final step of the change flow. Both outcomes show a toast and finish, so the screen closes
     * either way.
     */
    private void initModifyCallback() {
        modifyCallback = new ModifyPasswordScheduler() {
            @Override
            protected void onPasswordModified(boolean success) {
                ToastUtils.showShort("密码修改成功！");
                finish();
            }

            @Override
            protected void onFailed(int code, String error) {
                ToastUtils.showShort(error + "，请稍后再试！");
                finish();
            }
        };
    }
    /**
     * Called from initViews only for PAGE_WITHDRAW, so withdrawCallback stays null on every other
     * page.
     */
    private void initWithdrawCallback(){
        withdrawAmount = getIntent().getFloatExtra("withdrawNum", 0);
        withdrawCallback = new CashRequestScheduler() {
            protected void onCashResult(Boolean result, boolean success) {
                // On success the local balance is lowered by the requested amount and a refresh is
                // requested. RESULT_OK is then returned to the activity that started this one.
                if (result) {
                    BalanceManager balanceManager = BalanceManager.getInstance();
                    balanceManager.deductRmb(withdrawAmount);
                    setResult(RESULT_OK);
                    hideLoading();
                    ToastUtils.showShort("提现成功，请耐心等待到账");
                    balanceManager.refreshPromoterInfo();
                    finish();
                } else {
                    hideLoading();
                    ToastUtils.showShort("提现失败");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            protected void onFailed(int code, String error) {
                hideLoading();
                ToastUtils.showShort("提现失败，" + error);
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            protected void onSuccess(Object data, boolean success) {
                onCashResult((Boolean) data, success);
            }
        };
    }
    /**
     * Final step of the setup flow; after finishing, it asks BalanceManager to refresh the
     * promoter info.
     */
    private void initInitPwdCallback() {
        initPwdCallback = new InitPasswordScheduler() {
            @Override
            protected void onPasswordInitialized(boolean success) {
                ToastUtils.showShort("初始密码设置成功！");
                finish();
                BalanceManager.getInstance().refreshPromoterInfo();
            }

            @Override
            protected void onFailed(int code, String error) {
                ToastUtils.showShort(error + "，请稍后再试！");
                finish();
            }
        };
    }
    /**
     * An empty box adds nothing, so the result has fewer than 6 characters until every box is
     * filled. For example, boxes 1,2,3,4,5,6 give "123456".
     */
    private String getInputPassword() {
        return pwdBox1.getText().toString() + pwdBox2.getText().toString() + pwdBox3.getText().toString() +
                pwdBox4.getText().toString() + pwdBox5.getText().toString() + pwdBox6.getText().toString();
    }

    /**
     * Starts the setup flow. The caller stays open.
     */
    public static void launchSetWithdrawPassword(Activity launcher) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请输入提现密码");
        intent.putExtra("title", "设置提现密码");
        intent.putExtra("page", PAGE_SET_WITHDRAW);
        launcher.startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * Second setup step. The first entry travels as "password" and becomes originalPassword.
     */
    private static void launchConfirmPassword(Activity launcher, String password) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请再次输入提现密码");
        intent.putExtra("title", "设置提现密码");
        intent.putExtra("page", PAGE_CONFIRM_PASSWORD);
        intent.putExtra("password", password);
        launcher.startActivityForResult(intent, REQUEST_CODE);
        launcher.finish();
    }
    /**
     * Starts the reset flow with a mobile number and verify code supplied by the caller, and
     * finishes that caller.
     */
    public static void launchModifyFirst(Activity launcher, String mobile, String verifyCode) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "输入新的提现密码");
        intent.putExtra("title", "修改提现密码");
        intent.putExtra("page", PAGE_MODIFY_FIRST);
        intent.putExtra("mobile", mobile);
        intent.putExtra("verifyCode", verifyCode);
        launcher.startActivityForResult(intent, REQUEST_CODE);
        launcher.finish();
    }
    /**
     * The first entry travels as "newPd"; its presence is what fills mobileParams.
     */
    private static void launchModifyConfirm(Activity launcher, String mobile, String verifyCode, String newPassword) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请再次输入新的提现密码");
        intent.putExtra("title", "修改提现密码");
        intent.putExtra("page", PAGE_MODIFY_CONFIRM);
        intent.putExtra("mobile", mobile);
        intent.putExtra("verifyCode", verifyCode);
        intent.putExtra("newPd", newPassword);
        launcher.startActivityForResult(intent, REQUEST_CODE);
        launcher.finish();
    }
    /**
     * Both must be non-empty, and they must be equal after trimming. For example, "123456" and
     * "123456" match, while "" never matches anything.
     */
    private boolean passwordsMatch(String password1, String password2) {
        return !password1.isEmpty() && !password2.isEmpty() && password1.trim().equals(password2.trim());
    }
    /**
     * Starts the change flow. The caller stays open, so finishing any later step returns to it.
     */
    public static void launchVerifyIdentity(Activity launcher) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请输入提现密码，用于验证身份");
        intent.putExtra("title", "修改提现密码");
        intent.putExtra("page", PAGE_VERIFY_IDENTITY);
        launcher.startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * The PIN just verified goes forward as "modifyOldPd".
     */
    private static void launchNewPassword(Activity launcher, String oldPassword) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请设置新密码");
        intent.putExtra("title", "设置新密码");
        intent.putExtra("modifyOldPd", oldPassword);
        intent.putExtra("page", PAGE_NEW_PASSWORD);
        launcher.startActivityForResult(intent, REQUEST_CODE);
        launcher.finish();
    }
    /**
     * Carries both PINs; the presence of "modifyNewPd" is what fills modifyParams.
     */
    private static void launchNewPasswordConfirm(Activity launcher, String oldPassword, String newPassword) {
        Intent intent = new Intent();
        intent.setClass(launcher, PromoterSetPassword.class);
        intent.putExtra("hint", "请再次输入新密码");
        intent.putExtra("title", "设置新密码");
        intent.putExtra("modifyOldPd", oldPassword);
        intent.putExtra("modifyNewPd", newPassword);
        intent.putExtra("page", PAGE_NEW_PASSWORD_CONFIRM);
        launcher.startActivityForResult(intent, REQUEST_CODE);
        launcher.finish();
    }
    /**
     * Needs setContentView to have run, because it looks up views in that layout.
     */
    private void initViews() {
        String hint = getIntent().getStringExtra("hint");
        String title = getIntent().getStringExtra("title");
        page = getIntent().getIntExtra("page", -1);
        verifyCode = getIntent().getStringExtra("verifyCode");
        String mobileNewPassword = getIntent().getStringExtra("newPd");
        mobile = getIntent().getStringExtra("mobile");
        // mobileParams is filled only on the reset confirm step; on any other page, reading index
        // 2 would fail.
        if (mobileNewPassword != null) {
            mobileParams.add(mobile);
            mobileParams.add(verifyCode);
            mobileParams.add(mobileNewPassword);
        }
        oldPassword = getIntent().getStringExtra("modifyOldPd");
        String newPassword = getIntent().getStringExtra("modifyNewPd");
        if (newPassword != null) {
            modifyParams.add(oldPassword);
            modifyParams.add(newPassword);
        }
        originalPassword = getIntent().getStringExtra("password");
        setPageTitle(title);
        ((TextView) findViewById(R.id.tv_hint)).setText(hint);
        pwdBox1 = (EditText)findViewById(R.id.ed_pwd1);
        pwdBox2 = (EditText)findViewById(R.id.ed_pwd2);
        pwdBox3 = (EditText)findViewById(R.id.ed_pwd3);
        pwdBox4 = (EditText)findViewById(R.id.ed_pwd4);
        pwdBox5 = (EditText)findViewById(R.id.ed_pwd5);
        pwdBox6 = (EditText)findViewById(R.id.ed_pwd6);
        submitButton = (Button)findViewById(R.id.btn);
        // Stays disabled until checkEnteredPassword accepts the input completed in the sixth box.
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.VISIBLE);
        // Confirm pages show a finishing label, and the withdraw page gets its callback and its
        // own label. Every other page keeps the layout's label.
        switch (page) {
            case PAGE_MODIFY_CONFIRM:
            case PAGE_NEW_PASSWORD_CONFIRM:
            case PAGE_CONFIRM_PASSWORD:
                submitButton.setText("完成");
                break;
            case PAGE_WITHDRAW:
                initWithdrawCallback();
                submitButton.setText("确定");
                break;
            default:
                break;
        }
        // Cursors are hidden because PasswordDigitWatcher moves focus from box to box itself.
        pwdBox1.setCursorVisible(false);
        pwdBox2.setCursorVisible(false);
        pwdBox3.setCursorVisible(false);
        pwdBox4.setCursorVisible(false);
        pwdBox5.setCursorVisible(false);
        pwdBox6.setCursorVisible(false);
        submitButton.setOnClickListener(this);
        // The boxes are chained through previous and next links. Box 1 has no previous and box 6
        // has no next, so only box 6 triggers checkEnteredPassword.
        pwdBox1.addTextChangedListener(new PasswordDigitWatcher(pwdBox1, null, pwdBox2));
        pwdBox2.addTextChangedListener(new PasswordDigitWatcher(pwdBox2, pwdBox1, pwdBox3));
        pwdBox3.addTextChangedListener(new PasswordDigitWatcher(pwdBox3, pwdBox2, pwdBox4));
        pwdBox4.addTextChangedListener(new PasswordDigitWatcher(pwdBox4, pwdBox3, pwdBox5));
        pwdBox5.addTextChangedListener(new PasswordDigitWatcher(pwdBox5, pwdBox4, pwdBox6));
        pwdBox6.addTextChangedListener(new PasswordDigitWatcher(pwdBox6, pwdBox5, null));
        pwdBox1.requestFocus();
        // The callbacks are built after the views are bound, before any digit can reach
        // checkEnteredPassword or onClick.
        initSetPwdCallback();
        initVerifyCallback();
        initModifyCallback();
        initInitPwdCallback();
    }

    /**
     * Runs when the sixth box gets a new, not yet masked digit, and decides per page whether to
     * enable the button. On the verify page it checks locally when UserCenter holds a stored
     * value. Otherwise it asks the server, and the enabling happens later in verifyCallback.
     */
    private void checkEnteredPassword() {
        if (page == PAGE_VERIFY_IDENTITY) {
            String inputPwd = getInputPassword();
            String saveLocalPwd = UserCenter.getInstance().getPromoterName();
            if (!TextUtils.isEmpty(saveLocalPwd)) {
                // The input is encoded with RegisterScheduler.encryptPassword before being
                // compared with the stored value.
                if (!saveLocalPwd.equals(RegisterScheduler.encryptPassword(inputPwd))) {
                    ToastUtils.showShort("密码输入不正确");
                } else {
                    ToastUtils.showShort("密码正确");
                    submitButton.setEnabled(true);
                }
            } else {
                verifyCallback.checkPassword(getInputPassword());
            }
        } else if (page == PAGE_MODIFY_FIRST) {
            submitButton.setEnabled(true);
        } else if (page == PAGE_MODIFY_CONFIRM) {
            // Compared with the first entry, which is carried in mobileParams index 2.
            if (passwordsMatch(mobileParams.get(2), getInputPassword())) {
                submitButton.setEnabled(true);
            } else {
                ToastUtils.showShort("两次输入密码不一致");
            }
        } else if (page == PAGE_SET_WITHDRAW) {
            submitButton.setEnabled(true);
        } else if (page == PAGE_CONFIRM_PASSWORD) {
            if (passwordsMatch(originalPassword, getInputPassword())) {
                submitButton.setEnabled(true);
            } else {
                ToastUtils.showShort("两次输入密码不一致");
            }
        } else if (page == PAGE_NEW_PASSWORD) {
            // A new PIN equal to the old one is refused, and the button stays disabled.
            if (getInputPassword().equals(oldPassword)) {
                ToastUtils.showShort("新密码与旧密码一致");
            } else {
                submitButton.setEnabled(true);
            }
        } else if (page == PAGE_NEW_PASSWORD_CONFIRM) {
            if (passwordsMatch(modifyParams.get(1), getInputPassword())) {
                submitButton.setEnabled(true);
            } else {
                ToastUtils.showShort("两次输入密码不一致");
            }
        } else {
            // This covers PAGE_WITHDRAW and any unknown page; onClick does the real check for
            // those.
            submitButton.setEnabled(true);
        }
    }
    /**
     * Final step of the reset flow. Both outcomes show a toast and finish.
     */
    private void initSetPwdCallback() {
        setPwdCallback = new ResetPasswordScheduler() {
            @Override
            protected void onPasswordReset(boolean success) {
                ToastUtils.showShort("密码设置成功！");
                finish();
            }

            @Override
            protected void onFailed(int code, String error) {
                ToastUtils.showShort(error + "，请稍后再试！");
                finish();
            }
        };
    }
    /**
     * Only success enables the button. A failure leaves the screen open with the button disabled,
     * so the user can re-enter.
     */
    private void initVerifyCallback() {
        verifyCallback = new CheckPasswordScheduler() {
            @Override
            protected void onPasswordChecked(boolean success) {
                ToastUtils.showShort("密码正确");
                submitButton.setEnabled(true);
            }

            @Override
            protected void onFailed(int code, String error) {
                ToastUtils.showShort("密码输入不正确");
            }
        };
    }

    /**
     * Clearing a box disables the button only on the verify page. So every other branch repeats
     * its length or match check here, in case the digits changed after the button was enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                if (page == PAGE_VERIFY_IDENTITY) {
                    // The verified input is handed on as the old PIN for the next two steps.
                    launchNewPassword(this, getInputPassword());
                } else if (page == PAGE_MODIFY_FIRST) {
                    if (getInputPassword().length() == 6) {
                        launchModifyConfirm(this, mobile, verifyCode, getInputPassword());
                    } else {
                        ToastUtils.showShort("密码长度不够");
                    }
                } else if (page == PAGE_MODIFY_CONFIRM) {
                    if (passwordsMatch(mobileParams.get(2), getInputPassword())) {
                        // The arguments are mobile, new PIN, then verify code, which differs from
                        // the order in which mobileParams is stored.
                        setPwdCallback.resetPassword(mobileParams.get(0), mobileParams.get(2), mobileParams.get(1));
                    } else {
                        ToastUtils.showShort("两次输入密码不一致");
                    }
                } else if (page == PAGE_NEW_PASSWORD) {
                    if (getInputPassword().length() == 6) {
                        launchNewPasswordConfirm(this, oldPassword, getInputPassword());
                    } else {
                        ToastUtils.showShort("密码长度不够");
                    }
                } else if (page == PAGE_NEW_PASSWORD_CONFIRM) {
                    if (passwordsMatch(modifyParams.get(1), getInputPassword())) {
                        modifyCallback.modifyPassword(modifyParams.get(0), modifyParams.get(1));
                    } else {
                        ToastUtils.showShort("两次输入密码不一致");
                    }
                } else if (page == PAGE_SET_WITHDRAW) {
                    if (getInputPassword().length() == 6) {
                        launchConfirmPassword(this, getInputPassword());
                    } else {
                        ToastUtils.showShort("密码长度不够");
                    }
                } else if (page == PAGE_CONFIRM_PASSWORD) {
                    if (passwordsMatch(originalPassword, getInputPassword())) {
                        // Sends the first entry, which has just been confirmed equal to the
                        // current one.
                        initPwdCallback.initPassword(originalPassword);
                    } else {
                        ToastUtils.showShort("两次输入密码不一致");
                    }
                } else if (page == PAGE_WITHDRAW) {
                    String inputPwd = getInputPassword();
                    String saveLocalPwd = UserCenter.getInstance().getPromoterName();
                    // When a stored value exists, a wrong PIN is rejected before any request is
                    // made. Otherwise the server checks it.
                    if (!TextUtils.isEmpty(saveLocalPwd)) {
                        if (!saveLocalPwd.equals(RegisterScheduler.encryptPassword(inputPwd))) {
                            ToastUtils.showShort("提现密码错误");
                        } else {
                            showLoading();
                            // Sent in cents, rounded to the nearest cent: 12.5 becomes
                            // 1250.
                            int amountInCents = Math.round(withdrawAmount * 100);
                            withdrawCallback.requestCash(UserCenter.getCurrentUid(), amountInCents, getInputPassword());
                        }
                    } else {
                        showLoading();
                        // Same conversion to cents as in the local-check branch.
                        int amountInCents = Math.round(withdrawAmount * 100);
                        withdrawCallback.requestCash(UserCenter.getCurrentUid(), amountInCents, getInputPassword());
                    }
                }
                break;
        }
    }

    /**
     * The keyboard is shown on entry, and the layout is set before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.at_promoter_setpwd);
        initViews();
    }

    /**
     * Moves focus between the boxes, masks each digit with a dot image and handles delete. A box's
     * tag is non-null once its digit has been masked. Masking calls setText, which runs
     * onTextChanged again; the tag stops that second call from masking again or re-running
     * checkEnteredPassword.
     */
    class PasswordDigitWatcher implements TextWatcher, View.OnKeyListener {
        final EditText currentBox;
        final EditText previousBox;
        final EditText nextBox;

        public PasswordDigitWatcher(EditText currentBox, EditText previousBox, EditText nextBox) {
            this.currentBox = currentBox;
            this.previousBox = previousBox;
            this.nextBox = nextBox;
            // Registers itself as the key listener so delete can reach the previous box. The box
            // accepts digits only.
            currentBox.setOnKeyListener(this);
            currentBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(final CharSequence text, int start, int before, int count) {
            // When the box is emptied, its tag is cleared so the next digit is masked and checked
            // again. The cursor of the previous box is moved to its end, and the final
            // requestFocus leaves focus on this box.
            if (TextUtils.isEmpty(text)) {
                currentBox.setTag(null);
                if (page == PAGE_VERIFY_IDENTITY) {
                    submitButton.setEnabled(false);
                }
                if (previousBox != null) {
                    previousBox.requestFocus();
                    previousBox.setSelection(previousBox.length());
                }
                currentBox.requestFocus();
            } else {
                // The next box takes focus. On the last box, the cursor goes after the digit and
                // the check runs only for a digit not yet masked.
                if (nextBox != null) {
                    nextBox.requestFocus();
                } else {
                    currentBox.setSelection(1);
                    if (currentBox.getTag() == null) {
                        checkEnteredPassword();
                    }
                }
                // The tag is set before setText, so the re-entrant onTextChanged caused by setText
                // finds a tag and does nothing more. runOnUiThread runs at once when already on
                // the UI thread.
                if (currentBox.getTag() == null) {
                    PromoterSetPassword.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpannableString ss = new SpannableString(text);
                            ImageSpan span = new ImageSpan(currentBox.getContext(), R.drawable.ic_black_dot);
                            ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            currentBox.setTag(true);
                            currentBox.setText(ss);
                        }
                    });
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * On delete key-down, a box holding a digit clears itself. An empty box clears the
         * previous one instead, and that box's watcher then handles focus. Every delete event is
         * consumed, including key-up.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_DEL == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    TextView view = (TextView) v;
                    if (TextUtils.isEmpty(view.getText())) {
                        if (previousBox != null) previousBox.setText("");
                    } else
                        view.setText("");
                }

                return true;
            }
            return false;
        }
    }
}
