package com.privara;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner: `mvn -q test -Dtest=Launch`. Starts the replacement server, launches the app
 * from the manifest's launcher, follows the screens it opens (splash, guide on first run, main
 * screen), prints each screen with its visible texts and writes target/screens/<n>-<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        AppDriver driver = AppDriver.withServer();
        try {
            Activity screen = driver.launch();
            int n = 1;
            while (screen != null && n <= 6) {
                driver.settle(1500);
                System.out.println("== screen " + n + ": " + screen.getClass().getName()
                        + (screen.isFinishing() ? " (finished)" : ""));
                for (String text : AppDriver.visibleTexts(screen)) {
                    System.out.println("   " + text);
                }
                System.out.println("   png: " + AppDriver.snapshot(screen, n));
                n++;
                Activity next = driver.waitForNext(8000);
                if (next == null && !screen.isFinishing()
                        && screen.findViewById(R.id.btn_gouse) != null) {
                    // The guide waits for its button on the last page: a user pages there and taps it.
                    driver.pageGuideToEnd(screen);
                    System.out.println("   png: " + AppDriver.snapshot(screen, n++));
                    screen.findViewById(R.id.btn_gouse).performClick();
                    next = driver.waitForNext(3000);
                }
                if (next == null && screen.findViewById(R.id.main_tab_4) != null) {
                    // The main screen: a user taps through its other tabs.
                    int[] tabs = {R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_1};
                    for (int i = 0; i < tabs.length; i++) {
                        screen.findViewById(tabs[i]).performClick();
                        driver.settle(2000);
                        System.out.println("== screen " + n + ": " + screen.getClass().getName()
                                + ", tab " + (i == 3 ? 1 : i + 2));
                        for (String text : AppDriver.visibleTexts(screen)) {
                            System.out.println("   " + text);
                        }
                        System.out.println("   png: " + AppDriver.snapshot(screen, n++));
                    }
                }
                screen = next;
            }
        } finally {
            driver.stop();
        }
    }
}
