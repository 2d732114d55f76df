/*
 * Runs the account-and-password login screen. On start it refills the fields from the account
 * preferences, and a background thread loads saved logins into a drop-down history list. The login
 * button is enabled only while no request is pending and the input passes validation. Logging in
 * stores the account, sets loggingIn and passes the trimmed credentials to a LoginScheduler, whose
 * callbacks clear the pending state and then either request user info and finish with the user id,
 * or open phone verification. The UserInfoScheduler callback writes the login into the history,
 * and onActivityResult can refill the fields and log in again.
 */
package com.privara.activity.accout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.SimpleTextWatcher;
import com.privara.libs.utils.DeviceUtils;
import com.privara.common.widget.ClearEditText;
import com.privara.module.account.InputValidator;
import com.privara.module.account.LoginScheduler;
import com.privara.module.account.UserInfoScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.HistoryDao;
import com.privara.tools.cache.HistoryDao.LoginHistory;

import java.util.List;

/**
 * One instance handles clicks for the button, both fields, the lost-password row and the history
 * toggle, touches on the root layout, and item clicks on the history list.
 */
public class LoginActivity extends DataLoadActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    private RelativeLayout lostPassLayout;
    private ImageView historyToggle;
    private ListView historyList;
    private ClearEditText accountInput;
    private ClearEditText passwordInput;
    private Button loginButton;
    /**
     * account and password hold the values last taken from the fields, the preferences or a
     * history item; the login and user-info callbacks read them later instead of rereading the
     * fields.
     */
    private String account;
    private String password;
    private LoginHistoryAdapter historyAdapter;
    /**
     * Tracks whether the history list is expanded; the toggle, item clicks and root touches keep
     * it, the list visibility and the arrow icon in step.
     */
    private boolean historyShown = false;
    private LoginScheduler loginRequest = null;
    private UserInfoScheduler loginCallback = null;
    /**
     * True from doLogin or REQUEST_RELOGIN until one of the three LoginScheduler callbacks runs;
     * while set, updateLoginButton keeps the button disabled.
     */
    private boolean loggingIn = false;
    /**
     * Stays null until the background load finishes, which is why onTouch checks for null.
     */
    private List<LoginHistory> accountHistory = null;
    private SharedPreferences prefs = null;
    /**
     * Request code that start2 uses when the caller is an Activity.
     */
    public static final int REQUEST_LOGIN = 1022;
    /** 关闭登录界面 */
    public static final int RESULT_CLOSE = 122;
    /** 用户重登录 */
    public static final int REQUEST_RELOGIN = 123;
    /** 切换账号 */
    public static final int REQUEST_RELOAD = 124;

    /**
     * Both watchers also fire on programmatic setText calls from preferences, history or reload,
     * so the button state always follows the current field contents.
     */
    private final SimpleTextWatcher accountWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

    };
    private final SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

    };

    /*
     * 初始化获取用户信息的回调（保存登录历史）
     */
    private void createUserInfoCallback() {
        loginCallback = new UserInfoScheduler() {

            @Override
            protected void onSuccess(Object data, boolean isFromCache) {
                // The data is cast to User, so this callback expects the user-info request to
                // deliver a User.
                saveLoginHistory((User) data, isFromCache);
            }

            protected void saveLoginHistory(User data, boolean isFromCache) {
                UserCenter.getInstance().loginAsync(data.getUserId());
                LoginHistory login = new LoginHistory();
                login.setId(data.getUserId());
                // Stores the activity's current account and password fields, meaning the
                // credentials of the last login attempt rather than anything carried in the User.
                login.setPassword(password);
                login.setAccount(account);
                login.setNickname(data.getNickName());
                // A missing avatar is saved as an empty string instead of null.
                login.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
                login.setTime(System.currentTimeMillis());
                UserCenter.getInstance().addTag(login);
            }

            @Override
            protected void onFailed(int status, String info) {
                ToastUtils.showShort(info);
            }
        };
    }

    /**
     * 打开登陆界面
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-Activity context cannot start for a result and needs FLAG_ACTIVITY_NEW_TASK, so in
        // that case no result reaches the caller.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * 为第一个为空的输入框弹出输入法
     */
    private void focusFirstEmpty(EditText accountInput, EditText passwordInput) {

        if (TextUtils.isEmpty(accountInput.getText())) {
            DeviceUtils.initPopupInput(accountInput, true);
        } else if (!TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
            DeviceUtils.initPopupInput(passwordInput, true);
        }
    }

    /**
     * 执行登录
     * <ul>
     * <li>1.将当前的登陆账号信息存储到缓存中</li>
     * <li>2.获取账号密码</li>
     * </ul>
     */
    private void doLogin(EditText accountInput, EditText passwordInput) {

        // Values are trimmed, so " alice " is sent as "alice".
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        ToastUtils.showShort("登录中...");
        loggingIn = true;
        updateLoginButton();
        showProgress();
        // 进行登录请求（登录成功调用onLoggedIn方法）
        loginRequest.login(account, password);
        // The account is saved as soon as the request is sent, whatever the outcome; the password
        // is saved only on success or when verification is required.
        prefs.edit().putString("account", account).apply();

    }

    /**
     * 页面初始化
     * <ul>
     * <li>获取登陆时用户名和密码的输入框</li>
     * <li>获取历史登陆LoginHistory的视图,并填充列表数据</li>
     * <li>自动填充上次的登陆信息</li>
     * </ul>
     * 
     */
    private void initViews() {
        setRightButtonText("注册");
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rl_root);
        loginButton = (Button) findViewById(R.id.login_login_btn);
        accountInput = (ClearEditText) findViewById(R.id.login_admin);
        passwordInput = (ClearEditText) findViewById(R.id.login_pass);
        lostPassLayout = (RelativeLayout) findViewById(R.id.login_lost_pass_layout);
        historyToggle = (ImageView) findViewById(R.id.iv_historys_btn);
        historyList = (ListView) findViewById(R.id.lv_historiess);
        historyAdapter = new LoginHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        // The toggle stays hidden until the background load finds at least one saved login.
        historyToggle.setVisibility(View.GONE);
        // 初始化
        setListeners();
        prefs = PrefsManager.getAccountPrefs();
        // Both keys default to empty, so on first use the fields start blank and the button stays
        // disabled.
        account = prefs.getString("account", "");
        password = prefs.getString("password", "");
        passwordInput.setText(password);
        accountInput.setText(account);

        updateLoginButton();
        focusFirstEmpty(accountInput, passwordInput);

        // The callbacks are created after the fields are filled; updateLoginButton does not use
        // loginRequest, so the watchers firing earlier cannot hit a null request.
        createUserInfoCallback();
        createLoginRequest();

        // 监听事件
        passwordInput.setOnClickListener(this);
        accountInput.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        // 新线程
        Thread dbThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 获取历史登陆账户的数据
                HistoryDao dao = new HistoryDao();
                // The result is used through size() without a null check, so getHistory is
                // expected to return a list.
                accountHistory = dao.getHistory();

                if (accountHistory.size() > 0) {
                    // 在主线程上执行Java代码
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            historyToggle.setVisibility(View.VISIBLE);
                            historyAdapter.setData(accountHistory);
                        }
                    });
                }
            }
        });
        dbThread.start();
    }

    /**
     * 设置点击和输入监听
     */
    private void setListeners() {
        loginButton.setOnClickListener(this);
        lostPassLayout.setOnClickListener(this);
        historyToggle.setOnClickListener(this);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * 未在登录中、用户名不为空且密码合法时才设置登陆按钮为可用
     */
    private void updateLoginButton() {
        if (!loggingIn && !TextUtils.isEmpty(accountInput.getText())
                && InputValidator.isValidPassword(passwordInput.getText().toString().trim())) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void createLoginRequest() {
        loginRequest = new LoginScheduler() {
            @Override
            protected void onLoggedIn(int userID) {
                hideProgress();
                loggingIn = false;
                updateLoginButton();
                // Only a positive id counts as success; zero or a negative id shows an error toast
                // and the screen stays open.
                if (userID > 0) {
                    prefs.edit().putString("password", password).apply();// 登录成功保存用户密码
                    // The user-info request is started before finish(); saving the login history
                    // happens later in its onSuccess callback.
                    loginCallback.requestUserInfo(userID);
                    // 登录成功，保存用户Id到SharePreference
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", userID);
                    intent.putExtras(bundle);
                    // The id is also written to the "task_center" preferences, besides being
                    // returned to the caller under "uid".
                    getSharedPreferences("task_center", Context.MODE_PRIVATE).edit().putInt("uid", userID).apply();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShort("数据错误");
                }
            }

            @Override
            protected void onFailed(int code, String message) {
                hideProgress();
                loggingIn = false;
                updateLoginButton();
                ToastUtils.showShort(message);
            }

            @Override
            protected void onVerifyRequired() {
                // 未绑定手机号
                hideProgress();
                loggingIn = false;
                updateLoginButton();
                prefs.edit().putString("password", password).apply();// 保存用户密码
                // The account is passed to the verification screen only when it looks like a phone
                // number; otherwise an empty value is passed.
                if (InputValidator.isValidPhone(account)) {
                    RegisterPhone.startVerifyPhone(LoginActivity.this, account);
                } else {
                    RegisterPhone.startVerifyPhone(LoginActivity.this, "");
                }
                ToastUtils.showShort("请先绑定手机号");
            }
        };
    }

    @Override
    public void onRightItemClick(int view) {
        RegisterPhone.startRegister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_RELOAD:
                // Rereads both values from the preferences rather than the fields and logs in
                // automatically only when both are non-empty.
                account = prefs.getString("account", "");
                password = prefs.getString("password", "");
                passwordInput.setText(password);
                accountInput.setText(account);
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    doLogin(accountInput, passwordInput);
                    // Matches the login-button click path, which also disables the button right
                    // after doLogin.
                    loginButton.setEnabled(false);
                }

                updateLoginButton();
                break;
            case RESULT_CLOSE:
                // Passes RESULT_OK back to this screen's caller and closes it.
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_RELOGIN:
                // Logs in again with the in-memory account and password, without reading the
                // fields and without showing progress.
                loggingIn = true;
                updateLoginButton();
                loginRequest.login(account, password);
                prefs.edit().putString("account", account).apply();
                break;

            default:
                break;
            }
        }
    }

    /** 监听事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.login_admin:
            // Tapping either field first opens the keyboard on the first empty field, then moves
            // focus to the tapped one.
            focusFirstEmpty(accountInput, passwordInput);
            accountInput.setFocusable(true);
            accountInput.setFocusableInTouchMode(true);
            accountInput.requestFocus();
            break;
        case R.id.login_pass:
            focusFirstEmpty(accountInput, passwordInput);
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();

            break;
        case R.id.login_lost_pass_layout:
            // Clears the password in memory, in the field and in the preferences before the reset
            // screen opens.
            password = "";
            passwordInput.setText("");
            prefs.edit().putString("password", "").apply();
            String mobile = accountInput.getText().toString().trim();
            // The typed account is preferred if it is a valid phone number, then the stored
            // account, and otherwise an empty value is passed.
            if (InputValidator.isValidPhone(mobile)) {
                RegisterPhone.startResetPassword(LoginActivity.this, mobile);
            } else {
                if (InputValidator.isValidPhone(account)) {
                    RegisterPhone.startResetPassword(LoginActivity.this, account);
                } else {
                    RegisterPhone.startResetPassword(LoginActivity.this, "");
                }
            }
            break;

        case R.id.iv_historys_btn:
            // Flips the list between shown and hidden, and the arrow icon points up while the list
            // is open.
            if (historyShown) {
                historyShown = false;
                historyList.setVisibility(View.GONE);
                historyToggle.setImageResource(R.drawable.ic_jiantou_gray_tobottom);
            } else {
                historyShown = true;
                historyList.setVisibility(View.VISIBLE);
                historyToggle.setImageResource(R.drawable.ic_jiantou_gray_totop);
            }
            break;
        case R.id.login_login_btn:
            doLogin(accountInput, passwordInput);
            // doLogin has already disabled the button through updateLoginButton, since loggingIn
            // is now true.
            loginButton.setEnabled(false);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_login);
        initViews();
        showSearchText("登录");
        Analytics.trackModuleClick("登录游戏");
    }

    /**
     * <ul>
     * <li>1.获取历史登陆信息LoginHistory</li>
     * <li>2.获取密码和账户</li>
     * <li>3.设置焦点</li>
     * </ul>
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an entry collapses the list first, then copies its account and password into
        // memory and into the fields.
        historyShown = false;
        historyList.setVisibility(View.GONE);
        historyToggle.setImageResource(R.drawable.ic_jiantou_gray_tobottom);
        LoginHistory history = historyAdapter.getItem(position);
        account = history.getAccount();
        password = history.getPassword();
        passwordInput.setText(password);
        accountInput.setText(account);
        updateLoginButton();
        // A saved entry with an empty password leaves the keyboard on the password field.
        focusFirstEmpty(accountInput, passwordInput);
    }

    /** 当点击登陆页面空白处，收起登陆历史布局 */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The touch is consumed only when saved logins exist; otherwise false is returned so that
        // normal touch handling continues.
        if (accountHistory != null && accountHistory.size() > 0) {
            historyShown = false;
            historyList.setVisibility(View.GONE);
            historyToggle.setImageResource(R.drawable.ic_jiantou_gray_tobottom);
            return true;
        }
        return false;
    }

}
