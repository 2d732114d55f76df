package com.privara.activity.games.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Browsing games by category against the replacement server (stubs/server/privara-data.json):
 * the find tab's 找游戏 opens the categories with their game counts, a category lists its games
 * (gameslist by type) and a game opens its detail; the order and tag choosers ask the server
 * again; a full page of ten games is followed by the next page at the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class CategoryBrowseTest {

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
    public void findTabOpensCategoriesThenAGameOfOne() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(500);
        main.findViewById(R.id.find_game_layout).performClick();
        Activity categories = driver.waitForNext(3000);
        assertTrue(categories instanceof CategoryPageActivity);
        driver.settle(1000);
        List<String> texts = AppDriver.visibleTexts(categories);
        // gametypes of the data file with the number of their games: 角色扮演 has 101, 105, 109-112
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("角色扮演", "6", "策略塔防", "2", "动作冒险", "1")));

        GridView grid = (GridView) categories.findViewById(R.id.category_main_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity category = driver.waitForNext(3000);
        assertTrue(category instanceof CategoryDetailActivity);
        assertEquals(1, category.getIntent().getIntExtra("gtid", 0));
        driver.settle(1500);
        texts = AppDriver.visibleTexts(category);
        // newest first: 星海远航 (2026-12-10) before 幻境法师 (2026-10-30); other types' games not listed
        assertTrue(texts.toString(), texts.indexOf("星海远航") >= 0 && texts.indexOf("星海远航") < texts.indexOf("幻境法师"));
        assertTrue(texts.toString(), texts.contains("角色扮演  |  356MB"));
        assertFalse(texts.toString(), texts.contains("龙城守卫"));

        gameList(category).performItemClick(null, 1, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("gid", 0));
    }

    @Test
    public void orderAndTagChoosersAskTheServerAgain() throws Exception {
        Activity category = driver.start(new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("gtid", 1).putExtra("title", "角色扮演"));
        driver.settle(1500);

        category.findViewById(R.id.category_detail_top_order).performClick();
        ShadowAlertDialog order = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        order.clickOnItem(Arrays.asList(order.getItems()).indexOf("评价最高"));
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(category);
        // best scored first: 幻境法师 9.1 before 星海远航 8.6
        assertTrue(texts.toString(), texts.contains("评价最高"));
        assertTrue(texts.toString(), texts.indexOf("幻境法师") >= 0 && texts.indexOf("幻境法师") < texts.indexOf("星海远航"));

        category.findViewById(R.id.category_detail_top_tag).performClick();
        ShadowAlertDialog tags = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // tagtype: 全部标签 first, then the tags of the type's games
        assertEquals("全部标签", tags.getItems()[0].toString());
        tags.clickOnItem(Arrays.asList(tags.getItems()).indexOf("科幻"));
        driver.settle(1500);
        texts = AppDriver.visibleTexts(category);
        // 科幻 of 角色扮演: 星海远航 and 机甲战线 only
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("科幻", "星海远航", "机甲战线")));
        assertFalse(texts.toString(), texts.contains("幻境法师"));
        assertEquals(2, gameList(category).getAdapter().getCount() - gameList(category).getHeaderViewsCount()
                - gameList(category).getFooterViewsCount());
    }

    @Test
    public void aFullPageIsFollowedByTheNextAtTheEnd() throws Exception {
        // as LatestRecommendFragment's 更多 opens it: all games, ten to a page (twelve in the data)
        Activity latest = driver.start(new Intent(RuntimeEnvironment.getApplication(), CategoryDetailHosts.class));
        driver.settle(1500);
        ListView list = gameList(latest);
        assertEquals(10, rows(list));
        // a full page leaves the loading footer under the list
        assertEquals(1, list.getFooterViewsCount());

        // the user scrolls to the end of the list
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppDriver.layout(latest);
        driver.settle(1500);
        assertEquals(12, rows(list));
        // a short page is the last one: the footer goes
        assertEquals(0, list.getFooterViewsCount());
    }

    private static ListView gameList(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.plv_listview)).getRefreshableView();
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
