/*
 * Robolectric tests that drive the app's search popups against the test server through one shared
 * AppDriver. Each test opens a panel, takes it from the latest PopupWindow with latestPanel, types
 * with search, reads what it shows with texts, and taps rows with click. click and texts scroll
 * the ListView with setSelection and settle after each step, so rows that are recycled out of view
 * are laid out before being read. Tests rely on finish logging out and closing screens, because
 * the driver and the app state outlive each test.
 */
package com.privara.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.contacts.MyFriends;
import com.privara.activity.contacts.UserInfo;
import com.privara.activity.games.category.CategoryPageActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;
import com.privara.tools.download.DownloadTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search panel of the main screen's title bar against the state of
 * stubs/server/privara-data.json: a keyword finds games, gifts and activities, each opening its
 * screen; searched words are kept, shown, searched again and cleared; the hot games search
 * themselves; a keyword with no hit shows the empty view and an empty one is refused. The panels
 * of a category, the gift centre and adding friends search games, gifts and players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class SearchPanelTest {

    /**
     * Created once in startServer and stopped in stopServer, so all tests share one server and one
     * app process; state a test leaves behind is undone only by finish.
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
        // Logging out only when someone is logged in; the next test then starts from a logged-out
        // app before finishAll closes every screen.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void aKeywordFindsGamesGiftsAndActivitiesThatOpenTheirScreens() throws Exception {
        Activity main = driver.toMain();
        View panel = openPanel(main);
        search(panel, "星海");
        List<String> texts = texts(panel);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "游戏", "星海远航", "礼包", "星海远航新手礼包", "星海远航独家豪华礼包", "活动", "星海远航公测狂欢")));
        // A game the keyword does not match must be absent, so the panel filters by keyword rather
        // than listing all data.
        assertFalse(texts.toString(), texts.contains("龙城守卫"));

        click(panel, "星海远航");
        // next consumes one started intent, so each tap below is checked against the screen that
        // tap opened and not an earlier one.
        Intent game = next();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(101, game.getIntExtra("gid", 0));

        click(panel, "星海远航新手礼包");
        Intent gift = next();
        assertEquals(GiftDetail.class.getName(), gift.getComponent().getClassName());

        click(panel, "星海远航公测狂欢");
        Intent act = next();
        assertEquals(ActivityDetail.class.getName(), act.getComponent().getClassName());
        // The activity travels as a serialized Questionnaire; its parent id, 301 here, is what
        // identifies the activity.
        assertEquals(301, ((Questionnaire) act.getSerializableExtra("activity")).getParentId());
    }

    @Test
    public void wordsAreKeptSearchedAgainAndClearedAndHotGamesSearchThemselves() throws Exception {
        Activity main = driver.toMain();
        View panel = openPanel(main);
        // the hot games (recommendgame ah): a tap searches the game's name
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("大家都在搜索", "三国烽火")));
        // A hot-game cell starts a search by itself, so only the wait is needed here, not search.
        click(panel, "三国烽火");
        waitForResults(panel);
        assertEquals("三国烽火", ((EditText) panel.findViewById(R.id.et_search)).getText().toString());
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("三国烽火", "三国烽火元宝礼包")));

        search(panel, "龙城");
        panel.findViewById(R.id.tv_cancel).performClick();
        // The wait lets the popup close before the same button opens a new panel.
        driver.settle(500);

        // the panel opens again with the searched word; a tap searches it again
        panel = openPanel(main);
        List<String> history = texts(panel);
        assertTrue(history.toString(), history.containsAll(Arrays.asList("搜索历史", "龙城", "清空历史记录")));
        click(panel, "龙城");
        waitForResults(panel);
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("龙城守卫", "守城七日签到")));

        // clearing empties the history, here and when the panel opens again
        ((EditText) panel.findViewById(R.id.et_search)).setText("");
        // With the field empty the panel shows its history list again, which holds the clear row
        // tapped next.
        driver.settle(200);
        click(panel, "清空历史记录");
        assertFalse(texts(panel).contains("龙城"));
        panel.findViewById(R.id.iv_back).performClick();
        driver.settle(500);
        panel = openPanel(main);
        // The history heading is gone after reopening, so the cleared history stays cleared.
        assertFalse(texts(panel).contains("搜索历史"));
    }

    @Test
    public void aKeywordWithoutHitsShowsTheEmptyViewAndAnEmptyOneIsRefused() throws Exception {
        // the 发现 tab's search field
        Activity main = driver.toMain();
        // Switching to the third tab first makes its own search bar the one clicked.
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(300);
        main.findViewById(R.id.ll_searchbar).performClick();
        View panel = latestPanel();
        search(panel, "没有这个游戏");
        // The empty view is visible, meaning the lookup finished with no rows.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_empty).getVisibility());

        ((EditText) panel.findViewById(R.id.et_search)).setText("   ");
        ((EditText) panel.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(200);
        // The field held only spaces, yet this toast appears, so the keyword is trimmed before the
        // empty check.
        assertEquals("关键词不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPlaceSearchesItsOwnKind() throws Exception {
        driver.logIn("13800000001", "123456");

        // a category's search finds games only
        Activity categories = driver.start(new Intent(RuntimeEnvironment.getApplication(), CategoryPageActivity.class));
        categories.findViewById(R.id.rl_title_searchbar).performClick();
        View panel = latestPanel();
        // The hint is what tells the category panel apart from the main one.
        assertEquals("搜索你想要的游戏", ((EditText) panel.findViewById(R.id.et_search)).getHint().toString());
        search(panel, "飞车");
        // No group heading appears, so this panel lists games alone, without sections.
        assertFalse(texts(panel).contains("游戏"));
        click(panel, "极速飞车手");
        assertEquals(104, next().getIntExtra("gid", 0));

        // the gift centre's finds gifts
        Activity gifts = driver.start(new Intent(RuntimeEnvironment.getApplication(), GiftCenterActivityNew.class));
        ((ViewGroup) gifts.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        panel = latestPanel();
        search(panel, "龙城");
        // An activity that the main panel finds for this keyword is absent, so the gift panel
        // returns gifts only.
        assertFalse(texts(panel).contains("守城七日签到"));
        click(panel, "龙城守卫登录礼包");
        Intent gift = next();
        assertEquals(GiftDetail.class.getName(), gift.getComponent().getClassName());
        // The gift goes to the detail screen as a Questionnaire named after the tapped row.
        assertEquals("龙城守卫登录礼包", ((Questionnaire) gift.getSerializableExtra("gift")).getName());

        // adding friends finds players by nickname
        Activity friends = driver.start(new Intent(RuntimeEnvironment.getApplication(), MyFriends.class));
        ((ViewGroup) friends.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        panel = latestPanel();
        search(panel, "飞车");
        assertTrue(texts(panel).toString(), texts(panel).contains("飞车达人"));
        click(panel, "飞车达人");
        Intent player = next();
        assertEquals(UserInfo.class.getName(), player.getComponent().getClassName());
        // The player's id, 3, comes from the nickname row tapped above.
        assertEquals(3, player.getIntExtra("uid", 0));
    }

    /**
     * Settles for 600 ms so the popup can open, then takes Robolectric's latest popup; requiring
     * it to be showing makes a panel that was already dismissed fail instead of being reused.
     */
    private static View latestPanel() {
        driver.settle(600);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the search panel opens", popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Taps the title bar's search field of the main screen; returns the panel that opens. */
    private static View openPanel(Activity main) {
        // Tapping the title bar's search field opens the panel that latestPanel then finds.
        main.findViewById(R.id.rl_title_searchbar).performClick();
        return latestPanel();
    }

    /** Types the keyword and presses the keyboard's search key; waits for the results. */
    private static void search(View panel, String keyword) throws Exception {
        EditText field = (EditText) panel.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(panel);
    }

    /** Waits while the panel's busy mark shows (until every kind of result has come). */
    private static void waitForResults(View panel) throws Exception {
        // The busy view is captured once, as a final local, so the lambda below can test it.
        final View busy = panel.findViewById(R.id.progress_image);
        // Settles first so the busy mark has time to appear; otherwise the wait could end at once,
        // before the search even starts.
        driver.settle(100);
        // Polls until the busy mark is hidden, giving up after 5000 ms; the last settle lets the
        // lists fill.
        DownloadTestSupport.waitFor(driver, () -> busy.getVisibility() != View.VISIBLE, 5000);
        driver.settle(100);
    }

    private static Intent next() {
        // Robolectric keeps started intents in a queue; this pops the oldest and gives null when
        // none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen is opened", intent);
        return intent;
    }

    /** Taps the list row (or hot-game cell) that shows this text, scrolling the list to it. */
    private static void click(View panel, String text) {
        ListView results = list(panel);
        // Starting at -1 checks the rows already on screen before any scrolling; each later pass
        // scrolls to position i. For example, with 4 rows visible and the target at position 6,
        // the passes for -1 through 2 miss it and a later pass finds it once it has scrolled into
        // view.
        for (int i = -1; i < results.getCount(); i++) {
            if (i >= 0) {
                results.setSelection(i);
                driver.settle(20);
            }
            for (int c = 0; c < results.getChildCount(); c++) {
                View row = results.getChildAt(c);
                View shown = find(row, text);
                if (shown == null) {
                    continue;
                }
                // Walks up from the matching text toward the row, tapping the first clickable
                // view, such as a hot-game cell inside a row; the row itself is never checked
                // here.
                for (View v = shown; v != row; v = (View) v.getParent()) {
                    if (v.isClickable()) {
                        v.performClick();
                        driver.settle(300);
                        return;
                    }
                }
                // When nothing below the row is clickable, the tap goes to the list's item click;
                // getPositionForView gives the adapter position, which differs from the child
                // index c once the list has scrolled.
                results.performItemClick(row, results.getPositionForView(row), 0);
                driver.settle(300);
                return;
            }
        }
        // When no pass finds the text, the error lists every text the panel shows, to help locate
        // the mismatch.
        throw new AssertionError("no " + text + " in " + texts(panel));
    }

    /**
     * A depth-first search for a shown TextView whose text equals the given one exactly; the first
     * match in child order wins, and null means none.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the panel shows, scrolling its list from the top to the end. */
    private static List<String> texts(View panel) {
        ListView results = list(panel);
        List<String> texts = new ArrayList<String>();
        // The first pass collects the whole panel, including headings outside the list; later
        // passes read only the list and add texts not yet seen, so a text repeated in several rows
        // appears once.
        collect(panel, texts);
        for (int i = 1; i < results.getCount(); i++) {
            results.setSelection(i);
            driver.settle(20);
            List<String> shown = new ArrayList<String>();
            collect(results, shown);
            for (String t : shown) {
                if (!texts.contains(t)) {
                    texts.add(t);
                }
            }
        }
        // Scrolls back to the top so that click and later reads start from the first row.
        results.setSelection(0);
        driver.settle(20);
        return texts;
    }

    /**
     * Returns the first ListView found depth-first, or null when the panel has none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is read.
        if (!view.isShown()) {
            return;
        }
        // The EditText is left out so the typed keyword is not counted as a result; texts are
        // trimmed and blank ones dropped.
        if (view instanceof TextView && !(view instanceof EditText)) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
