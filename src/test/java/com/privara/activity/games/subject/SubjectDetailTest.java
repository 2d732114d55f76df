package com.privara.activity.games.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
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

import java.util.Arrays;
import java.util.List;

/**
 * A subject page against the replacement server (stubs/server/privara-data.json): the find tab's
 * 游戏专题 entry (a banner of link type 3) opens subject 1 with its picture, intro, number of
 * games and games; the visit is counted on the server; a game opens its detail; an unknown
 * subject shows the error view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class SubjectDetailTest {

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
    public void findTabEntryOpensTheSubjectWithItsGames() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(1000);
        // advbanner 3014: 发现好游戏, then 游戏专题 (link type 3, subject 1)
        ((ListView) main.findViewById(R.id.enters_container)).getChildAt(1).performClick();
        Activity subject = driver.waitForNext(3000);
        assertTrue(subject instanceof SubjectDetailActivity);
        assertEquals(1, subject.getIntent().getIntExtra("tid", 0));
        driver.settle(1500);
        AppDriver.layout(subject);
        List<String> texts = AppDriver.visibleTexts(subject);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("共3款", "天冷了，窝在家里玩这些游戏最合适。",
                "星海远航", "极速飞车手", "萌宠大冒险")));
        // topicshow counts the visit: 3200 in the data file
        assertTrue(texts.toString(), texts.contains("2026-12-14(3201次浏览)"));
        JSONArray subjects = ((JSONArray) driver.server().section("subjects"));
        assertEquals(3201, subjects.getJSONObject(0).getInt("viewcount"));

        // position 0 is the header; 1 the first game
        ListView games = (ListView) subject.findViewById(R.id.subject_detail_gamelist);
        games.performItemClick(null, 2, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(104, opened.getIntExtra("gid", 0));
    }

    @Test
    public void anUnknownSubjectShowsTheErrorView() throws Exception {
        Activity subject = driver.start(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra("tid", 99).putExtra("title", "专题"));
        driver.settle(1000);
        assertEquals(View.VISIBLE, subject.findViewById(R.id.tv_load_error).getVisibility());
    }
}
