/*
 * Robolectric test of the prize-exchange screen. After logging in, it starts ExpiryRewardActivity
 * and checks the title, button and help-link texts. It then types a code, taps exchange and taps
 * the help link. One AppDriver, built with its server before the class's tests and stopped after
 * them, starts the activities and holds the login. The @After step logs out and finishes
 * activities so that no test inherits another's state.
 */
package com.privara.activity.more.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Prize exchange (ExpiryRewardActivity), as the 我的 tab's 奖品兑换 opens it: a code is taken in
 * (the screen sends no request of its own) and its link opens the assistant's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ExpiryRewardActivityTest {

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
        // UserCenter is a singleton that outlives each test, so a session left here would carry
        // into the next test; logout runs only when someone is logged in.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void exchangeTakesTheCodeAndTheLinkOpensTheAssistantsChat() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), ExpiryRewardActivity.class));
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).containsAll(
                java.util.Arrays.asList("奖品兑换", "兑换", "兑换遇到问题？联系小秘书")));
        ((EditText) screen.findViewById(R.id.et_input)).setText("EXP2026");
        screen.findViewById(R.id.tv_exchange_btn).performClick();
        // The latest toast is the only outcome checked for the tap; the test asserts nothing about
        // a reply to the code.
        assertEquals("兑换中...", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_goto_xms).performClick();
        // Robolectric does not launch the started activity, so the test reads the recorded
        // intent's target class instead.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivty.class.getName(), chat.getComponent().getClassName());
    }
}
