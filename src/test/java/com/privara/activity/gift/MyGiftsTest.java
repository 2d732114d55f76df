package com.privara.activity.gift;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MyGiftsTest {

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
    public void explore() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.ll_mybenefits).performClick();
        Activity hosts = driver.waitForNext(3000);
        driver.settle(2000);
        System.out.println("SCREEN " + hosts + " " + AppDriver.visibleTexts(hosts));
        AppDriver.snapshot(hosts, 11);
        hosts.findViewById(R.id.tx_my_order).performClick();
        driver.settle(1000);
        AppDriver.snapshot(hosts, 12);
        Activity games = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameGiftsActivity.class).putExtra("gameId", 101).putExtra("gameName", "星海远航"));
        driver.settle(1500);
        System.out.println("SCREEN " + games + " " + AppDriver.visibleTexts(games));
        AppDriver.snapshot(games, 13);
        main.findViewById(R.id.mine_order_gifts_layout).performClick();
        Activity order = driver.waitForNext(3000);
        driver.settle(1500);
        System.out.println("SCREEN " + order + " " + AppDriver.visibleTexts(order));
        AppDriver.snapshot(order, 14);
    }
}
