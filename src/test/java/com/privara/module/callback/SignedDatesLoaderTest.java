/*
 * Starts the local server before each test, points HttpUtils at its base URL, and runs
 * SignedDatesLoader against it, turning the loader's asynchronous callback into a plain return
 * value by polling the main looper.
 */
package com.privara.module.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privara.libs.http.HRequest;
import com.privara.libs.http.HttpConfig;
import com.privara.libs.http.HttpUtils;
import com.privara.server.PrivaraServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The check-in calendar's month view: the dates the replacement server holds for a range.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedDatesLoaderTest {

    private final PrivaraServer server = new PrivaraServer();
    /**
     * Every onSuccess list is appended here; load compares sizes to find the one its own call
     * produced.
     */
    private final List<List<String>> results = new ArrayList<List<String>>();

    @Before
    public void setUp() throws Exception {
        final String base = server.start();
        HttpUtils.initConfig(new HttpConfig.Builder().host(() -> base).builder());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> load(int uid, String from, String to) throws InterruptedException {
        int before = results.size();
        new SignedDatesLoader() {
            @Override
            protected void onSuccess(List<String> dates, boolean isAppend, boolean isCache) {
                results.add(dates);
            }

            @Override
            protected void onFailed(int code, String msg) {
                fail("failed " + code + " " + msg);
            }
        }.loadDates(uid, from, to);
        // Up to 500 rounds of 10 ms, about five seconds; idling the main looper runs the callback
        // the loader posts there.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one new result is required, so a loader that answered twice would fail here.
        assertEquals(before + 1, results.size());
        return results.get(before);
    }

    @Test
    public void todaysCheckinIsInTheMonthOnly() throws Exception {
        // The checkinfo call records today's check-in for uid 1 on the server before the month is
        // read.
        HRequest.create("checkinfo").addParam("uid", 1).send();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        String today = fmt.format(day.getTime());
        day.set(Calendar.DAY_OF_MONTH, 1);
        String first = fmt.format(day.getTime());
        // getActualMaximum gives the month's real length, e.g. 28 for February in a non-leap year,
        // so last is that month's final day.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        String last = fmt.format(day.getTime());

        assertTrue(load(1, first, last).contains(today));
        // A range with no check-ins still succeeds, with an empty list.
        assertTrue(load(1, "2000-01-01", "2000-01-31").isEmpty());
    }
}
