package com.privara.activity.games.newgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.category.CategoryDetailHosts;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshPinnedHeaderListView;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The new-game calendar and trailers against the replacement server (stubs/server/privara-data.json;
 * the calendar's dates are days from today): the find tab's 新游表 lists today's games under
 * 热门推荐 and 今天, the coming ones under 明天 and 未来一周, the released ones under 昨天 and 过去一周,
 * and a game opens its detail; the home list's title opens the calendar on its third tab; a
 * trailer opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class NewGameTest {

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
    public void findTabOpensTheCalendarByDateThenAGame() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(500);
        main.findViewById(R.id.new_game_layout).performClick();
        Activity calendar = driver.waitForNext(3000);
        assertTrue(calendar instanceof NewGameActivity);
        driver.settle(1500);
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.newgame_frag_viewpager);
        assertEquals(0, pager.getCurrentItem());

        // today: the hot pick and today's game; nothing of other days
        List<String> today = texts(page(pager, 0));
        assertTrue(today.toString(), today.containsAll(Arrays.asList("热门推荐", "萌宠大冒险", "今天", "极速飞车手", "不删档内测")));
        assertFalse(today.toString(), today.contains("深海探宝"));

        calendar.findViewById(R.id.newgame_frag_tags_tag2_layout).performClick();
        driver.settle(300);
        assertEquals(1, pager.getCurrentItem());
        List<String> coming = texts(page(pager, 1));
        assertTrue(coming.toString(), coming.containsAll(Arrays.asList("明天", "深海探宝", "未来一周", "星海远航")));
        List<String> released = texts(page(pager, 2));
        assertTrue(released.toString(), released.containsAll(Arrays.asList("昨天", "龙城守卫", "过去一周", "方块农场")));

        // the first row below 热门推荐 is 萌宠大冒险
        ListView list = ((PullToRefreshPinnedHeaderListView) page(pager, 0).findViewById(R.id.ptr_listview))
                .getRefreshableView();
        list.performItemClick(null, 2, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(106, opened.getIntExtra("gid", 0));
    }

    @Test
    public void theHomeListOpensTheCalendarOnItsThirdTab() throws Exception {
        // as the home tab's new-game list (fragment.recommend.NewGameFragment) opens it
        Activity calendar = driver.start(new Intent(RuntimeEnvironment.getApplication(), NewGameActivity.class)
                .putExtra("type", 1).putExtra("pageIndex", 2));
        driver.settle(1500);
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.newgame_frag_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(texts(page(pager, 2)).contains("龙城守卫"));
    }

    @Test
    public void aTrailerOpensItsPage() throws Exception {
        // as the home tab's latest games open them; the second tab holds the trailers
        Activity latest = driver.start(new Intent(RuntimeEnvironment.getApplication(), CategoryDetailHosts.class));
        driver.settle(1000);
        latest.findViewById(R.id.category_detail_top_price_text).performClick();
        driver.settle(500);
        ViewPager pager = (ViewPager) latest.findViewById(R.id.category_detail_list_frame);
        View trailers = page(pager, 1);
        List<String> texts = texts(trailers);
        // newest first, grouped by date
        assertTrue(texts.toString(), texts.indexOf("《星海远航》新资料片前瞻") < texts.indexOf("冬季新游汇总"));

        ListView list = ((PullToRefreshPinnedHeaderListView) trailers.findViewById(R.id.ptr_listview)).getRefreshableView();
        list.performItemClick(null, 2, 0);
        Activity page = driver.next();
        assertTrue(page instanceof NewGameDetailActivity);
        assertEquals(501, page.getIntent().getIntExtra("agnid", 0));
        driver.settle(1000);
        WebView web = (WebView) page.findViewById(R.id.newgame_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("深空之门即将开启"));

        // rebuilt after a rotation, the page still shares itself
        driver.logIn("13800000001", "123456");
        ActivityController<NewGameDetailActivity> rotated = Robolectric.buildActivity(NewGameDetailActivity.class,
                page.getIntent()).setup().recreate();
        rotated.get().onRightItemClick(0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        rotated.pause().stop().destroy();
    }

    /** The view of the pager's page at position (the adapter keeps its fragments). */
    private static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
