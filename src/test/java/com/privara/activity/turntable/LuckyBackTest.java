/*
 * Builds LuckyBack alone with Robolectric, checks its title text, and checks that its back button
 * finishes it.
 */
package com.privara.activity.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.privara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LuckyBackTest {

    @Test
    public void noticeShowsItsTextAndClosesOnTheBackButton() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are queried.
        ActivityController<LuckyBack> controller = Robolectric.buildActivity(LuckyBack.class).setup();
        LuckyBack activity = controller.get();
        assertEquals("温馨提示", ((TextView) activity.findViewById(R.id.draw_dialog_title)).getText().toString());
        activity.findViewById(R.id.lucky_dialog_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
