/*
 * Exercises the settings screen in Robolectric by clicking its views as a user would, then checks
 * toasts, preferences, the cache file, the started activities and what the server recorded. A
 * single server and AppDriver are shared by every test in the class. The tests also share the
 * UserCenter login and the preferences, so the @After step logs out and finishes every activity,
 * and each test begins logged out. The helpers logIn and waitFor settle the looper until an
 * asynchronous step has finished, tapRightItem finds a title-bar item by its text, and feedbacks
 * reads what the server stored.
 */
package com.privara.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.user.UserCenter;
import com.privara.tools.FileCache;
import com.privara.tools.PrefsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Settings from the 我的 tab against the replacement server: the push switch, clearing the cache,
 * about, log out, and feedback (the update check in settings: module.update.SelfUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MoreSettingTest {

    /**
     * Created once in startServer before the first test and stopped in stopServer after the last,
     * so every test talks to the same server.
     */
    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @After
    public void finish() {
        // The logout runs only when a user is logged in, because tests such as the first one never
        // log in.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void settingsSwitchPushClearTheCacheAndShowAbout() throws Exception {
        Activity main = driver.toMain();
        // the start's config (versionstate 1) lets settings show 关于我们 on this channel
        waitFor(() -> PrefsManager.getConfigsPrefs().contains("config_isopen"));
        main.findViewById(R.id.main_tab_4).performClick();
        // Gives the looper time to switch to the tab before its views are clicked.
        driver.settle(300);
        main.findViewById(R.id.moresetting_layout).performClick();
        Activity settings = driver.next();
        assertTrue(settings instanceof MoreSetting);
        List<String> texts = AppDriver.visibleTexts(settings);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "推送通知", "清除缓存", "检查更新", "【当前版本3.1.2】", "意见反馈", "关于我们")));
        // The log-out entry depends on the login state, and the @After logout guarantees this test
        // starts logged out.
        assertFalse("no log out while logged out", texts.contains("退出登录"));

        // push off, then on again
        ImageView pushIcon = (ImageView) settings.findViewById(R.id.setting_pushnotif_img);
        // Each click toggles push: starting from on, the first click turns it off and the second
        // turns it on again.
        settings.findViewById(R.id.setting_push_notification).performClick();
        assertEquals("关闭推送通知", ShadowToast.getTextOfLatestToast());
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails the assertion instead of passing by default.
        assertFalse(PrefsManager.getSettingsPrefs().getBoolean("setting_push", true));
        // getCreatedFromResId reports which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_float_chatoff, shadowOf(pushIcon.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.setting_push_notification).performClick();
        assertEquals("开启推送通知", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsManager.getSettingsPrefs().getBoolean("setting_push", false));
        assertEquals(R.drawable.ic_float_chaton, shadowOf(pushIcon.getDrawable()).getCreatedFromResId());

        // the cache folder is emptied (a page cached as the app caches them)
        File cached = new FileCache(settings, "Gamebox").getCacheFile("page");
        // Opening and closing a FileOutputStream creates an empty file, so the clear has a real
        // file to remove.
        new FileOutputStream(cached).close();
        assertTrue(cached.exists());
        settings.findViewById(R.id.setting_cache_clear).performClick();
        // The success toast appears only after the clearing finishes, so the test waits for it
        // before checking the file.
        waitFor(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        settings.findViewById(R.id.setting_about_us).performClick();
        Activity about = driver.next();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(AppDriver.visibleTexts(about).contains("3.1.2"));
    }

    @Test
    public void logOutFromSettingsShowsTheLoggedOutMineTab() throws Exception {
        Activity main = driver.toMain();
        // Logging in before the tab is opened makes the tab show its logged-in layout.
        logIn("demo", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logined).getVisibility());
        main.findViewById(R.id.moresetting_layout).performClick();
        Activity settings = driver.next();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_exit_account).getVisibility());

        settings.findViewById(R.id.setting_exit_account).performClick();
        // The settings screen is already finishing right after the click, so the logout and the
        // close happen inside the click handler.
        assertTrue(settings.isFinishing());
        assertFalse(UserCenter.getInstance().isLoggedIn());
        // Lets the main screen react to the logout before its two layouts are compared.
        driver.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logined).getVisibility());
    }

    @Test
    public void feedbackFromSettingsReachesTheServerAndAnEmptyOrLongTextIsRefused() throws Exception {
        logIn("demo", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // as the 我的 tab opens settings
        Activity settings = driver.start(new Intent(app, MoreSetting.class));
        settings.findViewById(R.id.setting_feedback).performClick();
        Activity feedback = driver.next();
        assertTrue(feedback instanceof FeedbackActivity);
        TextView text = (TextView) feedback.findViewById(R.id.more_feedback_edittext);

        // Submitting with no text must be refused with a toast that asks for input.
        tapRightItem(feedback, "确认");
        driver.settle(100);
        assertEquals("请输入您的反馈信息", ShadowToast.getTextOfLatestToast());
        // 141 characters is one more than the counter allows: 140 − 141 gives the "-1" shown on
        // the next check.
        char[] tooLong = new char[141];
        Arrays.fill(tooLong, '长');
        text.setText(new String(tooLong));
        assertTrue(AppDriver.visibleTexts(feedback).toString(), AppDriver.visibleTexts(feedback).contains("(还可输入-1字)"));
        tapRightItem(feedback, "确认");
        driver.settle(100);
        assertEquals("内容超出长度，请修改", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server, so the feedback section is still empty.
        assertEquals(0, ((JSONArray) feedbacks()).length());

        text.setText("礼包页面加载有点慢");
        tapRightItem(feedback, "确认");
        // The submit goes through the network, so the test waits until the screen closes on
        // success.
        waitFor(() -> feedback.isFinishing());
        assertEquals("您的反馈已提交成功！", ShadowToast.getTextOfLatestToast());
        JSONArray sent = (JSONArray) feedbacks();
        assertEquals(1, sent.length());
        JSONObject item = sent.getJSONObject(0);
        assertEquals("礼包页面加载有点慢", item.getString("feedback"));
        // The server records uid 1 for the demo account that logged in above.
        assertEquals("1", item.getString("uid"));
        assertEquals("3.1.2", item.getString("appver"));
    }

    private static Object feedbacks() {
        // The section stays null until the first feedback arrives, so null is turned into an empty
        // array whose length is 0.
        Object sent = driver.server().section("feedbacks");
        return sent == null ? new JSONArray() : sent;
    }

    /** Taps the title bar's text item on the right, checking its word. */
    private static void tapRightItem(Activity screen, String word) {
        // Each child of the right container holds a titleBtnContent view, and the first child
        // whose text equals word is clicked; if none matches, the method throws AssertionError.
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

    /** Logs in through the login screen and waits until UserCenter holds the user. */
    private static void logIn(String account, String password) throws Exception {
        // driver.logIn returns the login screen, which must already be finishing after a
        // successful login.
        assertTrue(driver.logIn(account, password).isFinishing());
        waitFor(() -> UserCenter.getInstance().isLoggedIn());
    }

    /** Runs the looper until the condition holds (5 s at most), while the server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 5000 ms. The do-while settles the looper at least once even when the
        // condition already holds. On timeout the method returns without failing, and the caller's
        // next assertion reports the problem.
        long end = System.currentTimeMillis() + 5000;
        do {
            driver.settle(50);
        } while (!condition.call() && System.currentTimeMillis() < end);
    }
}
