package com.privara.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshPinnedHeaderListView;
import com.privara.module.user.UserCenter;
import com.privara.tools.download.DownloadTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The task centre (CommonActivity FG 19: TaskCenterFragment2 with the task hall FG 17 and my tasks
 * FG 18) against the replacement server's tasks (stubs/server/privara-data.json): reached from
 * the main screen's title bar, its check-in is behind the login, a logged-in user sees his
 * header, his tasks and his check-in row, and a check-in the server already holds for today is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class TaskCenterTest {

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
    public void titleBarOpensTaskCentreWhoseCheckInWaitsForLoginThenShowsTheUsersTasks() throws Exception {
        Activity main = driver.toMain();
        ((ViewGroup) main.findViewById(R.id.ll_title_left)).getChildAt(0).performClick();
        Activity centre = driver.waitForNext(3000);
        assertTrue(centre instanceof CommonActivity);
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(centre);
        // logged out: the login prompt, and today's tasks of the data file with places and rewards
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("任务大厅", "我的任务", "去登录",
                "今日任务", "试玩星海远航1分钟", "剩余40份", "试玩", "50游币")));

        // the title bar's check-in button is behind the login
        ((ViewGroup) centre.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        Activity login = driver.next();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.login_admin)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_pass)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        driver.settle(2500);
        assertTrue(login.isFinishing());

        // the header turns to the user with his coins and cash (uid 1: 1500 coins, 1250 fen; the
        // cash comes with a request of its own)
        DownloadTestSupport.waitFor(driver, () -> AppDriver.visibleTexts(centre).contains("\uffe512.50"), 6000);
        texts = AppDriver.visibleTexts(centre);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("演示玩家", "1500", "\uffe512.50")));
        assertFalse(texts.toString(), texts.contains("去登录"));

        // a task opens its detail page (FG 16) with its id
        ListView hall = ((PullToRefreshPinnedHeaderListView) centre.findViewById(R.id.ptr_listview)).getRefreshableView();
        assertTrue(AppDriver.clickRow(hall, "试玩星海远航1分钟"));
        Intent opened = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        JSONObject params = new JSONObject(opened.getStringExtra("params"));
        assertEquals(16, params.getInt("fgid"));
        assertEquals("T7001", params.getString("taskId"));

        // my tasks: the share task uid 1 finished on 2026-11-10
        centre.findViewById(R.id.rl_tab2).performClick();
        driver.settle(2000);
        texts = AppDriver.visibleTexts(centre);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("2026-11-10", "分享方块农场", "分享", "已完成")));
        assertFalse(texts.toString(), texts.contains("试玩星海远航1分钟"));

        // another user, who took part in no task, pulls the list: the first user's tasks go
        driver.logIn("13800000003", "abc123");
        AppDriver.pull(centre.findViewById(R.id.plv_listview), 300);
        driver.settle(2000);
        texts = AppDriver.visibleTexts(centre);
        assertFalse(texts.toString(), texts.contains("分享方块农场"));
    }

    @Test
    public void checkInRowSignsInAndShowsTheReward() throws Exception {
        driver.logIn("13800000002", "admin2026");
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("params", "{\"fgid\":19}"));
        driver.settle(2500);
        TextView signButton = (TextView) centre.findViewById(R.id.tv_status1);
        signButton.performClick();
        driver.settle(1500);
        // the reward popup with the server's message and coins (checkin.reward 10)
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> texts = AppDriver.visibleTexts(popup.getContentView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("签到成功，获得10游币", "+10游币")));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray days = ((JSONObject) driver.server().section("checkins")).getJSONArray("2");
        assertEquals(today, days.getString(days.length() - 1));
        assertEquals(10, balance(2));
        // signed today: the row is gone from the hall
        assertNull(AppDriver.findText(centre.getWindow().getDecorView(), "签到"));
    }

    @Test
    public void checkInTheServerAlreadyHoldsForTodayIsRefused() throws Exception {
        driver.logIn("13800000003", "abc123");
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("params", "{\"fgid\":19}"));
        driver.settle(2500);
        TextView signButton = (TextView) centre.findViewById(R.id.tv_status1);
        assertNotNull(signButton);
        assertEquals("签到", signButton.getText().toString());

        // the user signs in on another device meanwhile
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(0, driver.call("checkinfo", "uid", "3").getInt("errorCode"));
        int balance = balance(3);

        // the second check-in of the day: the server refuses it and the app says so
        signButton.performClick();
        driver.settle(1500);
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
        JSONArray days = ((JSONObject) driver.server().section("checkins")).getJSONArray("3");
        int todays = 0;
        for (int i = 0; i < days.length(); i++) {
            todays += today.equals(days.getString(i)) ? 1 : 0;
        }
        assertEquals(1, todays);
        assertEquals(balance, balance(3));
    }

    private static int balance(int uid) throws Exception {
        JSONArray accounts = (JSONArray) driver.server().section("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("uid") == uid) {
                return accounts.getJSONObject(i).getInt("balance");
            }
        }
        throw new AssertionError("no account " + uid);
    }
}
