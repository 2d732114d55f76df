/*
 * Drives the video channel under Robolectric against the server that AppDriver.withServer starts
 * once for the class. The single test runs one long path: third main tab, video list, the category
 * dialog, the detail of the row carrying vid 1, its game grid, two shares around a step to the
 * next video, a step to a video with no games and back, and finally a download-complete broadcast
 * followed by destroying the screen. Server state lives as long as the class, so the view count
 * and share requests read back reflect every call the test has made so far.
 */
package com.privara.activity.games.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.module.user.UserCenter;
import com.privara.tools.image.PlaceholderDrawable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The video channel against the replacement server (stubs/server/privara-data.json): the find
 * tab's 美女视频 lists the videos, the 分类 chooser narrows them to a category, and a video opens
 * with its intro, editor, views (counted on the server), games and comments; a game opens its
 * detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class VideoTest {

    /**
     * Shared by every test of the class; created in startServer and stopped in stopServer, so its
     * server data is not reset between tests.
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
     * UserCenter is a singleton that outlives each test, so logging out here, before finishAll,
     * keeps a login from one test leaking into the next.
     */
    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void findTabListsVideosByCategoryThenAVideoWithItsGamesAndComments() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_3).performClick();
        // settle gives the switched tab time to build its layout before its entry is clicked.
        driver.settle(500);
        main.findViewById(R.id.out_information_layout).performClick();
        // waitForNext returns the activity the click started, waiting up to the given limit; a
        // null or other type fails the instanceof check.
        Activity videos = driver.waitForNext(3000);
        assertTrue(videos instanceof VideoActivity);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(videos);
        // The count 1520 is read on the list before any detail is opened; the detail raises it to
        // 1521 below.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Cosplay：星海舰长", "萌宠大冒险试玩",
                "主播带你玩飞车", "宅家必玩的农场游戏", "1520次")));

        // The first right-hand title button opens the category chooser; the item is then found by
        // its text, so a different item order in the dialog does not break the click.
        AppDriver.clickTitleRight(videos, 0);
        ShadowAlertDialog categories = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // If "美女" were missing, indexOf gives -1 and the click goes to no valid item.
        categories.clickOnItem(Arrays.asList(categories.getItems()).indexOf("美女"));
        driver.settle(1500);
        // layout measures and lays out the screen again so visibleTexts sees the rows the filter
        // brought, not the old ones.
        AppDriver.layout(videos);
        texts = AppDriver.visibleTexts(videos);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Cosplay：星海舰长", "主播带你玩飞车")));
        assertFalse(texts.toString(), texts.contains("萌宠大冒险试玩"));

        ListView list = ((PullToRefreshListView) videos.findViewById(R.id.plv_listview)).getRefreshableView();
        // Position 1 is the row whose video carries vid 1, which the next assertion checks on the
        // started intent.
        list.performItemClick(null, 1, 0);
        Activity video = driver.next();
        assertTrue(video instanceof VideoDetailActivity);
        assertEquals(1, video.getIntent().getIntExtra("vid", 0));
        driver.settle(1500);
        AppDriver.layout(video);
        texts = AppDriver.visibleTexts(video);
        // videoshow counts the view: 1520 in the data file
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2026-12-15 16:45:00 | 浏览：1521",
                "小编：小鱼", "导语：还原度超高的舰长装。")));
        // The server's first video now holds 1521: the 1520 from the data file plus the one view
        // the detail screen reported.
        assertEquals(1521, ((JSONArray) driver.server().section("videos")).getJSONObject(0).getInt("viewcount"));
        // comment by vid: one comment
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("（1）", "舰长装好帅")));

        // two games: the grid of icons; the first is 星海远航
        assertFalse(((ImageView) video.findViewById(R.id.video_detail_games_grid_1)).getDrawable() instanceof PlaceholderDrawable);
        // The icon is no longer a PlaceholderDrawable, so the game image has loaded; the click
        // starts GameDetailActivity, read from the application's started-activity queue.
        video.findViewById(R.id.video_detail_games_grid_1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("gid", 0));

        // shared, then 下一个 (video 3) shared: each share is of the video shown
        driver.logIn("13800000001", "123456");
        // The share needs the login above; this first share is of vid 1.
        AppDriver.clickTitleRight(video, 0);
        driver.settle(1000);
        // The button labelled 下一个 moves the same activity to the next video; the second share's
        // vid of 3 shows where it went.
        video.findViewById(R.id.video_detail_btn_next).performClick();
        driver.settle(1500);
        AppDriver.clickTitleRight(video, 0);
        driver.settle(1000);
        // requests returns the parameter map of each getshare call in arrival order, so exactly
        // two entries rule out a missed or repeated share.
        List<Map<String, String>> shares = driver.server().requests("getshare");
        assertEquals(2, shares.size());
        assertEquals("1", shares.get(0).get("vid"));
        assertEquals("3", shares.get(1).get("vid"));
        // on to video 4, which has no games, and back: video 3's game shows again
        video.findViewById(R.id.video_detail_btn_next).performClick();
        driver.settle(1500);
        // Video 4 has no games, so the games section is hidden.
        assertEquals(View.GONE, video.findViewById(R.id.video_detail_games).getVisibility());
        video.findViewById(R.id.video_detail_btn_pre).performClick();
        driver.settle(1500);
        // Going back must show the section again and reset its hint and icon, not keep what video
        // 4 left behind.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_detail_games).getVisibility());
        assertEquals("相关游戏", ((TextView) video.findViewById(R.id.video_detail_games_hint)).getText().toString());
        assertFalse(((ImageView) video.findViewById(R.id.video_detail_games_detaillayout_icon)).getDrawable() instanceof PlaceholderDrawable);

        // another download of the app ends: this screen opens no installer, and closing it lets
        // its receiver go
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        driver.settle(300);
        // No activity started means the broadcast did not open an installer from this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        video.finish();
        // finish alone does not run onDestroy under Robolectric; this call does, which is where
        // the screen's receiver is let go.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(video);
        // The check is by class-name prefix, so it also catches inner or anonymous receivers of
        // VideoDetailActivity, whose names begin with the outer class name followed by $.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(VideoDetailActivity.class.getName()));
        }
    }
}
