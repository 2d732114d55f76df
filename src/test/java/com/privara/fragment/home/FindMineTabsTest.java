package com.privara.fragment.home;

import android.app.Activity;

import com.privara.AppDriver;
import com.privara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class FindMineTabsTest {

    @Test
    public void explore() throws Exception {
        AppDriver driver = AppDriver.withServer();
        try {
            Activity screen = driver.launch();
            while (screen != null && !screen.getClass().getSimpleName().equals("MainActivityV3")) {
                driver.settle(500);
                Activity next = driver.waitForNext(8000);
                if (next == null) {
                    android.view.View go = screen.findViewById(R.id.btn_gouse);
                    if (go != null) { go.performClick(); next = driver.waitForNext(3000); }
                }
                screen = next;
            }
            screen.findViewById(R.id.main_tab_3).performClick();
            driver.settle(3000);
            System.out.println("== tab3 " + AppDriver.visibleTexts(screen));
            AppDriver.snapshot(screen, 13);
            screen.findViewById(R.id.hot_game_forum_layout).performClick();
            Activity forums = driver.waitForNext(3000);
            driver.settle(2000);
            System.out.println("== forums " + forums + " " + AppDriver.visibleTexts(forums));
            AppDriver.snapshot(forums, 17);
            forums.finish();
            driver.settle(200);
            screen.findViewById(R.id.main_tab_4).performClick();
            driver.settle(2000);
            System.out.println("== tab4 " + AppDriver.visibleTexts(screen));
            AppDriver.snapshot(screen, 14);
            screen.findViewById(R.id.tv_gologin).performClick();
            Activity login = driver.waitForNext(3000);
            System.out.println("== login " + login + " " + AppDriver.visibleTexts(login));
            AppDriver.snapshot(login, 15);
            ((android.widget.EditText) login.findViewById(R.id.login_admin)).setText("13800000001");
            ((android.widget.EditText) login.findViewById(R.id.login_pass)).setText("123456");
            login.findViewById(R.id.login_login_btn).performClick();
            driver.settle(4000);
            System.out.println("== login finishing " + login.isFinishing());
            System.out.println("== tab4 after " + AppDriver.visibleTexts(screen));
            AppDriver.snapshot(screen, 16);
        } finally {
            driver.stop();
        }
    }
}
