/*
 * Checks what a logged-in player holds and a single game's gifts, running against the server that
 * AppDriver.withServer starts for the class. The first test reaches the benefit bag from the
 * fourth main tab, reads each pager page's rows through its fragment adapter, copies a code to the
 * clipboard, switches to the goods page, and checks the intent GiftReservationFragment.launch
 * starts. The second starts GameGiftsActivity directly with a game id and name, checks that only
 * that game's gifts appear, and opens one in GiftDetail. The helpers at the end build rows from
 * list adapters rather than from children on screen, so rows outside the visible area are still
 * read.
 */
package com.privara.activity.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a player holds, from the 我的 tab's 福利背包 (GiftListHosts: claimed gift codes of the mall
 * and of the older gift system, the goods held), and a game's gifts (GameGiftsActivity) as a
 * finished download opens them, against the replacement server (stubs/server/privara-data.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MyGiftsTest {

    /**
     * Shared by both tests; server data it changes carries over from one test to the next.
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
     * Logs out first because UserCenter persists across tests, then finishes every activity the
     * test opened.
     */
    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void benefitBagListsTheUsersCodesToCopyAndTheGoodsHeld() throws Exception {
        Activity main = driver.toMain();
        // Logging in before opening the tab makes the bag load this user's codes and goods.
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.ll_mybenefits).performClick();
        Activity bag = driver.waitForNext(3000);
        assertTrue(bag instanceof GiftListHosts);
        driver.settle(1500);

        // Page 0 of the pager holds the claimed gift codes from both gift systems.
        List<View> gifts = rows(bag.findViewById(R.id.my_gift_pager), 0);
        List<String> texts = texts(gifts);
        // the mall gift G1001 (orders) and the older system's gift 4001 (oldGifts), with their codes
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航", "星海远航新手礼包", "G1001-0380",
                "方块农场", "方块农场老玩家回归礼包", "FKNC-HG-0042")));
        // The last row showing the code wins; if no row shows it, withCode stays null and the
        // click below throws a NullPointerException.
        View withCode = null;
        for (View row : gifts) {
            if (AppDriver.visibleTexts(row).contains("G1001-0380")) {
                withCode = row;
            }
        }
        withCode.findViewById(R.id.activity_list_item_copycard).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the code text on the clipboard, with nothing added around
        // it.
        assertEquals("G1001-0380", clipboard.getText().toString());

        // 我的商品: the goods held (order O10002, S2003)
        bag.findViewById(R.id.tx_my_shop).performClick();
        // The goods tab fills page 1 of the same pager, read below.
        driver.settle(1000);
        List<String> goods = texts(rows(bag.findViewById(R.id.my_gift_pager), 1));
        assertTrue(goods.toString(), goods.contains("星海远航限定皮肤"));

        // the reservations' own start opens this bag on its third page
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The started-activity queue was cleared just before, so the next intent read is the one
        // launch starts.
        GiftReservationFragment.launch(bag);
        Intent reservations = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GiftListHosts.class.getName(), reservations.getComponent().getClassName());
        // position is zero-based, so 2 is the bag's third page.
        assertEquals(2, reservations.getIntExtra("position", -1));
    }

    @Test
    public void aGamesGiftsOpenAsAFinishedDownloadOpensThemAndLeadToTheClaim() throws Exception {
        // No main screen is opened: the activity is started with the extras a finished download
        // supplies.
        driver.logIn("13800000001", "123456");
        Activity games = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameGiftsActivity.class)
                .putExtra("gameId", 101).putExtra("gameName", "星海远航"));
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(games);
        assertTrue(texts.toString(), texts.contains("星海远航礼包"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航新手礼包", "星海远航独家豪华礼包")));
        // A gift of another game being absent shows the list is narrowed by gameId.
        assertTrue(texts.toString(), !texts.contains("龙城守卫登录礼包"));

        ListView list = (ListView) games.findViewById(R.id.lv_list);
        // Every adapter position is checked, not only rows on screen; at keeps the last match, and
        // stays -1 if there is none, which makes getView fail.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)).contains("星海远航独家豪华礼包")) {
                at = i;
            }
        }
        // The id passed to the item click is simply the position.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof GiftDetail);
        driver.settle(1500);
        assertEquals("星海远航独家豪华礼包", ((TextView) detail.findViewById(R.id.gift_detail_title)).getText().toString());
        // The detail shows the currency the chosen gift costs, as the server's data gives it.
        assertEquals("50游币", ((TextView) detail.findViewById(R.id.gift_detail_need_currency)).getText().toString());
    }

    /** The rows of the list on one page of a pager, as its adapter makes them. */
    private static List<View> rows(View pager, int page) {
        // The pager's children are not assumed to be in page order; collectRows keeps only the
        // child that is the root view of the fragment for the given page.
        ViewGroup pages = (ViewGroup) pager;
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            collectRows(pages.getChildAt(i), rows, page, i);
        }
        return rows;
    }

    private static void collectRows(View view, List<View> rows, int page, int child) {
        // The child's parent is the pager itself, cast to the support-library ViewPager.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view.getParent();
        Object item = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        View root = ((android.support.v4.app.Fragment) item).getView();
        // A child that is not the root view of that page's fragment adds no rows.
        if (root != view) {
            return;
        }
        for (ListView list : lists(view)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A fresh row is built for each adapter position with no view to reuse, so
                // off-screen rows are included; null rows are skipped.
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
    }

    /**
     * Depth-first search; once a ListView is found, its own children are not searched further.
     */
    private static List<ListView> lists(View view) {
        List<ListView> found = new ArrayList<ListView>();
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Flattens the visible texts of all rows, in row order, into one list for containsAll checks.
     */
    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.addAll(AppDriver.visibleTexts(row));
        }
        return texts;
    }
}
