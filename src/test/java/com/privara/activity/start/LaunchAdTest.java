/*
 * Drives the app through AppDriver against a test server to check the launch ad and the main
 * screen's popup ad. One driver and its server are shared by every test in the class. For that
 * reason the @After step finishes all activities and logs out, so no test sees another's screens
 * or session. Each start-ad test publishes its own ad list for space 3001, runs to the main screen
 * so the app fetches it, and then launches again to see the result. The popup helpers spot a new
 * popup by comparing Robolectric's latest popup window before and after the main screen is
 * restarted.
 */
package com.privara.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.main.MainActivityV3;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.user.UserCenter;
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

import java.io.File;

/**
 * The launch ad: the start image the server names is cached while the app starts, shows on the
 * next start with its skip countdown, and a tap on it opens its link. The popup ad on the main
 * screen: shown once for its picture, its tap opens its link, and it is not asked for again within
 * half an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    /**
     * Created once in startServer and stopped in stopServer, so every test talks to the same
     * server.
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
        driver.finishAll();
        // Logs out only when a test left a user signed in, so the next test starts signed out.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void theCachedStartImageShowsOnTheNextStartAndItsTapOpensItsLink() throws Exception {
        cacheStartAd("101", 1);
        // One published ad that was cached gives an image count of 1 in the records prefs.
        assertEquals(1, PrefsManager.getRecordsPrefs().getInt("lastImageNums", 0));

        // the next start shows the ad with its skip button
        Activity splash = driver.launch();
        assertEquals(StartActivity.class, splash.getClass());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_timer).getVisibility());
        assertTrue(AppDriver.visibleTexts(splash).toString(), AppDriver.visibleTexts(splash).contains("跳过"));
        // The label reads "跳过 4s" after 1.2 s of settled time, so the countdown has ticked once.
        driver.settle(1200);
        assertTrue(AppDriver.visibleTexts(splash).toString(), AppDriver.visibleTexts(splash).contains("跳过 4s"));

        splash.findViewById(R.id.iv_launch).performClick();
        // With link type 1, the tap first opens the main screen, which carries linkType in its
        // intent. The main screen then opens the game detail for gid 101, the link that
        // cacheStartAd published.
        Activity main = driver.next();
        assertEquals(MainActivityV3.class, main.getClass());
        assertEquals(1, main.getIntent().getIntExtra("linkType", 0));
        Activity game = driver.next();
        assertNotNull(game);
        assertEquals(GameDetailActivity.class, game.getClass());
        assertEquals(101, game.getIntent().getIntExtra("gid", -1));
    }

    @Test
    public void aTapOnAnAdWithoutALinkLetsTheCountdownRunOut() throws Exception {
        // An empty link with link type 0 gives the tap nothing to open.
        cacheStartAd("", 0);
        Activity splash = driver.launch();
        splash.findViewById(R.id.iv_launch).performClick();
        // The tap starts nothing at once. The main screen arrives only when the countdown runs
        // out, within the 7 s allowed.
        assertNull(driver.next());
        Activity main = driver.waitForNext(7000);
        assertNotNull(main);
        assertEquals(MainActivityV3.class, main.getClass());
    }

    @Test
    public void aStartWithoutAnAdThatIsLeftWithinItsThreeSecondsStaysLeft() throws Exception {
        // An empty list for space 3001 removes the start ad. toMain lets the app fetch that before
        // the next launch.
        driver.call("backend/publish_adverts", "advSpaceId", "3001", "adverts", "[]");
        driver.toMain();
        Activity splash = driver.launch();
        // Without an ad there is no countdown label.
        assertEquals(View.GONE, splash.findViewById(R.id.tv_timer).getVisibility());
        // Pausing the splash inside its three seconds must stop it from opening the main screen.
        // Four seconds of waiting must see no new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        assertNull(driver.waitForNext(4000));
    }

    @Test
    public void thePopupAdShowsOncePerPictureAndItsTapOpensItsLink() throws Exception {
        driver.toMain();
        // toMain opens the main screen, and its popup ad is the latest popup window Robolectric
        // recorded.
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_adv).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens CommonActivity, and its JSON params name fgid 19.
        assertEquals(19, new JSONObject(opened.getStringExtra("params")).getInt("fgid"));

        // within half an hour the main screen does not ask again
        assertFalse(showsPopup());
        // later the same picture is not shown again, a new one is
        PrefsManager.getRecordsPrefs().edit().putLong("last_popadv_check", 0).commit();
        // With the check time reset to 0, the main screen asks again. The same picture is still
        // not shown a second time.
        assertFalse(showsPopup());
        JSONArray ads = new JSONArray().put(new JSONObject().put("title", "幸运转盘")
                .put("img", "/img/adverts/3022-2.png").put("link", "").put("linktype", 30));
        // A new picture for space 3022 is the case that must show after the next reset.
        driver.call("backend/publish_adverts", "advSpaceId", "3022", "adverts", ads.toString());
        PrefsManager.getRecordsPrefs().edit().putLong("last_popadv_check", 0).commit();
        assertTrue(showsPopup());
    }

    /** Publishes one start ad with the link, and starts the app until its image is cached. */
    private static void cacheStartAd(String link, int linkType) throws Exception {
        JSONArray ads = new JSONArray().put(new JSONObject().put("title", "星海远航公测")
                .put("img", "/img/adverts/3001-9.png").put("link", link).put("linktype", linkType));
        // The publish must succeed (errorCode 0) before the app starts and fetches it.
        assertEquals(0, driver.call("backend/publish_adverts", "advSpaceId", "3001", "adverts", ads.toString())
                .getInt("errorCode"));
        driver.toMain();
        // The image lands as startimage0 in the device cache after toMain returns. The loop
        // therefore polls up to 20 times at 200 ms, 4 s in all.
        File cached = new File(DeviceUtils.getCacheFilePath(), "startimage0");
        for (int i = 0; i < 20 && !cached.exists(); i++) {
            driver.settle(200);
        }
        assertTrue(cached.exists());
    }

    /**
     * Restarts the main screen and reports whether a new popup is showing after 1.5 s.
     */
    private boolean showsPopup() throws Exception {
        PopupWindow before = latestPopup();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivityV3.class));
        driver.settle(1500);
        PopupWindow now = latestPopup();
        // Comparing with the earlier popup stops one left from a previous start from counting.
        return now != null && now != before && now.isShowing();
    }

    private static PopupWindow latestPopup() {
        // Robolectric's record of the most recently created popup window, or null if none was
        // created.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
