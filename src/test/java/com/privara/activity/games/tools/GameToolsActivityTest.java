/*
 * Drives the app against the stub server that AppDriver starts once per class, walking a game tool
 * from list to download and beyond. The first test goes from the 我的 tab to my games and tool 901's
 * row, downloads it on wifi, and checks the saved bytes, the database record, the server's
 * download count, the notification, the install request and the launch from the download manager.
 * The second opens the tools screen directly and follows tool 902, whose file fails, through three
 * requests, a mobile-data broadcast that asks for nothing more, and a wifi broadcast that asks
 * three more times. Downloads are forgotten before each test; afterwards any login is ended and
 * every activity is finished.
 */
package com.privara.activity.games.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.mygames.MyGamesActivity;
import com.privara.activity.more.download.DownloadManagerActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * A game's tools (stubs/server/privara-data.json: game 101 星海远航 has tools 901 and 902) reached
 * from a my-games row, and the download button of a tool: the file the server serves is written
 * byte for byte, recorded, reported and notified; the button then installs and, once the package
 * is installed, opens it. A tool whose file the server no longer has fails, says so and is tried
 * again when wifi comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GameToolsActivityTest {

    /**
     * Server paths of the two tool files: the guide's is read through PrivaraServer.apkBytes to
     * compare bytes, and the map's is used to count the requests the server received for it.
     */
    private static final String GUIDE_APK = "/apk/tools/com.example.tools.starseaguide.apk";
    private static final String MAP_APK = "/apk/tools/com.example.tools.starseamap.apk";

    /**
     * Shared by both tests and by the static helpers they call; it is created in startServer and
     * stopped in stopServer.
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

    @Before
    public void freshProcess() {
        DownloadTestSupport.forgetDownloads();
    }

    @After
    public void finish() {
        // Only the first test logs in, so the check keeps logout from being called when nobody is
        // logged in.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void aToolFromMyGamesDownloadsInstallsAndOpens() throws Exception {
        Activity main = driver.toMain();
        // Logging in after toMain makes the my-games list that of uid 1, with games 101, 102 and
        // 105.
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.mine_games_layout).performClick();
        Activity myGames = driver.waitForNext(3000);
        assertTrue(myGames instanceof MyGamesActivity);

        // uid 1's games 101, 102, 105; the first row's actions are open, 星海远航 has tools
        View row = DownloadTestSupport.rowWithText(driver, myGames, "星海远航");
        row.findViewById(R.id.game_my_list_item_btn_tool_layout).performClick();
        Activity tools = driver.waitForNext(3000);
        assertTrue(tools instanceof GameToolsActivity);
        // The row's tool button hands the game on as the int extra gameId, here 101.
        assertEquals(101, tools.getIntent().getIntExtra("gameId", 0));
        View guide = DownloadTestSupport.rowWithText(driver, tools, "星海远航攻略助手");
        List<String> texts = AppDriver.visibleTexts(tools);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "星海远航工具", "星海远航攻略助手", "副本攻略、装备图鉴随身查，星海远航玩家必备。", "星海远航星图")));

        // a row opens the tool's detail
        ListView list = (ListView) tools.findViewById(R.id.float_tools_list);
        // The click goes through the list with the row and its own position, so the list's item
        // handler runs rather than a click on a child view.
        list.performItemClick(guide, list.getPositionForView(guide), 0);
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof GameToolDetailActivity);
        assertTrue(AppDriver.visibleTexts(detail).containsAll(java.util.Arrays.asList(
                "星海远航攻略助手", "1.2.0", "12MB")));
        detail.finish();

        // the download, on wifi
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Read before the click, so the check after the download can demand exactly one more.
        int downloadsBefore = DownloadTestSupport.serverAnswer(driver, "gameshowheader?gid=901").getInt("downcount");
        // The same pbtn view is checked through the whole flow: 下载 before, 安装游戏 once downloaded,
        // and the install request on its next click.
        TextView button = (TextView) guide.findViewById(R.id.pbtn);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // waitForStatus returns the task, and its file name is used below to find the written file
        // in the app's storage.
        DownloadTask task = DownloadTestSupport.waitForStatus(driver, 901, DownloadState.DOWNLOADED, 10000);
        assertEquals("安装游戏", button.getText().toString());

        File file = DownloadStorage.getInstance(RuntimeEnvironment.getApplication(), "Privara/files").getFile(task.getFileName());
        assertArrayEquals(PrivaraServer.apkBytes(GUIDE_APK), DownloadTestSupport.read(file));
        Context app = RuntimeEnvironment.getApplication();
        boolean recorded = false;
        // Any downloaded record whose app id is 901 sets the flag; other records leave it as it
        // is.
        for (DownloadTask t : DownloadDao.getInstance(app).getDownloaded(app)) {
            recorded |= t.getAppId() == 901;
        }
        assertTrue("the finished download is recorded", recorded);
        assertEquals(downloadsBefore + 1,
                DownloadTestSupport.serverAnswer(driver, "gameshowheader?gid=901").getInt("downcount"));

        // the notification says it is done and opens the downloaded page of the download manager
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = null;
        // Every notification is scanned; if more than one carries the tool's name as its title,
        // the last one is kept.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("星海远航攻略助手".equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                done = n;
            }
        }
        assertNotNull("a download notification", done);
        assertEquals("下载完成", String.valueOf(shadowOf(done).getContentText()));
        Intent opens = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(DownloadManagerActivity.class.getName(), opens.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, opens.getIntExtra("pageIndex", -1));

        // install: the package installer is asked to open the file
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        button.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at the very file whose bytes were compared above.
        assertEquals(file.getAbsolutePath(), install.getData().getPath());

        // once installed, the download manager's downloaded tab opens it
        DownloadTestSupport.install("com.example.tools.starseaguide", "星海远航攻略助手");
        main.findViewById(R.id.download_manage_layout).performClick();
        Activity manager = driver.waitForNext(3000);
        assertTrue(manager instanceof DownloadManagerActivity);
        View doneRow = DownloadTestSupport.rowWithText(driver, manager, "星海远航攻略助手");
        TextView open = (TextView) doneRow.findViewById(R.id.download_btn_text);
        assertEquals("启动", open.getText().toString());
        doneRow.findViewById(R.id.download_btn).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals("com.example.tools.starseaguide", launch.getComponent().getPackageName());
    }

    @Test
    public void aToolWhoseFileIsGoneFailsAndIsTriedAgainOnWifi() throws Exception {
        // Started directly with gameId and gameName and without a login, the way the my-games row
        // hands them over.
        Activity tools = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameToolsActivity.class)
                .putExtra("gameId", 101).putExtra("gameName", "星海远航"));
        View map = DownloadTestSupport.rowWithText(driver, tools, "星海远航星图");
        TextView button = (TextView) map.findViewById(R.id.pbtn);

        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // The server lives for the whole class, so its request log for the map file may already
        // hold entries; counting first makes the checks relative.
        int asked = driver.server().apkRequests(MAP_APK).size();
        button.performClick();
        DownloadTask task = DownloadTestSupport.waitForStatus(driver, 902, DownloadState.PAUSED_ERR, 10000);
        driver.settle(300);
        assertEquals("资源错误，下载暂停", ShadowToast.getTextOfLatestToast());
        assertEquals("暂停中", button.getText().toString());
        // the first try and two more
        int tried = driver.server().apkRequests(MAP_APK).size();
        // One failed try followed by two retries; with asked at 0, tried must be 3.
        assertEquals(asked + 3, tried);

        // back on mobile data nothing is tried; back on wifi the failed download is tried again
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The connectivity broadcast tells the app the network changed; on mobile data the request
        // count must stay at tried.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle(1000);
        assertEquals(tried, driver.server().apkRequests(MAP_APK).size());

        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until at least three more requests have arrived, then checks that there were
        // exactly three, so with tried at 3 the count ends at 6.
        DownloadTestSupport.waitFor(driver, () -> driver.server().apkRequests(MAP_APK).size() >= tried + 3, 10000);
        DownloadTestSupport.waitForStatus(driver, 902, DownloadState.PAUSED_ERR, 10000);
        assertEquals(tried + 3, driver.server().apkRequests(MAP_APK).size());
        // After both rounds fail, no completed download is found for 902 and none of its bytes are
        // counted as downloaded.
        assertNull(DownloadManager2.getInstance().findCompleted(902, 0));
        assertFalse(task.getDownloadedSize() > 0);
    }
}
