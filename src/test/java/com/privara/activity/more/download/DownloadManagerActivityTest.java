/*
 * Starts tool downloads from a game's tools screen on Wi-Fi and pauses each once bytes arrive,
 * through DownloadTestSupport.clickWhenBytesArrive. It then works the download manager, opened
 * either from the download's notification intent or from the 我的 tab. The checks cover three
 * things: a paused file stops growing, resuming requests only from the paused length, and the
 * finished file matches the served bytes byte for byte. They also check that deleting removes the
 * file, the DAO record and the manager's task. @Before clears the download state between tests,
 * and @After logs out and finishes every activity.
 */
package com.privara.activity.more.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.tools.GameToolsActivity;
import com.privara.module.user.UserCenter;
import com.privara.server.PrivaraServer;
import com.privara.tools.cache.DownloadDao;
import com.privara.tools.download.DownloadManager2;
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

import java.io.File;
import java.util.List;

/**
 * The download manager with downloads of the tools of stubs/server/privara-data.json: a download
 * paused on its button shows on the downloading tab, which its notification opens; continuing it
 * there asks the server for the rest only, and the finished file is the served one; deleting a
 * finished or an unfinished download removes its file and its record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class DownloadManagerActivityTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @Before
    public void freshProcess() {
        // Runs before each test so that no test sees the downloads an earlier one made, as in a
        // fresh process.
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
    public void aPausedDownloadContinuesFromTheManagerThenIsDeleted() throws Exception {
        String apk = "/apk/tools/com.example.tools.runetable.apk";
        TextView button = toolButton(105, "幻境法师", "幻境法师符文表");
        // The network type is set to Wi-Fi before the click that starts the download.
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        button.performClick();
        // After the first click starts app 904, this clicks the button again once bytes have
        // arrived, which pauses the download and returns its task.
        DownloadTask task = DownloadTestSupport.clickWhenBytesArrive(904, button);
        assertEquals(DownloadState.PAUSE, task.getStatus());
        assertEquals("暂停中", button.getText().toString());
        driver.settle(500);
        File file = storage().getFile(task.getFileName());
        int paused = (int) file.length();
        int whole = PrivaraServer.apkBytes(apk).length;
        // A length strictly between 0 and the APK's size proves that the pause left a partial
        // file.
        assertTrue(paused + " of " + whole, paused > 0 && paused < whole);
        driver.settle(300);
        // A second wait that leaves the length unchanged shows that nothing is written while the
        // download is paused.
        assertEquals("a paused download stays", paused, file.length());

        // the start's notification opens the downloading tab
        Intent opens = shadowOf(notification("幻境法师符文表").contentIntent).getSavedIntent();
        // pageIndex 1 selects the downloading tab, the same index the ViewPager reports on the
        // next line.
        assertEquals(1, opens.getIntExtra("pageIndex", -1));
        Activity manager = driver.start(opens);
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.download_manager_main_viewpager)).getCurrentItem());
        View row = DownloadTestSupport.rowWithText(driver, manager, "幻境法师符文表");
        assertEquals("暂停中", ((TextView) row.findViewById(R.id.download_doing_list_item_state)).getText().toString());

        // continue: the server is asked for the rest only
        row.findViewById(R.id.download_btn).performClick();
        DownloadTestSupport.waitForStatus(driver, 904, DownloadState.DOWNLOADED, 10000);
        List<Integer> asked = driver.server().apkRequests(apk);
        // The last request for this APK starts at the paused length; for example, a pause at 4096
        // bytes resumes from byte 4096, not from 0.
        assertEquals(paused, (int) asked.get(asked.size() - 1));
        // The file is compared byte for byte with the served APK, so a resumed file with wrongly
        // joined parts fails here.
        assertArrayEquals(PrivaraServer.apkBytes(apk), DownloadTestSupport.read(file));

        // on the downloaded tab: delete takes the file and the record
        manager.findViewById(R.id.tv_tabtitle_left).performClick();
        driver.settle(500);
        View done = DownloadTestSupport.rowWithText(driver, manager, "幻境法师符文表");
        ListView list = (ListView) done.getParent();
        // Clicking the row first shows its action buttons, and only then is the delete action
        // clicked.
        list.performItemClick(done, list.getPositionForView(done), 0);
        driver.settle(300);
        done.findViewById(R.id.download_done_list_item_ope_uninstall).performClick();
        driver.settle(300);
        assertFalse(file.exists());
        Context app = RuntimeEnvironment.getApplication();
        // No downloaded record may still belong to app 904; an empty list also passes.
        for (DownloadTask t : DownloadDao.getInstance(app).getDownloaded(app)) {
            assertTrue(t.getAppId() != 904);
        }
        // The manager's own in-memory task for app 904 must be gone as well.
        assertEquals(null, DownloadManager2.getInstance().findTask(904, 0));
        assertFalse(AppDriver.visibleTexts(manager).contains("幻境法师符文表"));
    }

    @Test
    public void theMineTabOpensTheManagerWhereAnUnfinishedDownloadIsDeleted() throws Exception {
        // The main screen is opened first so that its tab can be clicked after the tools screen.
        Activity main = driver.toMain();
        TextView button = toolButton(108, "三国烽火", "三国烽火阵容助手");
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        button.performClick();
        DownloadTask task = DownloadTestSupport.clickWhenBytesArrive(905, button);
        driver.settle(300);
        File file = storage().getFile(task.getFileName());
        // The pause left a partial file on disk, and deleting it is the subject of the test.
        assertTrue(file.exists());

        // 我的 → 下载管理: with nothing downloaded and one unfinished, the downloading tab shows
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.download_manage_layout).performClick();
        Activity manager = driver.waitForNext(3000);
        assertTrue(manager instanceof DownloadManagerActivity);
        // With nothing finished and one unfinished download, the manager opens on the downloading
        // tab, index 1.
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.download_manager_main_viewpager)).getCurrentItem());
        View row = DownloadTestSupport.rowWithText(driver, manager, "三国烽火阵容助手");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        driver.settle(300);
        row.findViewById(R.id.download_doing_list_item_ope_delete).performClick();
        driver.settle(300);

        assertFalse(file.exists());
        Context app = RuntimeEnvironment.getApplication();
        // The unfinished records must no longer contain app 905.
        for (DownloadTask t : DownloadDao.getInstance(app).getUnfinished(app)) {
            assertTrue(t.getAppId() != 905);
        }
        assertFalse(AppDriver.visibleTexts(manager).contains("三国烽火阵容助手"));
    }

    /** The download button of a tool on its game's tools screen (as a my-games row opens it). */
    private TextView toolButton(int gameId, String gameName, String tool) throws Exception {
        // The game id and name extras select which game's tools the screen lists.
        final Activity tools = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameToolsActivity.class)
                .putExtra("gameId", gameId).putExtra("gameName", gameName));
        final String name = tool;
        // The tool list loads from the server, so the test waits up to 5000 ms for the tool name
        // to appear.
        DownloadTestSupport.waitFor(driver, () -> AppDriver.visibleTexts(tools).contains(name), 5000);
        return (TextView) DownloadTestSupport.rowWithText(driver, tools, tool).findViewById(R.id.pbtn);
    }

    private static DownloadStorage storage() {
        // getFile resolves a task's file name inside this directory.
        return DownloadStorage.getInstance(RuntimeEnvironment.getApplication(), "Privara/files");
    }

    private static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification whose content title equals the given title is returned; if none
        // matches, the method throws AssertionError.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        throw new AssertionError("no notification for " + title);
    }
}
