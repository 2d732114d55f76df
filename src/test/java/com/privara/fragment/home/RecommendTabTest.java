/*
 * Checks that the home tab of the main screen shows what the stub server serves. Expected values
 * are not written into the tests; they are read from the server's data file (stubs/server plus
 * PrivaraServer.DATA_FILE) and compared with the texts on screen and with the intents that taps
 * start. Each test builds its own AppDriver with a server in setUp and stops it in tearDown.
 * reachMain walks from the launcher to MainActivityV3, paging through the guide when a screen does
 * not move on by itself. It then empties Robolectric's queue of started activities, so each test's
 * assertions see only the starts its own taps cause.
 */
package com.privara.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.main.MainActivityV3;
import com.privara.server.PrivaraServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The home tab (RecommendFragment, the start tab while the server's config gg is 0) after the
 * launch: the games, adverts and win records the replacement server serves, and the title bar
 * of the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class RecommendTabTest {

    /**
     * A new driver and server are made before each test and stopped after it, so no server state
     * carries over between these tests.
     */
    private AppDriver driver;
    /**
     * The parsed data file; the game, advert and win assertions derive their expected texts from
     * it, so changes to the file carry through to the checks.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        driver = AppDriver.withServer();
        // Decoded as UTF-8 because titles and comments hold Chinese text. The relative path
        // resolves against the working directory of the test run.
        data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server", PrivaraServer.DATA_FILE).toPath()), StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → (guide) → MainActivityV3, with the home tab's loads settled. */
    private Activity reachMain() throws Exception {
        Activity screen = driver.launch();
        // At most four hops, ending early once MainActivityV3 is reached; launcher → guide → main
        // takes two.
        for (int i = 0; i < 4 && !(screen instanceof MainActivityV3); i++) {
            Activity next = driver.waitForNext(8000);
            // A null here means the current screen did not start another one within 8 seconds,
            // which is how the guide behaves until its button is tapped.
            if (next == null) {
                // the guide: a user pages to its last page and taps the button there
                ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_images);
                // Any other screen that stalls fails here with its own class name.
                assertNotNull("stuck on " + screen.getClass().getSimpleName(), pager);
                // Pages forward from the one after the current page. For example, with 3 pages on
                // page 0 it visits pages 1 and 2, settling 200 ms each, before tapping the button.
                for (int page = pager.getCurrentItem() + 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    driver.settle(200);
                }
                screen.findViewById(R.id.btn_gouse).performClick();
                next = driver.waitForNext(3000);
            }
            assertNotNull("no screen after " + screen.getClass().getSimpleName(), next);
            screen = next;
        }
        assertTrue(screen instanceof MainActivityV3);
        // Gives the home tab's network loads time to finish before any text is read.
        driver.settle(3000);
        // Without this drain, getNextStartedActivity in a test would return a start left over from
        // the walk (such as MainActivityV3 itself) instead of the tap's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only the starts that the taps below make count
        }
        return screen;
    }

    /**
     * Linear search by gid; a missing game fails with an AssertionError naming it rather than with
     * a null dereference.
     */
    private JSONObject game(int gid) throws Exception {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("gid") == gid) {
                return games.getJSONObject(i);
            }
        }
        throw new AssertionError("no game " + gid);
    }

    private static void assertShows(List<String> texts, String text) {
        assertTrue("home tab does not show \"" + text + "\": " + texts, texts.contains(text));
    }

    @Test
    public void homeTabShowsTheServersGamesAndWins() throws Exception {
        Activity main = reachMain();
        List<String> texts = AppDriver.visibleTexts(main);

        // 新游推荐: the homegame picks with their comments
        JSONArray picks = data.getJSONArray("homegame");
        for (int i = 0; i < picks.length(); i++) {
            JSONObject pick = picks.getJSONObject(i);
            assertShows(texts, game(pick.getInt("gid")).getString("title"));
            assertShows(texts, pick.getString("comment"));
        }
        // 最新推荐: the newest games (gameslist order 1) with their type line
        JSONArray games = data.getJSONArray("games");
        // Picks the game with the greatest adddate by string comparison, so the file's dates must
        // share one zero-padded format for this to be the latest. On a tie the earlier entry is
        // kept.
        JSONObject newest = games.getJSONObject(0);
        for (int i = 1; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("adddate").compareTo(newest.getString("adddate")) > 0) {
                newest = games.getJSONObject(i);
            }
        }
        assertShows(texts, "类型：" + newest.getString("tname"));
        // the lucky-draw strip rotates through the server's wins
        List<String> winTexts = new ArrayList<String>();
        JSONArray wins = data.getJSONArray("wins");
        // Builds every text the strip can show, userName + "抽到" + prizeName. Because the strip
        // rotates, only membership of the current tip is checked.
        for (int i = 0; i < wins.length(); i++) {
            winTexts.add(wins.getJSONObject(i).getString("userName") + "抽到"
                    + wins.getJSONObject(i).getString("prizeName"));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_up_favorable_layout).getVisibility());
        String tip = ((TextView) main.findViewById(R.id.text_scrollbar)).getText().toString();
        assertTrue("tip \"" + tip + "\" is none of " + winTexts, winTexts.contains(tip));
    }

    @Test
    public void hotAdvertOpensTheGameItLinksTo() throws Exception {
        Activity main = reachMain();
        // The first advert of place 3011 backs the first hot slot. Its linktype is asserted so
        // that a data change to another link type fails here, not at the intent check.
        JSONObject ad = data.getJSONObject("adverts").getJSONArray("3011").getJSONObject(0);
        assertEquals(1, ad.getInt("linktype"));

        main.findViewById(R.id.rl_recommand_hot1).performClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the advert opened nothing", opened);
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The data file stores link as a string, so it is parsed to compare with the int extra;
        // the default -1 makes a missing gid extra fail.
        assertEquals(Integer.parseInt(ad.getString("link")), opened.getIntExtra("gid", -1));
    }

    @Test
    public void titleBarOpensTaskCentreAndMessages() throws Exception {
        Activity main = reachMain();
        View searchBar = main.findViewById(R.id.rl_title_searchbar);
        assertEquals(View.VISIBLE, searchBar.getVisibility());

        ViewGroup left = (ViewGroup) main.findViewById(R.id.ll_title_left);
        ViewGroup right = (ViewGroup) main.findViewById(R.id.ll_title_right);
        // Exactly one button on each side of the title bar; the clicks below rely on child 0.
        assertEquals(1, left.getChildCount());
        assertEquals(1, right.getChildCount());

        left.getChildAt(0).performClick();
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), task.getComponent().getClassName());
        // The params extra is a JSON string; its fgid must be 19 for this button.
        assertEquals(19, new JSONObject(task.getStringExtra("params")).getInt("fgid"));

        right.getChildAt(0).performClick();
        Intent msgs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compared by class name string, without referencing the message activity's class.
        assertEquals("com.privara.activity.msg.MsgBundleActivity", msgs.getComponent().getClassName());
    }
}
