/*
 * Logs in, opens the coins screen from the 我的 tab, and checks that the balance and all three
 * records come from the server. It then picks the spending filter and checks both the shorter list
 * and the parameters of the server's last recorded query. As in the other screen tests, the class
 * shares one server and logs out after each test.
 */
package com.privara.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * My coins (MyGameCurrency) from the 我的 tab: the balance and the records of each earning and
 * spending as the server holds them (uid 1's operations in stubs/server/privara-data.json), and
 * the filter that asks the server for one kind only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MyGameCurrencyTest {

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
    public void mineTabShowsTheBalanceAndTheRecordsAndFiltersThem() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.mycurrency_layout).performClick();
        // waitForNext gives the coins screen up to 3000 ms to start after the click.
        Activity coins = driver.waitForNext(3000);
        assertTrue(String.valueOf(coins), coins instanceof MyGameCurrency);
        // The balance and the records load from the server, so the test waits for them before
        // reading the visible texts.
        driver.settle(2000);
        List<String> texts = AppDriver.visibleTexts(coins);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的游币", "1500",
                "+10", "签到奖励", "-300", "兑换：星海远航限定皮肤", "+80", "推广分成")));

        // spending only: the server is asked for incomeFlag=false and answers the one spending
        coins.findViewById(R.id.tv_filtrate_click).performClick();
        // The filter popup opened by the previous click holds the spending-only choice.
        coins.findViewById(R.id.pop_filtrate_consume).performClick();
        driver.settle(1500);
        texts = AppDriver.visibleTexts(coins);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-300", "兑换：星海远航限定皮肤")));
        assertFalse(texts.toString(), texts.contains("签到奖励"));
        List<Map<String, String>> asked = driver.server().requests("module_account/account/operation_query");
        // Only the last recorded request is read, because the filter click made it after the
        // queries of the screen's opening; accountId 1 belongs to the logged-in account.
        assertEquals("false", asked.get(asked.size() - 1).get("incomeFlag"));
        assertEquals("1", asked.get(asked.size() - 1).get("accountId"));
    }
}
