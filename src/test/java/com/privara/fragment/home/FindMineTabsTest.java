package com.privara.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The third and fourth home tabs against the replacement server (values from
 * stubs/server/privara-data.json): 发现 shows the find entries of advbanner 3014, the recommended
 * apps and, behind its hot-forum entry, the recommended forums; 我的 offers the login while logged
 * out and shows the user's profile and balances after a login through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class FindMineTabsTest {

    private static AppDriver driver;
    private Activity main;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @Before
    public void startToMain() throws Exception {
        main = driver.toMain();
    }

    @After
    public void finish() {
        // UserCenter outlives this test's app: a user left logged in would be the next test's
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void findTabShowsServedEntriesAppsAndHotForums() throws Exception {
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(2000);
        List<String> texts = AppDriver.visibleTexts(main);
        // advbanner 3014
        assertTrue(texts.toString(), texts.contains("发现好游戏"));
        assertTrue(texts.toString(), texts.contains("游戏专题"));
        // recommendgame type g: games 104, 106, 107, 103
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("极速飞车手", "萌宠大冒险", "深海探宝", "方块农场")));

        // an entry opens what its banner links to: 发现好游戏 is linktype 1 (game detail), link 104
        ((ListView) main.findViewById(R.id.enters_container)).getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the entry opens a screen", opened);
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(104, opened.getIntExtra("gid", 0));

        main.findViewById(R.id.hot_game_forum_layout).performClick();
        Activity forums = driver.waitForNext(3000);
        assertTrue(forums instanceof CommonActivity);
        driver.settle(1500);
        List<String> forumTexts = AppDriver.visibleTexts(forums);
        // forum_recommend_list place 1: forums 204, 201, 206, none followed yet
        assertTrue(forumTexts.toString(), forumTexts.containsAll(Arrays.asList(
                "极速飞车手", "帖子:98", "星海远航", "萌宠大冒险")));
        assertTrue(forumTexts.indexOf("我的关注") < forumTexts.indexOf("热门推荐"));
    }

    @Test
    public void mineTabOffersLoginThenShowsTheServersUser() throws Exception {
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logined).getVisibility());

        main.findViewById(R.id.tv_gologin).performClick();
        Activity login = driver.waitForNext(3000);
        assertTrue(login instanceof LoginActivity);

        // a wrong password: the server refuses, the login screen stays and the tab stays logged out
        logIn(login, "13800000001", "654321");
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unlogin).getVisibility());

        // uid 1 of the data file
        logIn(login, "13800000001", "123456");
        assertTrue(login.isFinishing());
        List<String> texts = AppDriver.visibleTexts(main);
        assertEquals(View.GONE, main.findViewById(R.id.ll_unlogin).getVisibility());
        assertTrue(texts.toString(), texts.contains("演示玩家"));
        // experience 260 is level 2 (up to 500)
        assertTrue(texts.toString(), texts.contains("Lv2"));
        assertTrue(texts.toString(), texts.contains("260/500"));
        // 游币 balance 1500; wallet 1250 fen
        assertTrue(texts.toString(), texts.contains("1500"));
        assertTrue(texts.toString(), texts.contains("\uffe512.50"));
    }

    private void logIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_admin)).setText(account);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        driver.settle(2500);
    }
}
