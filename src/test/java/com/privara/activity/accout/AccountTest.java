/*
 * Drives the account screens under Robolectric against the replacement server, which AppDriver
 * starts once for the whole class. Each test opens a screen, types into its fields and taps its
 * views. It then steps the main looper with waitFor or settle while the server answers, and checks
 * UserCenter, the latest toast and the server's own account records through account(). The static
 * driver and the server's data are shared by every test in the class, so an account changed by one
 * test stays changed for the next. Per-test state is reset by newUserCenter before each test and
 * by finish after it.
 */
package com.privara.activity.accout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkUtils;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.callback.SessionChecker;
import com.privara.module.user.UserCenter;
import com.privara.service.service.IMService;
import com.privara.tools.cache.HistoryDao.LoginHistory;
import com.privara.service.receiver.SMSObserveService;
import com.privara.service.receiver.SmsCodeExtractor;
import com.privara.tools.PrefsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * The account jobs against the replacement server (accounts of stubs/server/privara-data.json):
 * register by phone code from the login screen, reset the password, verify the bound phone at
 * login, change it from the profile, edit the profile, and the login screen's own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class AccountTest {

    private static AppDriver driver;

    /**
     * Runs once for the class: starts the server and sets privara.host and privara.push, which
     * each test's app reads.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        // Finishes the remaining activities, stops the server and clears both system properties.
        driver.stop();
    }

    /**
     * Each test's app is a new process, so UserCenter (a singleton bound to the app's databases,
     * the login history among them) starts anew with it, as it does on a phone.
     */
    @Before
    public void newUserCenter() throws Exception {
        // A static field, so the value is set with a null receiver.
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void finish() {
        // A test may end logged out already, for example after a failed login or its own logout,
        // so logout is called only when a user is held. finishAll then finishes the activities,
        // clears the driver's singletons and deletes the cached answers.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    /**
     * Follows a new user's path: main screen, 我的 tab, its login link, the login screen's 注册 item,
     * the phone screen, the SMS code, and finally a login with the new password.
     */
    @Test
    public void registerFromLoginWithTheCodeOfTheSms() throws Exception {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.tv_gologin).performClick();
        // The tap on the 我的 tab link may start the login screen after a delay, so the test polls
        // for up to 3 s instead of calling next().
        Activity login = driver.waitForNext(3000);
        assertTrue(login instanceof LoginActivity);

        tapRightItem(login, "注册");
        // The title item starts its screen at once, so next() finds the intent without waiting.
        Activity register = driver.next();
        assertTrue(register instanceof RegisterPhone);
        setText(register, R.id.register_phone, "13900000011");
        setText(register, R.id.retrieve_new_password, "pass1234");
        register.findViewById(R.id.bt_register_checkCode).performClick();
        // waitFor gives up silently after 5 s, so the real check that a code was sent is the
        // assertion on verifyCode below.
        waitFor(() -> "自动获取验证码中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for this phone; it is null when the server sent none.
        String code = driver.server().verifyCode("13900000011");
        assertNotNull("the server sent a code", code);

        // the SMS arrives: the observer started with the code request reads it into the code field
        assertEquals(1, driver.runStartedServices(SMSObserveService.class));
        ContentValues sms = new ContentValues();
        sms.put("address", "106900000000");
        // The body carries the extractor's own signature plus the code, so the observer's pattern
        // matches it the way it matches a real SMS.
        sms.put("body", "【" + smsSignature() + "】您的验证码为" + code + "，30分钟内有效。");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        waitFor(() -> text(register, R.id.register_code).length() > 0);
        assertEquals(code, text(register, R.id.register_code));

        register.findViewById(R.id.register_next_btn).performClick();
        // A successful registration logs the new user in and finishes the phone screen.
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
        assertTrue(register.isFinishing());
        JSONObject account = account("13900000011");
        assertNotNull("the server holds the new account", account);
        int uid = account.getInt("uid");
        assertEquals(uid, UserCenter.getCurrentUid());
        // kept for the next start, as a login keeps them
        assertEquals(uid, PrefsManager.getAccountPrefs().getInt("uid", -1));
        assertEquals(NetworkUtils.getSession(), PrefsManager.getAccountPrefs().getString("session", null));
        // Hands the phone screen's result to the login screen, which then finishes too.
        driver.returnResult(login, register);
        assertTrue(login.isFinishing());
        List<String> texts = AppDriver.visibleTexts(main);
        // A new account has no nickname, so the 我的 tab shows 用户 followed by its uid; for uid 12
        // that would be 用户12.
        assertTrue(texts.toString(), texts.contains("用户" + uid));

        // the new account logs in with its password
        UserCenter.getInstance().logout();
        // The helper's logIn returns the login screen, which finishes only when the login
        // succeeds.
        assertTrue(driver.logIn("13900000011", "pass1234").isFinishing());
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
        assertEquals(uid, UserCenter.getCurrentUid());
    }

    @Test
    public void registerRefusesEmptyFieldsATakenPhoneAndAWrongCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the login screen's 注册 sends it
        Activity register = driver.start(new Intent(app, RegisterPhone.class).putExtra("isRegistPhone", true));
        View send = register.findViewById(R.id.bt_register_checkCode);
        View next = register.findViewById(R.id.register_next_btn);
        assertFalse("no code without a phone", send.isEnabled());
        assertFalse(next.isEnabled());

        // a phone that has an account already: the server refuses to send a code
        setText(register, R.id.register_phone, "13800000002");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(driver.server().verifyCode("13800000002"));

        // a new phone, the code asked for by voice and typed wrong
        setText(register, R.id.register_phone, "13900000012");
        // Asks for a voice code instead of an SMS, so no SMS observer has to run.
        register.findViewById(R.id.tv_yuyin).performClick();
        waitFor(() -> driver.server().verifyCode("13900000012") != null);
        waitFor(() -> "语音验证码发送中，请注意来电".equals(ShadowToast.getTextOfLatestToast()));
        String code = driver.server().verifyCode("13900000012");
        assertNotNull(code);
        assertTrue(register.findViewById(R.id.register_code).isEnabled());
        // Makes a four-digit code that is certain to differ from the real one. For example, 4321
        // gives 3322 % 9000 = 3322 and then 4322, while 9999 gives 9000 % 9000 = 0 and then 1000.
        // The result stays within 1000..9999 for any code in that range.
        String wrong = String.valueOf((Integer.parseInt(code) - 1000 + 1) % 9000 + 1000);
        setText(register, R.id.register_code, wrong);
        setText(register, R.id.retrieve_new_password, "12345");
        // The next button stays disabled until the password reaches six characters, even with a
        // phone and a code filled in.
        assertFalse("a password under six characters is refused", next.isEnabled());
        setText(register, R.id.retrieve_new_password, "123456");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the screen open and creates no account on the server.
        assertFalse(register.isFinishing());
        assertNull("no account was made", account("13900000012"));
    }

    @Test
    public void resetPasswordFromLostPasswordThenLogInWithTheNewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is typed before the lost-password tap, so the reset screen starts with that
        // phone already filled in.
        Activity login = driver.start(new Intent(app, LoginActivity.class));
        setText(login, R.id.login_admin, "13800000003");
        login.findViewById(R.id.login_lost_pass_layout).performClick();
        Activity reset = driver.next();
        assertTrue(reset instanceof RegisterPhone);
        assertEquals("13800000003", text(reset, R.id.register_phone));

        reset.findViewById(R.id.tv_yuyin).performClick();
        waitFor(() -> driver.server().verifyCode("13800000003") != null);
        setText(reset, R.id.register_code, driver.server().verifyCode("13800000003"));
        setText(reset, R.id.retrieve_new_password, "newpass66");
        reset.findViewById(R.id.register_next_btn).performClick();
        waitFor(() -> reset.isFinishing());
        assertTrue(reset.isFinishing());
        // back on the login screen, which logs in with the new password at once
        driver.returnResult(login, reset);
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());
        // uid 3 is the seeded account that owns this phone.
        assertEquals(3, UserCenter.getCurrentUid());

        // the old password stops working
        UserCenter.getInstance().logout();
        Activity again = driver.logIn("13800000003", "abc123");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserCenter.getInstance().isLoggedIn());
    }

    @Test
    public void anUnverifiedAccountBindsItsPhoneAtLoginThenLoginGoesOn() throws Exception {
        // uid 4 (newbie) has no verified phone
        Activity login = driver.logIn("newbie", "654321");
        waitFor(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        // After the toast the login screen starts the phone screen in its verify mode, which hides
        // the password row.
        Activity verify = driver.next();
        assertTrue(verify instanceof RegisterPhone);
        assertTrue(verify.getIntent().getBooleanExtra("isVerifyPhone", false));
        assertEquals(View.GONE, verify.findViewById(R.id.retrieve_new_password_layout).getVisibility());

        setText(verify, R.id.register_phone, "13900000044");
        verify.findViewById(R.id.tv_yuyin).performClick();
        waitFor(() -> driver.server().verifyCode("13900000044") != null);
        setText(verify, R.id.register_code, driver.server().verifyCode("13900000044"));
        verify.findViewById(R.id.register_next_btn).performClick();
        waitFor(() -> verify.isFinishing());
        assertTrue(verify.isFinishing());
        // The verify screen's result lets the held login go on, so the login screen finishes and
        // the user is held.
        driver.returnResult(login, verify);
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(4, UserCenter.getCurrentUid());
        // The server's record must now carry the new phone, marked as verified.
        JSONObject newbie = account("newbie");
        assertEquals("13900000044", newbie.getString("mobile"));
        assertTrue(newbie.getBoolean("mobile_is_verify"));
    }

    @Test
    public void changeTheBoundPhoneFromTheProfile() throws Exception {
        logIn("demo", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // as the 我的 tab's header opens it
        Activity profile = driver.start(new Intent(app, ModifyUserInfo.class));
        // The profile fills in from the server, so the test waits for the phone field before
        // reading it.
        waitFor(() -> text(profile, R.id.phone).length() > 0);
        assertEquals("13800000001", text(profile, R.id.phone));

        // Changing the phone takes two screens: the old phone is verified first, and that screen
        // then starts one for the new phone.
        profile.findViewById(R.id.phone_front_text).performClick();
        Activity old = driver.next();
        assertTrue(old.getIntent().getBooleanExtra("isModifyPhone", false));
        setText(old, R.id.register_phone, "13800000001");
        old.findViewById(R.id.tv_yuyin).performClick();
        waitFor(() -> driver.server().verifyCode("13800000001") != null);
        setText(old, R.id.register_code, driver.server().verifyCode("13800000001"));
        old.findViewById(R.id.register_next_btn).performClick();
        waitFor(() -> old.isFinishing());
        assertTrue(old.isFinishing());

        // The screen for the new phone is the next start the app asked for after the old-phone
        // screen finished.
        Activity fresh = driver.next();
        assertTrue(fresh.getIntent().getBooleanExtra("isSetNewPhone", false));
        setText(fresh, R.id.register_phone, "13900000101");
        fresh.findViewById(R.id.tv_yuyin).performClick();
        waitFor(() -> driver.server().verifyCode("13900000101") != null);
        setText(fresh, R.id.register_code, driver.server().verifyCode("13900000101"));
        fresh.findViewById(R.id.register_next_btn).performClick();
        waitFor(() -> fresh.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fresh.isFinishing());
        // The server's record for demo now holds the new phone; later tests in the class that look
        // for demo by username still find it.
        assertEquals("13900000101", account("demo").getString("mobile"));
    }

    @Test
    public void editTheProfileFromTheMineHeader() throws Exception {
        // The main screen must exist before the login so that the 我的 tab shows the logged-in
        // header after the login screen closes.
        Activity main = driver.toMain();
        logIn("demo", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.center_logined_layout).performClick();
        Activity profile = driver.next();
        assertTrue(profile instanceof ModifyUserInfo);
        // The reward mark appears once the profile and its task state have loaded from the server.
        waitFor(() -> profile.findViewById(R.id.reward_user_icon).getVisibility() == View.VISIBLE);
        assertEquals("演示玩家", text(profile, R.id.nick));
        assertEquals("男", text(profile, R.id.sex));
        // the avatar is the one profile task demo has not done yet: +20 coins
        assertEquals("+20", text(profile, R.id.reward_user_icon));
        assertEquals(View.GONE, profile.findViewById(R.id.reward_user_nick).getVisibility());

        // a picture from the gallery, cropped, is uploaded at once (the form is filled anew from the server after it)
        Application app = RuntimeEnvironment.getApplication();
        // Registers a gallery activity for the image pick intent, so the pick resolves as it would
        // on a device with a gallery installed.
        Intent gallery = new Intent(Intent.ACTION_PICK, null)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        // A 40x40 PNG in the cache directory serves as both the picked image and the cropped
        // image.
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        profile.findViewById(R.id.head_portraint_layout).performClick();
        // In this dialog the negative button leads to the gallery pick, as the intent checked
        // below shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.settle(100);
        Intent picking = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picking.getAction());
        // receiveResult delivers the pick to the profile screen, which then asks for a crop; the
        // crop result triggers the upload.
        shadowOf(profile).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropping = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropping.getAction());
        shadowOf(profile).receiveResult(cropping, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The first avatar upload completes the profile task and earns its +20 coins, so the
        // reward mark goes away.
        waitFor(() -> "获取了20游币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取了20游币", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.reward_user_icon).getVisibility());

        profile.findViewById(R.id.nick).performClick();
        Activity name = driver.next();
        assertTrue(name instanceof UserInfoNotifyName);
        assertEquals("演示玩家", text(name, R.id.et_nickname));
        setText(name, R.id.et_nickname, "新的昵称");
        // Saving finishes the name screen; returnResult carries the new name back to the profile
        // form.
        tapRightItem(name, "保存");
        driver.returnResult(profile, name);
        assertEquals("新的昵称", text(profile, R.id.nick));

        profile.findViewById(R.id.sign).performClick();
        Activity sign = driver.next();
        assertTrue(sign instanceof UserInfoNotifySignature);
        setText(sign, R.id.et_signature, "周末一起开黑");
        tapRightItem(sign, "保存");
        driver.returnResult(profile, sign);
        assertEquals("周末一起开黑", text(profile, R.id.sign));

        profile.findViewById(R.id.sex_front_text).performClick();
        // The sex dialog's woman view sets the field directly, with no result round trip.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.woman).performClick();
        assertEquals("女", text(profile, R.id.sex));

        // One save sends the name, signature and sex together. The server then holds sex 2, one
        // avatar upload and the balance after the +20 reward.
        tapRightItem(profile, "保存");
        waitFor(() -> profile.isFinishing());
        JSONObject demo = account("demo");
        assertEquals("新的昵称", demo.getString("nickname"));
        assertEquals("周末一起开黑", demo.getString("summary"));
        assertEquals(2, demo.getInt("sex"));
        assertEquals("a save without a location pick keeps the location", "广东", demo.getString("province"));
        assertEquals(1, demo.getInt("avatarUploads"));
        assertEquals(1520, demo.getInt("balance"));

        // the 我的 tab shows the new name on return
        driver.returnResult(main, profile);
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("新的昵称"));

        // A second profile screen opens fresh, so its fields show what the server stored.
        main.findViewById(R.id.center_logined_layout).performClick();
        Activity again = driver.next();
        driver.settle(500);
        assertEquals("新的昵称", text(again, R.id.nick));

        // the region picked in three pickers over res/raw/pca.json
        again.findViewById(R.id.location_click_text).performClick();
        Activity location = driver.next();
        assertTrue(location instanceof LocationActivity);
        // Each pick sets one picker and calls the screen's listener, so the lower pickers show the
        // chosen province's cities and districts before the next pick.
        pick(location, R.id.id_province, "浙江省");
        pick(location, R.id.id_city, "杭州市");
        pick(location, R.id.id_district, "西湖区");
        location.findViewById(R.id.btn_confirm).performClick();
        driver.returnResult(again, location);
        // The confirmed region comes back as province, city and district joined by dashes.
        assertEquals("浙江省-杭州市-西湖区", text(again, R.id.location));

        tapRightItem(again, "保存");
        waitFor(() -> again.isFinishing());
        demo = account("demo");
        // This save stores the region as separate fields and keeps the nickname saved earlier.
        assertEquals("浙江省", demo.getString("province"));
        assertEquals("杭州市", demo.getString("city"));
        assertEquals("西湖区", demo.getString("region"));
        assertEquals("新的昵称", demo.getString("nickname"));
    }

    @Test
    public void loginRefusesShortFieldsRemembersTheAccountAndEndsASessionReplacedElsewhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = driver.start(new Intent(app, LoginActivity.class));
        View button = login.findViewById(R.id.login_login_btn);
        // The button stays disabled until the account is filled in and the password has at least
        // six characters.
        setText(login, R.id.login_admin, "");
        setText(login, R.id.login_pass, "");
        assertFalse(button.isEnabled());
        setText(login, R.id.login_admin, "demo");
        assertFalse("no password", button.isEnabled());
        setText(login, R.id.login_pass, "12345");
        assertFalse("a password under six characters", button.isEnabled());
        setText(login, R.id.login_pass, "123456");
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(1, UserCenter.getCurrentUid());
        // the chat service is asked to log in with the user's chat name
        final List<Intent> chat = new ArrayList<Intent>();
        // Drains the started-service intents on each pass and keeps only IMService ones, because
        // the login may start the chat service after the login screen has already finished.
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (IMService.class.getName().equals(i.getComponent().getClassName())) {
                    chat.add(i);
                }
            }
            return !chat.isEmpty();
        });
        assertEquals("privara1", chat.get(0).getStringExtra("username"));
        // the server says the phone is verified: login-gated actions go on without the phone screen
        driver.settle(500);
        // The call returns true and starts no activity, which shows the phone screen is skipped
        // for a verified account.
        assertTrue(UserCenter.getInstance().checkLoginForActivity(login));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the next login screen offers the account from its history
        Activity next = driver.start(new Intent(app, LoginActivity.class));
        // The history button appears once the login history has been read for the new screen.
        waitFor(() -> next.findViewById(R.id.iv_historys_btn).getVisibility() == View.VISIBLE);
        assertEquals("demo", text(next, R.id.login_admin));
        assertEquals(View.VISIBLE, next.findViewById(R.id.iv_historys_btn).getVisibility());
        next.findViewById(R.id.iv_historys_btn).performClick();
        ListView history = (ListView) next.findViewById(R.id.lv_historiess);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("demo", ((LoginHistory) history.getAdapter().getItem(0)).getAccount());

        // the same account logs in on another device: the session check logs this one out
        HRequest.create("login").addParam("username", "demo")
                .addParam("password", RegisterScheduler.encryptPassword("123456")).post().send();
        new SessionChecker().run();
        driver.settle(300);
        assertFalse(UserCenter.getInstance().isLoggedIn());
        assertEquals("您的账号在别处登录，请注意账号安全！", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the login screen and waits until UserCenter holds the user. */
    private static void logIn(String account, String password) throws Exception {
        // Asserts on the login screen finishing first, then waits for UserCenter, which may take
        // hold of the user later.
        assertTrue(driver.logIn(account, password).isFinishing());
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
    }

    /** Runs the looper until the condition holds (5 s at most), while the server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Settles at least once before the first check and polls every 50 ms. When 5 s pass the
        // method returns without failing, so every caller asserts afterwards.
        long end = System.currentTimeMillis() + 5000;
        do {
            driver.settle(50);
        } while (!condition.call() && System.currentTimeMillis() < end);
    }

    /** Turns a picker to a value as a user's swipe does: the value, then the picker's listener. */
    private static void pick(Activity screen, int pickerId, String value) {
        // The picker is located by its displayed value; a value it does not show fails the
        // assertion with that value as the message.
        NumberPicker picker = (NumberPicker) screen.findViewById(pickerId);
        int index = java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        assertTrue(value, index >= 0);
        // setValue does not call the change listener, so the listener call below supplies the old
        // and new index the way a swipe would. The cast requires the screen itself to be that
        // listener.
        int old = picker.getValue();
        picker.setValue(index);
        ((NumberPicker.OnValueChangeListener) screen).onValueChange(picker, old, index);
    }

    // ---- helpers

    /** The sender's signature the code extractor looks for in an SMS, as its pattern names it. */
    private static String smsSignature() throws Exception {
        // The pattern's source text is used, not a match: a leading .* is stripped, along with
        // everything from the first .+ to the end. For example, .*abc.+\d becomes abc.
        Field f = SmsCodeExtractor.class.getDeclaredField("CODE_PATTERN");
        f.setAccessible(true);
        return ((Pattern) f.get(null)).pattern().replaceAll("^\\.\\*|\\.\\+.*$", "");
    }

    private JSONObject account(String name) throws Exception {
        // Reads the server's live account list, so changes made by earlier steps or tests are
        // visible. It matches on phone or username, returns the first match, and returns null when
        // nothing matches.
        JSONArray accounts = (JSONArray) driver.server().section("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (name.equals(a.optString("mobile")) || name.equals(a.optString("username"))) {
                return a;
            }
        }
        return null;
    }

    /** Taps the title bar's text item on the right, checking its word. */
    private static void tapRightItem(Activity screen, String word) {
        // Checks the text inside each right item's titleBtnContent and clicks the item itself. An
        // AssertionError names the word when no item shows it.
        ViewGroup right = (ViewGroup) screen.findViewById(R.id.ll_title_right);
        for (int i = 0; i < right.getChildCount(); i++) {
            View item = right.getChildAt(i);
            View content = item.findViewById(R.id.titleBtnContent);
            if (content instanceof TextView && word.equals(((TextView) content).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no title item " + word);
    }

    private static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
