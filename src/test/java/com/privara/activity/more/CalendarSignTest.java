/*
 * Drives the daily check-in end to end against the server that AppDriver.withServer starts. The
 * test logs in, opens the task centre through CommonActivity, catches the intent its check-in
 * button starts for a result, and starts that intent itself. Before and after the sign button it
 * compares the server's stored check-in days, the account balance and last operation, the
 * calendar's marked days and the button state. It then hands the calendar's result back to the
 * task centre and checks that the centre's check-in row is gone. signedDays reads private fields
 * of MyCalendarView by reflection, so renaming those fields breaks the helper.
 */
package com.privara.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.base.widget.MyCalendarView;
import com.privara.module.user.UserCenter;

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

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The daily check-in (CalendarSign), opened from the task centre's check-in button: today's
 * check-in is stored by the server with its reward and marked on the calendar, and the task
 * centre then drops its check-in row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class CalendarSignTest {

    /**
     * Shared by the class; created once and stopped once.
     */
    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    /**
     * Logs out before finishing activities because the login held by UserCenter outlives the test.
     */
    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void checkInStoresTodayMarksItAndPaysTheReward() throws Exception {
        driver.logIn("13800000001", "123456");
        // The params extra is a JSON string; fgid 19 selects the task centre screen shown in
        // CommonActivity.
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("params", "{\"fgid\":19}"));
        driver.settle(2500);
        assertTrue(AppDriver.visibleTexts(centre).toString(), AppDriver.visibleTexts(centre).contains("今日签到可获得10游币"));

        // the task centre's check-in button opens the calendar
        ((ViewGroup) centre.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        // The button starts the calendar for a result, so the intent is taken from the centre's
        // for-result queue and started by the driver.
        Intent opened = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(CalendarSign.class.getName(), opened.getComponent().getClassName());
        Activity calendar = driver.start(opened);
        driver.settle(2000);
        // The calendar is compared with the device clock's year and day.
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) calendar.findViewById(R.id.year)).getText().toString());
        assertTrue(calendar.findViewById(R.id.iv_sign_btn).isEnabled());
        MyCalendarView month = (MyCalendarView) calendar.findViewById(R.id.my_calendar_view);
        // Today must not be marked before signing, or the marking check after the click would
        // prove nothing.
        assertFalse(signedDays(month).contains(now.get(Calendar.DAY_OF_MONTH)));

        calendar.findViewById(R.id.iv_sign_btn).performClick();
        driver.settle(1500);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // the server holds today with its 10 coins; the calendar marks today; no second check-in
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Check-in days are kept per user id under the key "1"; the day just stored is the last in
        // the array.
        JSONArray days = ((JSONObject) driver.server().section("checkins")).getJSONArray("1");
        assertEquals(today, days.getString(days.length() - 1));
        JSONObject user = ((JSONArray) driver.server().section("accounts")).getJSONObject(0);
        // 1510 is the balance after the 10-coin check-in reward.
        assertEquals(1510, user.getInt("balance"));
        JSONObject op = user.getJSONArray("operations").getJSONObject(user.getJSONArray("operations").length() - 1);
        assertEquals("reward_checkins", op.getString("operationType"));
        assertEquals(10, op.getInt("balanceChange"));
        // The same calendar view is read again after the click, so the mark comes from its
        // refreshed cells.
        assertTrue(signedDays(month).contains(now.get(Calendar.DAY_OF_MONTH)));
        assertFalse(calendar.findViewById(R.id.iv_sign_btn).isEnabled());

        // back in the task centre its check-in row is gone
        calendar.onBackPressed();
        // receiveResult passes the calendar's result code and intent to the centre's
        // onActivityResult, which makes the centre reload and drop the check-in row.
        shadowOf(centre).receiveResult(opened, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        driver.settle(1000);
        assertNull(AppDriver.findText(centre.getWindow().getDecorView(), "今日签到可获得10游币"));
    }

    /** The days of the shown month that the calendar marks as signed. */
    private static Set<Integer> signedDays(MyCalendarView view) throws Exception {
        // Days are taken only from cells marked signed whose month equals the displayed month. The
        // grid can also show days of the months around it, so without that filter a signed 30th of
        // the month before, shown in the first row, would be added as 30.
        Set<Integer> days = new HashSet<Integer>();
        Field cellsField = MyCalendarView.class.getDeclaredField("cells");
        cellsField.setAccessible(true);
        Field monthField = MyCalendarView.class.getDeclaredField("displayMonth");
        monthField.setAccessible(true);
        // Read through java.lang.reflect.Array, so the helper works whatever the cell type is.
        Object cells = cellsField.get(view);
        for (int i = 0; i < Array.getLength(cells); i++) {
            Object cell = Array.get(cells, i);
            // Field names are looked up on each cell's own class.
            Field signed = cell.getClass().getDeclaredField("signed");
            Field day = cell.getClass().getDeclaredField("dayNumber");
            Field month = cell.getClass().getDeclaredField("month");
            signed.setAccessible(true);
            day.setAccessible(true);
            month.setAccessible(true);
            if (signed.getBoolean(cell) && month.getInt(cell) == monthField.getInt(view)) {
                days.add(day.getInt(cell));
            }
        }
        return days;
    }
}
