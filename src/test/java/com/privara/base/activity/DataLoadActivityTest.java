/*
 * Opens GoodAppsActivity against a per-test AppDriver server. After the load, it checks that the
 * content container is visible and shows a game name from the server's data.
 */
package com.privara.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.more.GoodAppsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLoadActivityTest {

    private AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A data screen opens its loading popup before the load and closes it after: the content stays. */
    @Test
    public void aScreenShowsItsContentAfterAGoodLoad() throws Exception {
        // Started directly with an intent, with no path through the main screen. The 2 s settle
        // lets the load finish before the content is checked.
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), GoodAppsActivity.class));
        driver.settle(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_container).getVisibility());
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("极速飞车手"));
    }
}
