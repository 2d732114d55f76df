/*
 * Runs the request schedulers against an in-process HttpServer on a free loopback port, with
 * HttpUtils set to add a version parameter, keep a map cache and collect codes sent to the error
 * handler. Each test queues answers (status and body), which the handler returns in arrival order.
 * It then starts a scheduler subclass whose callbacks append strings to events. awaitEvents pumps
 * the main looper until enough events exist. Assertions compare the events, the recorded request
 * paths and queries, and the handled error codes.
 */
package com.privara.libs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privara.libs.http.HRequest;
import com.privara.libs.http.HttpCache;
import com.privara.libs.http.HttpConfig;
import com.privara.libs.http.HttpUtils;
import com.privara.model2.Item;
import com.privara.module.game.HomeGameScheduler;
import com.privara.module.signin.CheckInfoScheduler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schedulers against a local server: envelope success and error, cache before network,
 * HTTP failures, and merged requests.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSchedulerTest {

    /**
     * A new server is created per test on port 0, so the system picks a free port; tearDown stops
     * it.
     */
    private HttpServer server;
    /** status and body of the next answers, in order */
    private final ConcurrentLinkedQueue<Object[]> answers = new ConcurrentLinkedQueue<Object[]>();
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> handledErrors = new ArrayList<Integer>();
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the path and raw query, then takes the next queued answer, so each
        // test queues one answer per request it expects to send.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            Object[] answer = answers.poll();
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count, which differs
            // for the Chinese bodies.
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final Map<String, String> cache = new HashMap<String, String>();
        // Every request gets version=3.1.2 from the param supplier, as the recorded query in
        // goodEnvelopeReachesOnResponse shows.
        HttpUtils.initConfig(new HttpConfig.Builder()
                .paramSupplier((params, isEncode) -> params.add("version", "3.1.2"))
                .cache(new HttpCache() {
                    public void saveCache(String url, String data) { cache.put(url, data); }
                    // expireTime is ignored, so any saved answer counts as a cache hit.
                    public String loadCache(String url, long expireTime) { return cache.get(url); }
                })
                .host(() -> "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .errorHandler(handledErrors::add)
                .builder());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(int status, String body) {
        answers.add(new Object[]{status, body});
    }

    /** Runs the main looper until the scheduler has reported `count` events. */
    private void awaitEvents(int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds: the sleep gives the network thread time,
        // and idle runs callbacks posted to the main thread.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (events.size() < count) fail("events: " + events);
    }

    /**
     * Scheduler whose success and failure callbacks become "info num message" and "failed code
     * msg" events.
     */
    private CheckInfoScheduler checkInfo() {
        return new CheckInfoScheduler() {
            protected void onCheckInfo(int num, String message) { events.add("info " + num + " " + message); }
            protected void onFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
        };
    }

    @Test
    public void goodEnvelopeReachesOnResponse() throws Exception {
        // errorCode 0 with a result reaches onCheckInfo with money 5 and its message; nothing
        // reaches the error handler.
        answer(200, "{\"errorCode\":0,\"result\":{\"message\":\"签到成功\",\"money\":5}}");
        checkInfo().requestCheckInfo(7);
        awaitEvents(1);
        assertEquals("info 5 签到成功", events.get(0));
        // The query holds uid from requestCheckInfo(7), followed by the supplied version.
        assertEquals("/checkinfo?uid=7&version=3.1.2", requests.get(0));
        assertTrue(handledErrors.isEmpty());
    }

    @Test
    public void errorEnvelopeGoesThroughParseErrorToOnFailed() throws Exception {
        // A non-zero errorCode in an HTTP 200 body goes to onFailed with errorMsg, and the same
        // code, -99, goes to the error handler.
        answer(200, "{\"errorCode\":-99,\"errorMsg\":\"今天已签到\"}");
        checkInfo().requestCheckInfo(7);
        awaitEvents(1);
        assertEquals("failed -99 今天已签到", events.get(0));
        assertEquals(Collections.singletonList(-99), handledErrors);
    }

    @Test
    public void failuresReportTheirCode() throws Exception {
        // An HTTP error status reaches onFailed with the status as code and the body as message.
        answer(503, "busy");
        checkInfo().requestCheckInfo(7);
        awaitEvents(1);
        assertEquals("failed 503 busy", events.get(0));
        // With the server stopped, no connection can be made, and the failure is reported with
        // code -1.
        server.stop(0);
        checkInfo().requestCheckInfo(7);
        awaitEvents(2);
        assertTrue(events.get(1), events.get(1).startsWith("failed -1 "));
    }

    @Test
    public void cachedAnswerComesFirstThenTheNetworkOne() throws Exception {
        // Trace: the first request finds no cache, gets Old from the network and saves it. The
        // second request uses the same URL, so cached Old comes first, then New from the network,
        // giving three events.
        HomeGameScheduler scheduler = new HomeGameScheduler() {
            protected void onSuccess(List<Item> list, boolean isAppend, boolean isCache) {
                events.add((isCache ? "cache " : "net ") + list.get(0).getName());
            }
        };
        answer(200, games("Old"));
        answer(200, games("New"));
        scheduler.requestHomeGames(4);
        awaitEvents(1);
        scheduler.requestHomeGames(4);
        awaitEvents(3);
        assertEquals("[net Old, cache Old, net New]", events.toString());
    }

    @Test
    public void mixedRequestsAreMergedUnderTheirFieldNames() throws Exception {
        // One answer per merged request; the combined JSON holds each result under the field name
        // its HRequest was given.
        answer(200, "{\"errorCode\":0,\"result\":1}");
        answer(200, "{\"errorCode\":0,\"result\":2}");
        new NetworkMixScheduler() {
            protected void onResponse(JSONObject json, boolean isCache) {
                events.add(json.optJSONObject("a").optInt("result") + "," + json.optJSONObject("b").optInt("result"));
            }
            protected void onFailed(int code, String msg) { events.add("failed " + code); }
        }.sendRequest(HRequest.create("x").setFieldName("a"), HRequest.create("y").setFieldName("b"));
        awaitEvents(1);
        assertEquals("1,2", events.get(0));
    }

    @Test
    public void aMixedAnswerThatIsNotJsonIsAParseFailure() throws Exception {
        // A 200 answer that is not JSON ends in onFailed with CODE_PARSE_ERROR rather than
        // onResponse.
        answer(200, "<html>busy</html>");
        new NetworkMixScheduler() {
            protected void onResponse(JSONObject json, boolean isCache) { events.add("ok " + json); }
            protected void onFailed(int code, String msg) { events.add("failed " + code); }
        }.sendRequest(HRequest.create("x").setFieldName("a"));
        awaitEvents(1);
        assertEquals("failed " + NetworkJsonScheduler.CODE_PARSE_ERROR, events.get(0));
    }

    /**
     * One-item game list envelope; the cache test reads the title back through Item.getName.
     */
    private static String games(String name) {
        return "{\"errorCode\":0,\"result\":[{\"gid\":1,\"title\":\"" + name + "\",\"img\":\"i\",\"comment\":\"c\","
                + "\"score\":\"9\",\"linktype\":0,\"link\":\"l\",\"typename\":\"t\",\"size\":\"1M\"}]}";
    }
}
