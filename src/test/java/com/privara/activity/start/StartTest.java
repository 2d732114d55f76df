/*
 * Checks the first and the later starts of the app, with a fresh AppDriver and server for each
 * test. On the first launch the splash finishes at once and opens the guide. The guide's last page
 * has a button that leads to the main screen, which shows the lucky-draw wins. A second launch
 * keeps the splash and reaches the main screen without the guide.
 */
package com.privara.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.main.MainActivityV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenAndLaterRunsGoStraightThere() throws Exception {
        Activity splash = driver.launch();
        // On a first run the splash finishes right away and goes to the guide.
        assertTrue(splash.isFinishing());
        Activity guide = driver.next();
        assertNotNull(guide);
        assertEquals(WelcomeActivity.class, guide.getClass());

        // The guide's button is tapped only after paging to its end.
        driver.pageGuideToEnd(guide);
        guide.findViewById(R.id.btn_gouse).performClick();
        Activity main = driver.waitForNext(3000);
        assertNotNull(main);
        assertEquals(MainActivityV3.class, main.getClass());
        driver.settle(1500);
        // the lucky-draw wins scrolling on the home tab come from the server's data file
        boolean wins = false;
        for (String text : AppDriver.visibleTexts(main)) {
            // Each visible text is matched against the two winner names followed by a coin count.
            // Any one match passes.
            wins |= text.matches("(萌新|飞车达人)抽到\\d+游币");
        }
        assertTrue(AppDriver.visibleTexts(main).toString(), wins);

        // the next start shows the splash and goes on to the main screen without the guide
        Activity again = driver.launch();
        assertEquals(StartActivity.class, again.getClass());
        Activity next = driver.waitForNext(8000);
        assertNotNull(next);
        assertEquals(MainActivityV3.class, next.getClass());
    }
}
