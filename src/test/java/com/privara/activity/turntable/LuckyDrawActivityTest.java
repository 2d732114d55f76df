package com.privara.activity.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The lucky-draw wheel (LuckyDrawActivity) against the replacement server's wheel: from the 发现
 * tab its eight slots show the server's prizes, a free spin stops on the prize the server drew,
 * which is shown and listed; without free spins and coins the spin is refused and the button
 * leads to the task centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class LuckyDrawActivityTest {

    private static final int[] SLOTS = {R.id.rl_lucky1, R.id.rl_lucky2, R.id.rl_lucky3, R.id.rl_lucky4,
            R.id.rl_lucky5, R.id.rl_lucky6, R.id.rl_lucky7, R.id.rl_lucky8};
    private static final int[] NAMES = {R.id.lucky_turntable_tv1, R.id.lucky_turntable_tv2, R.id.lucky_turntable_tv3,
            R.id.lucky_turntable_tv4, R.id.lucky_turntable_tv5, R.id.lucky_turntable_tv6, R.id.lucky_turntable_tv7,
            R.id.lucky_turntable_tv8};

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
    public void freeSpinStopsOnTheDrawnPrizeWhichIsShownAndListed() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(500);
        main.findViewById(R.id.lucky_turntable_layout).performClick();
        Activity wheel = driver.waitForNext(3000);
        assertTrue(String.valueOf(wheel), wheel instanceof LuckyDrawActivity);
        driver.settle(2500);
        // the slots carry the server's prizes in order; one free spin today
        JSONArray prizes = ((JSONObject) driver.server().section("wheel")).getJSONArray("prizes");
        for (int i = 0; i < 8; i++) {
            assertEquals(prizes.getJSONObject(i).getString("prizeName"),
                    ((TextView) wheel.findViewById(NAMES[i])).getText().toString());
        }
        List<String> texts = AppDriver.visibleTexts(wheel);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("开始抽奖", "免费1次")));

        wheel.findViewById(R.id.lucky_turntable_btn).performClick();
        driver.settle(1000);
        // leaving while the wheel turns only shows the notice
        wheel.onBackPressed();
        assertEquals(LuckyBack.class.getName(), shadowOf(wheel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!wheel.isFinishing());

        Intent result = null;
        for (int i = 0; i < 16 && result == null; i++) {
            driver.settle(1000);
            result = shadowOf(wheel).getNextStartedActivity();
        }
        // the lit slot is the prize the server drew for this spin
        int lit = -1;
        for (int i = 0; i < 8; i++) {
            if (wheel.findViewById(SLOTS[i]).isSelected()) {
                lit = i;
            }
        }
        assertTrue("a slot is lit", lit >= 0);
        JSONObject prize = prizes.getJSONObject(lit);
        String name = prize.getString("prizeName");
        JSONArray wins = (JSONArray) driver.server().section("wins");
        JSONObject lastWin = wins.getJSONObject(wins.length() - 1);
        if (prize.getInt("linkType") == 5) {
            // nothing won: only a toast, and no win is recorded
            assertEquals(name, ShadowToast.getTextOfLatestToast());
            assertTrue(lastWin.getInt("uid") != 1 || !lastWin.has("detailId"));
        } else {
            assertEquals(LuckyResultDialog.class.getName(), result.getComponent().getClassName());
            assertEquals(name, result.getStringExtra("title"));
            assertEquals(1, lastWin.getInt("uid"));
            assertEquals(prize.getString("detailId"), lastWin.getString("detailId"));
            // the win heads the user's list
            texts = AppDriver.visibleTexts(wheel);
            List<String> listed = texts.subList(texts.indexOf("我的中奖记录") + 1, texts.size());
            assertEquals(texts.toString(), name, listed.get(1));
        }
        // the free spin is used (a "再来一次" gives one back)
        JSONObject spins = ((JSONObject) driver.server().section("wheelSpins")).getJSONObject("1");
        assertEquals(1, spins.getInt("used"));
        int free = spins.getInt("bonus");
        assertEquals(free > 0 ? "免费" + free + "次" : "20游币/次",
                ((TextView) wheel.findViewById(R.id.tv_no_money2)).getText().toString());
    }

    @Test
    public void withoutFreeSpinsOrCoinsTheSpinIsRefusedAndTheButtonLeadsToTasks() throws Exception {
        // uid 2 has no coins; its free spins, and the coins they win, go on another device until
        // the server refuses (a won prize can pay for many more spins, so the cap is high)
        JSONObject answer;
        int spins = 0;
        do {
            answer = driver.call("module_wheel/wheel/run", "uid", "2", "platform", "android", "number", "1");
            spins++;
        } while (answer.getInt("errorCode") == 0 && spins < 2000);
        assertEquals(999, answer.getInt("errorCode"));

        driver.logIn("13800000002", "admin2026");
        Activity wheel = driver.start(new Intent(RuntimeEnvironment.getApplication(), LuckyDrawActivity.class));
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(wheel);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游币不足", "去赚游币")));
        int runs = driver.server().requests("module_wheel/wheel/run").size();
        wheel.findViewById(R.id.lucky_turntable_btn).performClick();
        Intent opened = shadowOf(wheel).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(19, new JSONObject(opened.getStringExtra("params")).getInt("fgid"));
        assertEquals(runs, driver.server().requests("module_wheel/wheel/run").size());
    }
}
