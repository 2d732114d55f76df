package com.privara.activity.shop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The rich list (RanksActivity with MoneyRankFragment) from the 发现 tab: the accounts by coins
 * as the server holds them, with their nicknames, and the user's own place in the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class RanksActivityTest {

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
    public void findTabOpensTheRankingByCoinsWithTheUsersPlace() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(500);
        main.findViewById(R.id.tyrant_billboard_layout).performClick();
        Activity ranks = driver.waitForNext(3000);
        assertTrue(String.valueOf(ranks), ranks instanceof RanksActivity);
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(ranks);
        // uid 3 (3200) above uid 1 (1500); each line: place, coins, nickname
        int first = texts.indexOf("飞车达人");
        int second = texts.lastIndexOf("演示玩家");
        assertTrue(texts.toString(), first >= 0 && second > first);
        assertTrue(texts.toString(), texts.get(first - 2).equals("1") && texts.get(first - 1).equals("3200"));
        assertTrue(texts.toString(), texts.get(second - 2).equals("2") && texts.get(second - 1).equals("1500"));
        // the header: the user, his coins and his place
        assertTrue(texts.toString(), texts.subList(0, first).containsAll(java.util.Arrays.asList("演示玩家", "1500", "我的排名：", "2")));
    }
}
