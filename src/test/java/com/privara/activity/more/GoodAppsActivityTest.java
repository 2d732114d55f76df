/*
 * Follows a recommended app from the third main tab to the recommended-apps screen and through its
 * download button: start, pause once bytes arrive, continue, finish and install. The server
 * records which offsets each APK request asked for, so the test can check that the continued
 * download resumed at the paused size and that the saved file matches the server's bytes byte for
 * byte. Download records are cleared before each test, so the button starts in its download state.
 */
package com.privara.activity.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.user.UserCenter;
import com.privara.server.PrivaraServer;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadStorage;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.download.DownloadTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The recommended apps of the 发现 tab (recommendgame type g of stubs/server/privara-data.json)
 * open the recommended-apps screen, whose buttons download an app (pausing and continuing it) and
 * install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GoodAppsActivityTest {

    /**
     * Shared by the class; its request log of APK fetches is read after the download finishes.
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

    /**
     * Clears remembered download tasks so an earlier record cannot set the button to a paused or
     * installable state.
     */
    @Before
    public void freshProcess() {
        DownloadTestSupport.forgetDownloads();
    }

    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void aRecommendedAppDownloadsPausesContinuesAndInstalls() throws Exception {
        // The path is used both to read the server's request log and to fetch the expected file
        // bytes.
        String apk = "/apk/com.example.games.deepsea.apk";
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(1500);
        // find returns the first TextView, depth-first, whose text equals the name exactly.
        View tile = find(main.findViewById(R.id.ll_content), "深海探宝");
        assertNotNull("the find tab shows the recommended app", tile);
        // The label itself need not be clickable, so the loop climbs to the nearest clickable
        // ancestor, the tile.
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Activity apps = driver.waitForNext(3000);
        assertTrue(apps instanceof GoodAppsActivity);

        View row = DownloadTestSupport.rowWithText(driver, apps, "深海探宝");
        TextView button = (TextView) row.findViewById(R.id.goods_app_item_download_btn);
        assertEquals("下载", button.getText().toString());
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // The task is looked up by the negated String.hashCode of the app's name.
        int appId = "深海探宝".hashCode() * -1;
        button.performClick();
        // clickWhenBytesArrive presses the button once the task has received bytes, pausing it
        // mid-download, and returns that task.
        DownloadTask task = DownloadTestSupport.clickWhenBytesArrive(appId, button);
        assertEquals(DownloadState.PAUSE, task.getStatus());
        assertEquals("继续", button.getText().toString());
        driver.settle(300);
        // Read after the settle, so the size is the one held once the pause has taken effect.
        int paused = task.getDownloadedSize();

        button.performClick();
        // Waits up to 10000 for the task to reach DOWNLOADED.
        DownloadTestSupport.waitForStatus(driver, appId, DownloadState.DOWNLOADED, 10000);
        assertEquals("安装", button.getText().toString());
        List<Integer> asked = driver.server().apkRequests(apk);
        // The last APK request started at the paused size, so continuing resumed from there rather
        // than from zero.
        assertEquals(paused, (int) asked.get(asked.size() - 1));
        // The stored file equals the server's bytes exactly, so the two parts joined without gaps
        // or overlap.
        assertArrayEquals(PrivaraServer.apkBytes(apk), DownloadTestSupport.read(
                DownloadStorage.getInstance(apps, "Privara/files").getFile(task.getFileName())));

        // Clearing first makes the next intent read the one the install click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        button.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        // The APK MIME type marks the intent as a package install.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Depth-first; returns null when no TextView under the view has exactly this text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
