/*
 * Exercises the favourite flow through one AppDriver whose server starts once for the whole class,
 * so whatever one test stores is still there when the next begins. The first test logs in, keeps
 * the first video of game 101, checks the server's favorites section, finds the video under 我的收藏,
 * then reopens and drops it until the list is empty. The second opens a video page while logged
 * out. Both tests reach the section tiles through tapTile. The after hook logs out and closes
 * every page, so each test starts logged out.
 */
package com.privara.activity.games.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Keeping a game's video as a favourite against the replacement server (values from
 * stubs/server/privara-data.json): from a game's articles (101) a video is kept (收藏), listed
 * under the 我的收藏 tile and dropped again from there, which empties the list; logged out, 收藏
 * asks for the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class FavoriteTest {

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
        // The session is ended only when one exists, so a test that never logged in does not call
        // logout. This keeps the next test's logged-out checks from seeing a leftover session.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    /**
     * Returns only after the page has had time to load, because every caller taps a tile next.
     */
    private static Activity openArticles() throws Exception {
        // as the game detail's 资料 entry opens them
        Activity articles = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameArticleActivity.class)
                .putExtra("gid", 101).putExtra("gname", "星海远航").putExtra("type", 0));
        driver.settle(1500);
        return articles;
    }

    @Test
    public void aKeptVideoIsListedUnderFavouritesUntilDropped() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity articles = openArticles();
        tapTile(articles, "视频");
        ListView videos = (ListView) articles.findViewById(R.id.listview);
        videos.performItemClick(null, 0, 0);
        Activity video = driver.next();
        assertTrue(video instanceof GameVideoDetail);
        driver.settle(1000);
        assertTrue(AppDriver.visibleTexts(video).contains("收藏"));

        AppDriver.clickTitleRight(video, 0);
        driver.settle(1000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.visibleTexts(video).contains("已收藏"));
        // The server's section is read directly, so a length of exactly one means a single
        // favourite reached it. This relies on the section being empty when the test starts.
        JSONArray kept = ((JSONArray) driver.server().section("favorites"));
        assertEquals(1, kept.length());
        assertEquals("video", kept.getJSONObject(0).getString("article_type"));
        // Kept so the reopened page can be matched to the same video through its video_id extra.
        int gvid = kept.getJSONObject(0).getInt("article_id");

        // Back leaves the video section for the tiles, which the 我的收藏 tap below needs.
        articles.onBackPressed();
        driver.settle(300);
        tapTile(articles, "我的收藏");
        Activity favorites = driver.next();
        assertTrue(favorites instanceof SeriesListActivity);
        driver.settle(1000);
        ListView list = (ListView) favorites.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertTrue(AppDriver.visibleTexts(favorites).contains("星海远航公测宣传片"));

        list.performItemClick(null, 0, 0);
        Activity again = driver.next();
        assertEquals(gvid, again.getIntent().getIntExtra("video_id", 0));
        driver.settle(1000);
        // the page asks the server (is_exists_favorite): kept
        assertTrue(AppDriver.visibleTexts(again).contains("已收藏"));
        AppDriver.clickTitleRight(again, 0);
        driver.settle(1000);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // Dropping empties the server's section again, which is the zero the logged-out test also
        // expects, whichever order the two tests run in.
        assertEquals(0, ((JSONArray) driver.server().section("favorites")).length());

        driver.returnResult(favorites, again);
        driver.settle(1000);
        assertEquals(0, list.getCount());
        // 我的收藏 closed, one back from the sections leaves the articles
        favorites.finish();
        articles.onBackPressed();
        assertTrue(articles.isFinishing());
    }

    @Test
    public void keepingLoggedOutAsksForTheLogin() throws Exception {
        Activity video = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameVideoDetail.class)
                .putExtra("video_id", 402).putExtra("gid", 101));
        driver.settle(1000);
        AppDriver.clickTitleRight(video, 0);
        // The login page is taken from the application's queue of started activities rather than
        // through the driver.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, ((JSONArray) driver.server().section("favorites")).length());
    }

    /**
     * Layout must come first, or the grid has no children to search. The child index serves as
     * both position and id, and the test fails when no tile shows the label.
     */
    private static void tapTile(Activity articles, String label) {
        GridView grid = (GridView) articles.findViewById(R.id.info_gridview);
        AppDriver.layout(articles);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String text = ((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.info_mycollection)).getText().toString();
            if (label.equals(text)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                driver.settle(300);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }
}
