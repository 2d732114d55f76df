package com.privara.activity.games.mygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.acts.GameActsActivity;
import com.privara.base.widget.launcher.LauncherView;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTestSupport;

import org.json.JSONArray;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My games of uid 1 (stubs/server/privara-data.json: 101 星海远航, 102 龙城守卫, 105 幻境法师) from
 * the 我的 tab: what each game has, a game's download, its activities, an installed game opening, a
 * game removed from the server's list; the edit screen (as the benefit tab's 最近在玩 opens it) adding a recommended
 * game and removing it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MyGamesActivityTest {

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
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void myGamesShowWhatEachHasOpenActivitiesStartAndRemove() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        DownloadTestSupport.install("com.example.games.dreammage", "幻境法师");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.mine_games_layout).performClick();
        Activity myGames = driver.waitForNext(3000);
        assertTrue(myGames instanceof MyGamesActivity);

        // 102 has news, a gift and an activity but no tools; not installed, it can be downloaded
        View dragon = DownloadTestSupport.rowWithText(driver, myGames, "龙城守卫");
        dragon.findViewById(R.id.game_my_list_item_contentlayout).performClick();
        driver.settle(500);
        assertEquals(View.VISIBLE, dragon.findViewById(R.id.game_my_list_item_btnlayout).getVisibility());
        assertEquals(View.VISIBLE, dragon.findViewById(R.id.game_my_list_item_btn_activity_layout).getVisibility());
        assertEquals(View.GONE, dragon.findViewById(R.id.game_my_list_item_btn_tool_layout).getVisibility());
        assertEquals("下载", text(dragon, R.id.game_my_list_item_btn_start));
        assertEquals(View.VISIBLE, dragon.findViewById(R.id.game_my_list_item_btn_delete_layout).getVisibility());

        // its download (the game's header gives the file)
        dragon.findViewById(R.id.game_my_list_item_btn_start).performClick();
        DownloadTestSupport.waitForStatus(driver, 102, DownloadState.DOWNLOADED, 10000);
        assertEquals("安装", text(dragon, R.id.game_my_list_item_btn_start));

        // its activities; one opens the activity's page
        dragon.findViewById(R.id.game_my_list_item_btn_activity_layout).performClick();
        Activity acts = driver.waitForNext(3000);
        assertTrue(acts instanceof GameActsActivity);
        assertEquals(102, acts.getIntent().getIntExtra("gameId", 0));
        View act = DownloadTestSupport.rowWithText(driver, acts, "守城七日签到");
        ListView actList = (ListView) act.getParent();
        actList.performItemClick(act, actList.getPositionForView(act), 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(302, ((Questionnaire) detail.getSerializableExtra("activity")).getParentId());
        acts.finish();

        // 105 is installed on the device: it starts, and cannot be removed
        View mage = DownloadTestSupport.rowWithText(driver, myGames, "幻境法师");
        assertEquals("启动", text(mage, R.id.game_my_list_item_btn_start));
        assertEquals(View.GONE, mage.findViewById(R.id.game_my_list_item_btn_delete_layout).getVisibility());
        mage.findViewById(R.id.game_my_list_item_btn_start).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.games.dreammage", launch.getComponent().getPackageName());

        // removing 102 takes it off the list and off the server's list of uid 1
        dragon.findViewById(R.id.game_my_list_item_btn_delete_layout).performClick();
        DownloadTestSupport.waitFor(driver, () -> !AppDriver.visibleTexts(myGames).contains("龙城守卫"), 5000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("星海远航", "幻境法师"), serverGames());
    }

    @Test
    public void theEditScreenAddsARecommendedGameAndRemovesIt() throws Exception {
        // a user who is logged in when the app starts: the start loads their games
        driver.logIn("13800000001", "123456");
        driver.toMain();
        Activity edit = driver.start(new Intent(RuntimeEnvironment.getApplication(), MyGameEditActivity.class));
        final LauncherView launcher = (LauncherView) edit.findViewById(R.id.lv_mygames);
        DownloadTestSupport.waitFor(driver, () -> launcherGames(launcher).contains("星海远航"), 5000);
        assertFalse(launcherGames(launcher).contains("三国烽火"));

        // 编辑, then the add cell (the first one in edit mode) opens the recommended games not mine
        clickText(edit, "编辑");
        tap(launcher, 0);
        Activity add = driver.waitForNext(3000);
        assertTrue(add instanceof AddMyGameActivity);
        View beacon = DownloadTestSupport.rowWithText(driver, add, "三国烽火");
        assertFalse(AppDriver.visibleTexts(add).contains("星海远航"));
        ListView candidates = (ListView) add.findViewById(R.id.addmygames_list);
        candidates.performItemClick(beacon, candidates.getPositionForView(beacon), 0);
        add.findViewById(R.id.addmygames_submit).performClick();
        DownloadTestSupport.waitFor(driver, add::isFinishing, 5000);
        assertTrue(serverGames().contains("三国烽火"));

        // back on the edit screen the added game is in the grid
        shadowOf(edit).receiveResult(new Intent(edit, AddMyGameActivity.class), Activity.RESULT_OK, null);
        DownloadTestSupport.waitFor(driver, () -> launcherGames(launcher).contains("三国烽火"), 5000);

        // selecting it shows the remove bar, which removes it here and on the server
        assertEquals(View.GONE, edit.findViewById(R.id.ll_addBtn).getVisibility());
        tap(launcher, 1 + launcherGames(launcher).indexOf("三国烽火"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_addBtn).getVisibility());
        edit.findViewById(R.id.ll_addBtn).performClick();
        driver.settle(1000);
        assertFalse(launcherGames(launcher).contains("三国烽火"));
        assertFalse(serverGames().contains("三国烽火"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names of the games uid 1 has on the server (match_games with only the uid). */
    private static List<String> serverGames() throws Exception {
        JSONArray games = DownloadTestSupport.serverAnswer(driver, "match_games?uid=1").getJSONArray("list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < games.length(); i++) {
            names.add(games.getJSONObject(i).getString("gname"));
        }
        return names;
    }

    private static List<String> launcherGames(LauncherView launcher) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; launcher.getGameAt(i) != null; i++) {
            names.add(launcher.getGameAt(i).getGameInfo().getPath());
        }
        return names;
    }

    /** Taps the launcher's cell at this slot (four to a row; cells are 5/4 as high as wide). */
    private static void tap(LauncherView launcher, int slot) {
        int width = launcher.getWidth() / 4;
        float x = (slot % 4) * width + width / 2f;
        float y = (slot / 4) * (width * 5 / 4) + width / 2f;
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle(200);
    }

    /** Clicks the shown text (a title-bar action): the text view or the first clickable around it. */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " shown", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle(200);
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
