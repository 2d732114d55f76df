/*
 * Runs the two forum schedulers against an in-process HTTP server that records each request path
 * and query and replies with the next queued body. A test queues its answers, starts a request,
 * then waits on the events list, which the overridden callbacks fill with one line or object per
 * result. The no-op cache keeps every call on the network.
 */
package com.privara.module.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privara.game.state.Detail;
import com.privara.libs.http.HttpCache;
import com.privara.libs.http.HttpConfig;
import com.privara.libs.http.HttpUtils;
import com.privara.model.forum.CommentCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the topic-detail screen rests on: jumping to a floor finds that floor in the page the
 * server returns, a paged request marks no target, and the topic's pictures keep their full URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailSchedulersTest {

    private HttpServer server;
    /**
     * Bodies are served in the order queued, one per request, so answers are queued before the
     * request that needs them.
     */
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            byte[] body = answers.poll().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The same host also goes into a system property, which tearDown clears again.
        System.setProperty("privara.host", host);
        HttpUtils.initConfig(new HttpConfig.Builder()
                .cache(new HttpCache() {
                    public void saveCache(String url, String data) { }
                    public String loadCache(String url, long expireTime) { return null; }
                })
                .host(() -> host)
                .builder());
    }

    @After
    public void tearDown() {
        System.clearProperty("privara.host");
        server.stop(0);
    }

    private void await(int count) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms, idling the main looper so posted callbacks run, until
        // count events exist.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (events.size() < count) fail("events: " + events);
    }

    /**
     * One reply object whose content is itself a JSON string holding an array of text parts.
     */
    private static String reply(int floor) {
        return "{\"isActive\":true,\"isAdmin\":false,\"isBest\":false,\"commentCount\":0,\"createTime\":\"t\","
                + "\"floor\":" + floor + ",\"replier\":\"9\",\"id\":\"r" + floor + "\","
                + "\"content\":\"[{\\\"text\\\":\\\"hi\\\"}]\"}";
    }

    private static String page(int... floors) {
        // Every page claims page 2 of 40 replies, whatever floors it lists.
        StringBuilder sb = new StringBuilder("{\"errorCode\":0,\"totalCount\":40,\"currentPage\":2,\"result\":{\"replys\":[");
        for (int i = 0; i < floors.length; i++) {
            sb.append(i > 0 ? "," : "").append(reply(floors[i]));
        }
        return sb.append("]}}").toString();
    }

    @Test
    public void floorRequestMarksTheFloorAndPagedRequestDoesNot() throws Exception {
        ReplyCommentListScheduler scheduler = new ReplyCommentListScheduler() {
            protected void onReplyCommentsLoaded(List<CommentCallback> list, int currentPage, boolean ascending,
                                                 boolean floorMode, int totalCount, int index) {
                List<Integer> targets = new ArrayList<Integer>();
                for (CommentCallback c : list) targets.add(c.getTargetIndex());
                events.add(floorMode + " " + index + " " + currentPage + " " + totalCount + " " + targets);
            }

            protected void onFailed(int code, String msg) { events.add("failed " + code); }
        };
        answers.add(page(21, 22, 23));
        answers.add(page(21, 22, 23));
        scheduler.requestReplyCommentsByFloor("t1", 20, "floor", 22);
        await(1);
        scheduler.requestReplyComments("t1", 2, 20, "floor", true);
        await(2);
        // Floor 22 sits at position 1 of [21, 22, 23], so index is 1 and only that reply's target
        // index is set, to 1.
        assertEquals("true 1 2 40 [-1, 1, -1]", events.get(0));
        // A paged load reports floorMode false, index -1 and no target.
        assertEquals("false -1 2 40 [-1, -1, -1]", events.get(1));
        assertTrue(requests.get(0), requests.get(0).contains("floor=22"));
        // Only the first request asks by floor; the paged one asks by page.
        assertTrue(requests.get(1), requests.get(1).contains("pageIndex=2") && !requests.get(1).contains("floor=22"));
    }

    @Test
    public void topicKeepsFullPicturesAndThumbnails() throws Exception {
        TopicDetailScheduler scheduler = new TopicDetailScheduler() {
            protected void onSuccess(Object result, boolean isCache) { events.add(result); }

            protected void onFailed(int code, String msg) { events.add("failed " + code); }
        };
        answers.add("{\"errorCode\":0,\"result\":{\"fid\":\"f\",\"isTop\":false,\"tid\":\"t1\",\"isAdmin\":false,"
                + "\"subject\":\"S\",\"createTime\":\"c\",\"isGood\":true,\"isAsk\":false,\"replies\":3,\"watchs\":8,"
                + "\"uid\":\"12\",\"summary\":\"sum\",\"listpic\":\"a.jpg,b.jpg\",\"content\":\"[{\\\"text\\\":\\\"body\\\"}]\","
                + "\"updateTime\":\"u\"}}");
        scheduler.requestTopicDetail("t1");
        await(1);
        Detail topic = (Detail) events.get(0);
        // getTitle returns the tid t1, not the subject S.
        assertEquals("t1", topic.getTitle());
        // The uid arrives as the string "12" and is read as the int 12.
        assertEquals(12, topic.getUid());
        // Content is the text of the parsed parts, here body.
        assertEquals("body", topic.getContent());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), topic.getExcludedTags());
        // listpic is split on commas; the full names stay in getExcludedTags, and getTagList holds
        // each one with ?128 appended.
        assertEquals(Arrays.asList("a.jpg?128", "b.jpg?128"), topic.getTagList());
        assertTrue(requests.get(0), requests.get(0).startsWith("/module_forum/topic_detail?"));
    }
}
