package com.wellezo.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.more.MoreSetting;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The debug screen: reached from settings by its hidden tap sequence and, once a log switch is on,
 * from the debug item of any screen's options menu; it lists the buffered log lines and the crash
 * files the crash handler wrote, opens one, and clears the lines.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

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
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void settingsOpenTheDebugScreenWhichListsOpensAndClearsTheLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = driver.start(new Intent(RuntimeEnvironment.getApplication(), MoreSetting.class));
        // with every log switch off no screen offers the debug item
        assertFalse(settings.onCreateOptionsMenu(new RoboMenu(settings)));
        View right = ((ViewGroup) settings.findViewById(R.id.ll_title_right)).getChildAt(0);
        View title = settings.findViewById(R.id.tv_title);
        tap(right, 11);
        assertEquals("ash", ShadowToast.getTextOfLatestToast());
        tap(title, 6);
        assertEquals("elm", ShadowToast.getTextOfLatestToast());
        tap(right, 11);
        assertEquals("oak", ShadowToast.getTextOfLatestToast());
        tap(title, 6);
        assertEquals("yew", ShadowToast.getTextOfLatestToast());
        tap(title, 6);
        Activity switches = driver.next();
        assertNotNull(switches);
        assertEquals(DebugActivity.class, switches.getClass());
        assertEquals(View.VISIBLE, switches.findViewById(R.id.ll_switchs).getVisibility());
        assertEquals(View.GONE, switches.findViewById(R.id.rl_logs).getVisibility());

        // switching on the error and debug logs; the switches are kept
        switches.findViewById(R.id.rl_err_switch).performClick();
        switches.findViewById(R.id.rl_debug_switch).performClick();
        assertTrue(DebugLogger.isErrorEnabled() && DebugLogger.isDebugEnabled());
        assertEquals(0x0A, RuntimeEnvironment.getApplication().getSharedPreferences("wellezo", 0)
                .getInt("debug_flags", 0));
        switches.onBackPressed();

        // an error logged by the app, and a crash of one of its threads
        DebugLogger.logErrorTagged("Chatroom", "获取用户资料失败");
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        }, "worker");
        crashing.start();
        crashing.join();

        // now a screen's options menu has the debug item, which opens the log list
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), MoreSetting.class));
        // the options panel as the window builds it when the menu key is pressed
        Menu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals("\tDEBUG", menu.getItem(0).getTitle().toString());
        screen.onOptionsItemSelected(menu.getItem(0));
        Activity logs = driver.next();
        assertEquals(DebugActivity.class, logs.getClass());
        assertEquals(1, logs.getIntent().getIntExtra("mode", 0));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.rl_logs).getVisibility());
        assertTrue(AppDriver.visibleTexts(logs).toString(),
                joined(logs).contains("Chatroom\t获取用户资料失败"));

        // ERROR lists the crash files; one opens with its stack trace
        ((ViewGroup) logs.findViewById(R.id.ll_title_right)).getChildAt(1).performClick();
        driver.settle(300);
        ListView files = findList(logs.findViewById(R.id.fl_container));
        assertNotNull(files);
        assertTrue(files.getCount() >= 1);
        File first = (File) files.getAdapter().getItem(0);
        assertTrue(first.getName().startsWith("errlog"));
        assertTrue(AppDriver.visibleTexts(logs).contains(first.getName()));
        shadowOf(files).performItemClick(0);
        driver.settle(300);
        assertTrue(joined(logs), joined(logs).contains("boom in worker"));

        // back to the list, then clearing empties it
        logs.onBackPressed();
        logs.onBackPressed();
        driver.settle(100);
        logs.findViewById(R.id.tv_btn1).performClick();
        driver.settle(100);
        assertEquals(0, ((ListView) logs.findViewById(R.id.lv_logs)).getCount());
        assertEquals(0, DebugLogger.getLogs().size());
    }

    private void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        driver.settle(20);
    }

    private static String joined(Activity activity) {
        return AppDriver.visibleTexts(activity).toString();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
