/*
 * Robolectric tests of push delivery and of what notification taps open, sharing one AppDriver and
 * server. Payloads go to the server through driver.pushToUser1; the tests then read posted
 * notifications from the shadow NotificationManager and stored messages from SystemMessageDao
 * through latest. tap starts TaskService with action 4, runs it with driver.runStartedServices,
 * and polls for the screen it starts; the table test feeds link types through tap and checks the
 * class and extras of each intent. assertHosts checks the screens that take a fragment id and
 * arguments in a JSON params extra.
 */
package com.privara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.newgame.NewGameDetailActivity;
import com.privara.activity.games.subject.SubjectDetailActivity;
import com.privara.activity.games.video.VideoDetailActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.main.MainActivityV3;
import com.privara.activity.more.HtmlActivity;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.activity.promoter.PromoterMainActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopListActivity;
import com.privara.activity.task.TaskDetailActivity;
import com.privara.activity.turntable.LuckyDrawActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.module.chat2.SystemMessage;
import com.privara.module.chat2.SystemMessageDao;
import com.privara.module.user.UserCenter;
import com.privara.service.service.TaskService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push queued on the server reaches the app through the Getui stand-in, becomes a stored system
 * message and a notification; tapping the notification opens the screen its link names and marks
 * the message read. Each notification link type 0–30 opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Shared by all tests; created in startServer and stopped in stopServer.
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

    @After
    public void finish() {
        driver.finishAll();
        // Screens are closed first; logout runs only when a user is logged in.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void aQueuedPushBecomesANotificationWhoseTapOpensItsScreenAndMarksItRead() throws Exception {
        Activity main = driver.toMain();
        // The main screen is shown before logging in, so its message badge is already on screen to
        // count the push.
        driver.logIn("13800000001", "123456");

        // linkType 1 with link 101 matches the table's game row, so the tap below should open game
        // 101.
        String payload = new JSONObject().put("allUser", false).put("toUid", "1").put("tagName", "")
                .put("isPush", true).put("type", 0).put("title", "新游上线").put("content", "星海远航公测开启")
                .put("linkType", 1).put("link", "101").toString();
        // the stand-in pulls it and hands it to GetuiPushReceiver, which starts TaskService
        JSONObject queued = driver.pushToUser1(payload);
        driver.settle(800);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up in the shadow manager by id 1.
        Notification notification = shadowOf(nm).getNotification(1);
        assertNotNull(notification);
        assertEquals("新游上线", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("星海远航公测开启", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored message is the newest one for user 1, chosen by time.
        SystemMessage stored = latest();
        assertEquals("新游上线", stored.getTitle());
        // the main screen's message badge counts it at once
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_hint4)).getText().toString());
        // Status 1 marks the message unread; after the tap it becomes 2, read.
        assertEquals(1, stored.getStatus());
        // handed out once: nothing is left for the client
        JSONObject pulled = driver.call("getui/pull", "clientid", queued.getJSONObject("result").getString("clientId"));
        assertEquals(0, pulled.getJSONArray("result").length());

        // the tap goes through TaskService (action 4) to the game's page
        notification.contentIntent.send();
        // Sending the content intent queues TaskService; runStartedServices runs it and returns
        // how many it ran, exactly 1 here.
        assertEquals(1, driver.runStartedServices(TaskService.class));
        Activity game = driver.waitForNext(3000);
        assertNotNull(game);
        assertEquals(GameDetailActivity.class, game.getClass());
        assertEquals(101, game.getIntent().getIntExtra("gid", -1));
        assertEquals(2, latest().getStatus());
    }

    @Test
    public void aChatPushBecomesAMessageFromTheSecretaryWhoseNotificationOpensTheChat() throws Exception {
        driver.toMain();
        driver.logIn("13800000001", "123456");
        // For type 17 the content is itself a JSON string nested inside the payload.
        String content = new JSONObject().put("text", "您的礼包已发放").put("title", "礼包通知").toString();
        String payload = new JSONObject().put("allUser", false).put("toUid", "1").put("tagName", "")
                .put("isPush", true).put("type", 17).put("content", content).toString();
        driver.pushToUser1(payload);
        driver.settle(1500);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(2);
        assertNotNull(notification);
        // getSavedIntent reads the intent the notification would start, without sending it.
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivty.class.getName(), chat.getComponent().getClassName());
        assertEquals("yxdadmin1", chat.getStringExtra("contact"));
    }

    @Test
    public void theServerRefusesPushesItCannotDeliver() throws Exception {
        // Each failure has its own code: 1 for a blank payload, 2 for an unknown uid, 3 for a uid
        // with no push channel and 4 for an unknown client id.
        JSONObject empty = driver.call("service_push/backend/push_message", "uid", "1", "payload", " ");
        assertEquals(1, empty.getInt("errorCode"));
        JSONObject noUser = driver.call("service_push/backend/push_message", "uid", "999", "payload", "{}");
        assertEquals(2, noUser.getInt("errorCode"));
        JSONObject noChannel = driver.call("service_push/backend/push_message", "uid", "2", "payload", "{}");
        assertEquals(3, noChannel.getInt("errorCode"));
        JSONObject unknown = driver.call("service_push/backend/push_message", "clientId", "nobody", "payload", "{}");
        assertEquals(4, unknown.getInt("errorCode"));
    }

    /** link type → the screen it opens and the extras that screen reads */
    @Test
    public void eachNotificationLinkTypeOpensItsScreen() throws Exception {
        driver.toMain();
        // Each row holds a link type, the link, the expected class, then pairs of extra name and
        // value. A null class means a VIEW intent whose data is the link, and a null name means no
        // extras are checked. Types 6, 25, 27, 29 and 31 are not in the table; they are tapped
        // below.
        Object[][] table = {
                {0, "http://example.org/a", HtmlActivity.class, "url", "http://example.org/a"},
                {1, "101", GameDetailActivity.class, "gid", 101},
                {2, "102", GameDetailActivity.class, "gid", 102},
                {3, "7", ActivityDetail.class, "activity", 7},
                {4, "g1", GiftDetail.class, "gfid", "g1"},
                {5, "3", SubjectDetailActivity.class, "tid", 3},
                {7, "9", VideoDetailActivity.class, "vid", 9},
                {8, "", MainActivityV3.class, null, null},
                {9, "11", GameArticleDetail.class, "series_id", 11, "series_type", 4},
                {10, "12", GameArticleDetail.class, "series_id", 12, "series_type", 1},
                {11, "13", GameArticleDetail.class, "series_id", 13, "series_type", 3},
                {12, "21", NewGameDetailActivity.class, "agnid", 21},
                {13, "http://example.org/b", HtmlActivity.class, "url", "http://example.org/b"},
                {14, "", ActivityCenterActivity.class, null, null},
                {15, "", GiftCenterActivity.class, null, null},
                {16, "p1", ShopGoodDetail.class, "productCode", "p1"},
                {17, "t5", TopicDetail.class, "tid", "t5"},
                {18, "http://example.org/c", null, null, null},
                {19, "2", ShopListActivity.class, "title", "手游充值"},
                {20, "f4", CommunityHome.class, "fid", "f4"},
                {21, "", GiftListHosts.class, "position", 0},
                {22, "", GiftListHosts.class, "position", 1},
                {23, "", MyGameCurrency.class, null, null},
                {24, "k2", TaskDetailActivity.class, "taskId", "k2"},
                {26, "", PromoterMainActivity.class, null, null},
                {28, "", PromoterMainActivity.class, null, null},
                {30, "", LuckyDrawActivity.class, null, null},
        };
        for (Object[] row : table) {
            Intent opened = tap((Integer) row[0], (String) row[1]);
            String what = "type " + row[0];
            assertNotNull(what, opened);
            if (row[2] == null) {
                assertEquals(what, Intent.ACTION_VIEW, opened.getAction());
                assertEquals(what, row[1], opened.getDataString());
                continue;
            }
            assertEquals(what, ((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
            // Checks pairs until a null name or until no full pair remains; row 9, for instance,
            // checks series_id 11 and then series_type 4.
            for (int i = 3; i + 1 < row.length && row[i] != null; i += 2) {
                Object value = opened.getExtras().get((String) row[i]);
                // A Questionnaire extra is compared by its parent id, as type 3 carries activity
                // 7.
                if (value instanceof Questionnaire) {
                    value = ((Questionnaire) value).getParentId();
                }
                assertEquals(what + " " + row[i], row[i + 1], value);
            }
        }
        // no screen for a missing id, a group the app does not know, or an unknown type
        assertNull(tap(1, "x"));
        assertNull(tap(6, "55"));
        assertNull(tap(31, "1"));

        // the fragment hosts get the fragment id (and its arguments) in the params they read
        assertHosts(tap(19, ""), CommonTransActivity.class, 20);
        assertHosts(tap(19, "0"), CommonTransActivity.class, 20);
        assertHosts(tap(25, ""), CommonActivity.class, 19);
        // assertHosts returns the parsed params, so further arguments such as taskId can be read.
        assertEquals("k3", assertHosts(tap(27, "k3"), CommonActivity.class, 15).getString("taskId"));
        assertHosts(tap(29, ""), CommonTransActivity.class, 1);
    }

    /** What a tap on a notification of this link starts: TaskService action 4, as NotificationHelper builds it. */
    private Intent tap(int linkType, String link) {
        // Builds the intent as the notification does; startService only queues it, and
        // runStartedServices runs it.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), TaskService.class);
        service.putExtra("action", 4);
        service.putExtra("linkType", linkType);
        service.putExtra("link", link);
        RuntimeEnvironment.getApplication().startService(service);
        driver.runStartedServices(TaskService.class);
        Intent opened = null;
        // Polls 20 times at 40 ms, about 800 ms in all, for a started activity.
        for (int i = 0; i < 20 && opened == null; i++) {
            driver.settle(40);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return opened;
    }

    private JSONObject assertHosts(Intent intent, Class<?> host, int fgid) throws Exception {
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // params is a JSON string and fgid is stored as a string, so it is parsed before the
        // compare.
        JSONObject params = new JSONObject(intent.getStringExtra("params"));
        assertEquals(intent.toString(), fgid, Integer.parseInt(params.getString("fgid")));
        return params;
    }

    /**
     * Keeps the message with the greatest time among user 1's messages; on a tie the first one
     * found stays, and it returns null when there are none.
     */
    private static SystemMessage latest() {
        SystemMessage last = null;
        for (SystemMessage m : new SystemMessageDao(RuntimeEnvironment.getApplication()).findByUser(1)) {
            if (last == null || m.getTime() > last.getTime()) {
                last = m;
            }
        }
        return last;
    }
}
