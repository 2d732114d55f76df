/*
 * Checks the article pages of two games through a driver whose server runs once for the class. The
 * first test goes from game 102's detail to its article list and opens an article, a series and a
 * video from that one list, taking each newly started page from the driver. The second opens game
 * 101's section tiles and enters two sections, using back between them to return to the tiles,
 * then runs a search with no hits. openTile taps a section by its label, and the after hook logs
 * out and closes every page.
 */
package com.privara.activity.games.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * A game's guides, news and reviews against the replacement server (values from
 * stubs/server/privara-data.json): from the game detail's 资料 entry to the flat list of a game
 * with few articles, an article's page, a series and a video; the sections of a game with many,
 * each listing its own articles, and the article search, whose miss shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GameArticleTest {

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
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void detailOpensTheArticlesThenAnArticleASeriesAndAVideo() throws Exception {
        Activity detail = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gid", 102).putExtra("entry", 8));
        driver.settle(1500);
        detail.findViewById(R.id.game_info).performClick();
        Activity articles = driver.next();
        assertTrue(articles instanceof GameArticleActivity);
        driver.settle(1500);
        // 102 has two guides (one heads a series) and one video: one flat list, videos last
        ListView list = (ListView) articles.findViewById(R.id.listview);
        // The texts are read once and reused. Each title's index in them is the position clicked
        // below, so the rows must keep the order read here.
        List<String> texts = AppDriver.visibleTexts(articles);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("箭塔布置技巧", "城墙升级顺序推荐", "龙城守卫实机演示")));
        assertEquals(3, list.getCount());

        // All three clicks go to the same list on the articles page. driver.next is taken after
        // each click, so every assertion checks the page that click started.
        list.performItemClick(null, texts.indexOf("箭塔布置技巧"), 0);
        Activity article = driver.next();
        assertTrue(article instanceof GameArticleDetail);
        driver.settle(1000);
        WebView page = (WebView) article.findViewById(R.id.float_article_series_detail_content);
        // The article body reaches the WebView as data with a base URL, so the text is searched
        // for in that last loaded data string rather than in the visible texts.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("拐角处放置箭塔伤害最高。"));

        list.performItemClick(null, texts.indexOf("城墙升级顺序推荐"), 0);
        Activity series = driver.next();
        assertTrue(series instanceof SeriesListActivity);
        driver.settle(1000);
        List<String> parts = AppDriver.visibleTexts(series);
        assertTrue(parts.toString(), parts.containsAll(Arrays.asList("城墙篇：城门优先", "城墙篇：箭楼跟进")));
        // The guide that heads no series must not appear among the series parts.
        assertFalse(parts.toString(), parts.contains("箭塔布置技巧"));

        list.performItemClick(null, texts.indexOf("龙城守卫实机演示"), 0);
        Activity video = driver.next();
        assertTrue(video instanceof GameVideoDetail);
        driver.settle(1000);
        List<String> videoTexts = AppDriver.visibleTexts(video);
        assertTrue(videoTexts.toString(), videoTexts.contains("龙城守卫实机演示"));
        // The byline joins the editor and the time with four spaces, and it is compared exactly as
        // written.
        assertTrue(videoTexts.toString(), videoTexts.contains("小编：阿星    时间：2026-12-13 21:05:00"));
    }

    @Test
    public void sectionsListTheirOwnArticlesAndASearchMissShowsTheEmptyView() throws Exception {
        // as the game detail's 资料 entry opens it: 101 has eight guides and three videos
        Activity articles = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameArticleActivity.class)
                .putExtra("gid", 101).putExtra("gname", "星海远航").putExtra("type", 0));
        driver.settle(1500);
        List<String> tiles = AppDriver.visibleTexts(articles);
        assertTrue(tiles.toString(), tiles.containsAll(Arrays.asList("我的收藏", "新闻", "评测", "攻略", "视频")));

        openTile(articles, "评测");
        List<String> texts = AppDriver.visibleTexts(articles);
        assertTrue(texts.toString(), texts.contains("星海远航评测：太空策略的新高度"));
        // The 评测 section holds a single review, so its list has one row.
        assertEquals(1, ((ListView) articles.findViewById(R.id.listview)).getCount());

        // Back returns from a section's list to the tiles; without it, openTile would find no tile
        // to tap.
        articles.onBackPressed();
        driver.settle(300);
        openTile(articles, "攻略");
        texts = AppDriver.visibleTexts(articles);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新手入门：舰队搭配指南", "资源采集效率攻略")));
        // the guides alone: no news, no videos, no parts of a series
        assertFalse(texts.toString(), texts.contains("星海远航公测宣传片"));
        // Eight rows, one for each guide of game 101.
        assertEquals(8, ((ListView) articles.findViewById(R.id.listview)).getCount());

        articles.onBackPressed();
        driver.settle(300);
        articles.findViewById(R.id.searchbar).performClick();
        // The search field lives in a popup, so its views are read from the latest popup window
        // rather than from the activity.
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(search.isShowing());
        EditText keyword = (EditText) search.getContentView().findViewById(R.id.et_search);
        keyword.setText("不存在的攻略");
        // Sends the keyboard's search action, which starts the search without any button tap.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(1000);
        assertEquals(View.VISIBLE, search.getContentView().findViewById(R.id.rl_empty).getVisibility());
    }

    /** Taps the section tile that shows the label; its list replaces the tiles. */
    private static void openTile(Activity articles, String label) {
        // Layout gives the grid children to scan. A child counts only when its label is on the
        // child and also among the page's visible texts. The child index is passed as both
        // position and id.
        GridView grid = (GridView) articles.findViewById(R.id.info_gridview);
        AppDriver.layout(articles);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppDriver.visibleTexts(articles).contains(label)
                    && label.equals(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.info_mycollection)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                driver.settle(300);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }
}
