package com.privara.fragment.recommend.giftactivity;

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
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GiftCentreTest {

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

    static boolean findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            android.view.View p = v;
            while (p != null && !p.hasOnClickListeners()) p = (android.view.View) p.getParent();
            System.out.println("CLICK " + p);
            p.performClick();
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (findText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void explore() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.recommend_gift_center_layout).performClick();
        Activity centre = driver.waitForNext(3000);
        driver.settle(2000);
        System.out.println("SCREEN " + centre + " " + AppDriver.visibleTexts(centre));
        AppDriver.snapshot(centre, 1);
        driver.logIn("13800000001", "123456");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) centre.findViewById(R.id.gift_center_content);
        centre.findViewById(R.id.tv_gifttitle_newest).performClick();
        driver.settle(500);
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) pager.getChildAt(1)).findViewById(R.id.gift_public_activity_listview).findViewById(android.R.id.list);
        System.out.println("LIST " + list);
        findText(centre.getWindow().getDecorView(), "极速飞车手改装礼包");
        Activity detail = driver.waitForNext(3000);
        driver.settle(1500);
        System.out.println("SCREEN " + detail + " " + AppDriver.visibleTexts(detail));
        AppDriver.snapshot(detail, 2);
        detail.findViewById(R.id.gift_detail_get).performClick();
        driver.settle(2000);
        Activity dialog = driver.waitForNext(3000);
        System.out.println("SCREEN " + dialog + " " + (dialog == null ? "" : AppDriver.visibleTexts(dialog)));
        if (dialog != null) AppDriver.snapshot(dialog, 3);
    }
}
