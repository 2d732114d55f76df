/*
 * Robolectric tests of one-to-one chat between the logged-in player privara1 and other accounts,
 * which the tests drive by calling the server's chat routes directly. Each test logs in to chat
 * through the driver and keeps the returned IMService controller in im, which @After passes to
 * endChat. Messages reach the app through that service, so most steps send, call settle, then read
 * the screen, the unread count or the server's chat log. The last test talks only to the server
 * and checks its refusal codes. Helpers at the end find rows, views and the newest log entry.
 */
package com.privara.activity.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.util.PathUtil;
import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.more.HtmlActivity;
import com.privara.model2.Questionnaire;
import com.privara.module.chat.ShowImageActivity;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.service.service.IMService;
import com.wellezo.activity.imageselector.ImageSelector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat between two players through the replacement server's chat routes (the Easemob stand-in):
 * uid 1 (privara1) on this device, the other player (privara3, or the secretary yxdadmin1) as
 * another device sending through the routes directly. Messages arrive through IMService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ChatTest {

    /**
     * Shared by every test in the class: created once with its server, used for logins, route
     * calls and activity starts, and stopped after the last test.
     */
    private static AppDriver driver;
    /**
     * JUnit makes a new instance for each test, so im starts null; a test that never logs in to
     * chat leaves it null when finish hands it to endChat.
     */
    private ServiceController<IMService> im;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
        // the other players log in to the chat server as their own devices do
        for (String user : new String[] { "privara3", "yxdadmin1" }) {
            // The two other accounts log in once for the whole class so their sends are accepted;
            // the refusal test shows that a sender who has not logged in, privara4, gets errorCode
            // 12 instead.
            driver.call("chat-login", "username", user, "password", "IM_PASSWORD_PLACEHOLDER");
        }
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @Before
    public void newProcess() throws Exception {
        AppDriver.newChatProcess();
    }

    @After
    public void finish() {
        driver.endChat(im);
    }

    @Test
    public void anotherPlayersMessageRaisesTheBadgeShowsInTheCentreAndRoomAndTheReplyReachesThem() throws Exception {
        // The main screen is up before the message arrives, so its badge can count it; the single
        // message below is expected to show as 1.
        Activity main = driver.toMain();
        im = driver.logInToChat();

        say("privara3", "privara1", "周末一起开黑吗");
        driver.settle(2500);
        TextView badge = (TextView) main.findViewById(R.id.tv_hint4);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // the title bar's right button opens the message centre, over the main screen
        ((ViewGroup) main.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        Activity centre = driver.waitForNext(3000);
        assertTrue(centre instanceof MsgBundleActivity);
        // the centre covers the main screen, which stops
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(centre);
        // The centre lists privara3 by the nickname 飞车达人 with its last message, next to the 客服小助手
        // entry.
        assertTrue(texts.toString(), texts.contains("飞车达人"));
        assertTrue(texts.toString(), texts.contains("周末一起开黑吗"));
        assertTrue(texts.toString(), texts.contains("客服小助手"));

        // a message while the player is elsewhere in the app is notified
        say("privara3", "privara1", "八点老地方");
        driver.settle(2000);
        // The notification is looked up by id 2 on the shadowed NotificationManager; its title and
        // text must carry the sender's nickname and the message.
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertNotNull("chat notification", notification);
        assertEquals("飞车达人", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("八点老地方", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both messages are still unread because the room has not been opened: 1 + 1 = 2.
        assertEquals(2, MsgBundleManager.getInstance().getBundleByContact("privara3").getUnread());

        Activity room = openRow(centre, "飞车达人");
        assertTrue(room instanceof ChatRoomActivty);
        texts = AppDriver.visibleTexts(room);
        assertTrue(texts.toString(), texts.contains("周末一起开黑吗") && texts.contains("八点老地方"));
        // Opening the room marks the contact's messages read, so the count drops from 2 to 0.
        assertEquals(0, MsgBundleManager.getInstance().getBundleByContact("privara3").getUnread());

        // the reply goes to the server, which hands it to the other player once
        ((EditText) room.findViewById(R.id.et_input)).setText("好啊，不见不散");
        room.findViewById(R.id.tv_chat_sendbtn).performClick();
        driver.settle(1500);
        // last takes the newest entry of the server's chat log, which after this send is the
        // reply.
        JSONObject sent = last(driver.server().chatLog());
        assertEquals("privara1", sent.getString("from"));
        assertEquals("privara3", sent.getString("to"));
        assertEquals("好啊，不见不散", sent.getString("text"));
        // Polling as privara3 returns what the server holds for that account. Exactly one entry
        // shows the reply was queued once, and the earlier messages, which privara3 itself sent,
        // are not handed back.
        JSONArray polled = driver.call("chat-poll", "username", "privara3").getJSONObject("result")
                .getJSONArray("messages");
        assertEquals(1, polled.length());
        assertEquals("好啊，不见不散", polled.getJSONObject(0).getString("text"));

        // while the room is open a new message shows at once and counts as read
        say("privara3", "privara1", "带上耳机");
        driver.settle(2000);
        assertTrue(AppDriver.visibleTexts(room).contains("带上耳机"));
        // A message arriving with the room open is shown at once, and the count stays 0 instead of
        // rising to 1.
        assertEquals(0, MsgBundleManager.getInstance().getBundleByContact("privara3").getUnread());
    }

    @Test
    public void emojiPictureAndVoiceReachTheServerAndAReceivedPictureOpensLarge() throws Exception {
        im = driver.logInToChat();
        // the room as UserInfo opens it for a friend
        Activity room = driver.start(new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivty.class)
                .putExtra("contact", "privara3").putExtra("nickname", "飞车达人").putExtra("bGroup", false));

        room.findViewById(R.id.iv_face_btn).performClick();
        driver.settle(200);
        // find searches the whole window breadth-first for the first shown GridView, which is the
        // emoji panel the face button just opened; item 0 puts [微笑] into the input.
        GridView emojis = find(room.getWindow().getDecorView(), GridView.class);
        emojis.performItemClick(null, 0, 0);
        EditText input = (EditText) room.findViewById(R.id.et_input);
        assertEquals("[微笑]", input.getText().toString());
        room.findViewById(R.id.tv_chat_sendbtn).performClick();
        driver.settle(1000);
        assertEquals("[微笑]", last(driver.server().chatLog()).getString("text"));

        // more → album: the image selector's pick comes back to the room
        room.findViewById(R.id.iv_other_btn).performClick();
        driver.settle(200);
        // The more button shows a PopupWindow rather than an activity, so it is taken from the
        // application shadow; its album entry starts ImageSelector for a result.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.tv_from_album).performClick();
        Intent select = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelector.class.getName(), select.getComponent().getClassName());
        // A real 40 × 30 JPEG is written so the upload has bytes to compare; the same bytes are
        // later sent back as the other player's picture with matching width and height.
        File picture = new File(room.getExternalFilesDir(null), "shot.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getAbsolutePath());
        // The selector's reply is supplied by the test as an images list holding the one path,
        // which the room turns into an IMAGE message.
        shadowOf(room).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picked));
        driver.settle(1500);
        JSONObject image = last(driver.server().chatLog());
        assertEquals("IMAGE", image.getString("type"));
        // The file the server stored under the message's url must equal the local picture byte for
        // byte.
        assertArrayEquals(readAll(picture), driver.server().uploadedFile(image.getString("url")));

        // press to talk, the mic fills the recording, release to send
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // External storage has just been registered with 50000 free blocks, so any free-space
        // check made before recording sees room to write.
        room.findViewById(R.id.iv_voice_btn).performClick();
        View talk = room.findViewById(R.id.ll_presstotalk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File[] recording = PathUtil.getInstance().getVoicePath().listFiles();
        // The press alone creates exactly one file in the voice folder; the test overwrites it
        // with known bytes so that the upload below can be compared against them.
        assertEquals(1, recording.length);
        byte[] sound = "#!AMR\n0123456789".getBytes("UTF-8");
        out = new FileOutputStream(recording[0]);
        out.write(sound);
        out.close();
        driver.settle(1100);
        // The press lasts 1100 ms, from the down at 0 to the up at 1100 after a 1100 ms settle;
        // the message is expected to carry length 1 and to show 1" in the room.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        driver.settle(1500);
        JSONObject voice = last(driver.server().chatLog());
        assertEquals("VOICE", voice.getString("type"));
        assertEquals(1, voice.getInt("length"));
        assertArrayEquals(sound, driver.server().uploadedFile(voice.getString("url")));
        assertTrue(AppDriver.visibleTexts(room).toString(), AppDriver.visibleTexts(room).contains("1\""));

        // the other player's picture shows in the room; a tap opens it large
        JSONObject answer = driver.upload("chat-send", "file", "view.jpg", readAll(picture), "from", "privara3",
                "to", "privara1", "chatType", "Chat", "type", "IMAGE", "width", "40", "height", "30");
        // The picture was just sent as privara3 through chat-send with its file, as the other
        // device would send it; the test requires errorCode 0 before looking for it in the room.
        assertEquals(answer.toString(), 0, answer.getInt("errorCode"));
        driver.settle(2500);
        View received = room.findViewById(R.id.iv_chatroom_leftcontent);
        assertNotNull("received picture", received);
        received.performClick();
        Intent large = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), large.getComponent().getClassName());
        // The remotepath extra must end in view.jpg, the file name the picture was uploaded under.
        assertTrue(large.getStringExtra("remotepath"), large.getStringExtra("remotepath").endsWith("view.jpg"));
    }

    @Test
    public void theSecretaryGivesTheCodewordsPrizeOnceAndItsCardOpensTheGame() throws Exception {
        im = driver.logInToChat();
        // the secretary's room as a codeword activity opens it (startAssistChat)
        Questionnaire codeword = new Questionnaire();
        codeword.setType(1101);
        codeword.setName("暗语抽奖");
        codeword.setPicUrl("极速飞车手");
        codeword.setDescription("/img/games/104.png");
        codeword.setTitle("/img/games/104-big.png");
        codeword.setParentId(7);
        codeword.setCount(104);
        codeword.setAnswerText("PRIVARA2026");
        Activity room = driver.start(new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivty.class)
                .putExtra("contact", "yxdadmin1").putExtra("nickname", "客服小助手").putExtra("bGroup", false)
                .putExtra("bAssist", true).putExtra("content", codeword));
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(room);
        assertTrue(texts.toString(), texts.contains("暗语：PRIVARA2026"));
        assertTrue(texts.toString(), texts.contains("恭喜获得：极速飞车手新手礼包 XJ8Q-2M4K"));

        // the secretary's game card opens the game
        say("yxdadmin1", "privara1", "@**##" + new JSONObject().put("type", 4).put("title", "极速飞车手公测")
                .put("imgUrl", "/img/games/104.png").put("msg", "新版本赛道上线").put("url", "").put("linkId", "104")
                + "##**@");
        // The text sent just above is JSON wrapped in @**## and ##**@, which the room draws as a
        // card. It has type 4 and linkId "104", which the tap is expected to turn into a
        // GameDetailActivity with gid 104.
        driver.settle(2000);
        View card = null;
        // Only rows laid out in the list are searched. The card is the row whose tv_title shows
        // the card's title, and its rl_chatroom_leftcontent is what takes the tap.
        for (View row : rows(room)) {
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null && "极速飞车手公测".equals(title.getText().toString())) {
                card = row.findViewById(R.id.rl_chatroom_leftcontent);
            }
        }
        assertNotNull(AppDriver.visibleTexts(room).toString(), card);
        card.performClick();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(104, game.getIntExtra("gid", -1));

        // the same codeword again: the server refuses, the room says it failed
        driver.start(room.getIntent());
        // Starting the room again with its own intent repeats the same codeword extras, so the
        // send is repeated; the server is expected to refuse it, leaving the failure toast.
        driver.settle(2500);
        assertEquals("暗语发送失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSecretarysLinkOpensJustItsAddressAndAGiftMessageNamesTheGift() throws Exception {
        im = driver.logInToChat();
        // the secretary's room as the message centre opens it
        Activity room = driver.start(new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivty.class)
                .putExtra("contact", "yxdadmin1").putExtra("nickname", "客服小助手").putExtra("bGroup", false)
                .putExtra("bAssist", true));
        // The link uses the server's own base URL so that the expected url extra can be built
        // exactly.
        String link = driver.server().getBaseUrl() + "/page/act/7";
        // typed in the operators' web form, whose lines end in CR LF
        say("yxdadmin1", "privara1", "活动详情 " + link + "\r\n名额有限");
        // The CR LF right after the link must not become part of it: the one ClickableSpan is
        // expected to open HtmlActivity with url equal to link.
        driver.settle(2000);
        // A type 65541 payload with gfid and gname is drawn as a gift row, whose tv_gift_title
        // must show gname.
        say("yxdadmin1", "privara1", "@**##" + new JSONObject().put("type", 65541).put("gfid", 12)
                .put("gname", "极速飞车手新手礼包").put("title", "礼包已放入礼包箱").put("img", "/img/games/104.png")
                + "##**@");
        driver.settle(2500);

        TextView text = null;
        TextView gift = null;
        // When several rows match, the later one wins for each of text and gift.
        for (View row : rows(room)) {
            TextView content = (TextView) row.findViewById(R.id.tv_chatroom_leftcontent);
            if (content != null && content.getText().toString().startsWith("活动详情")) {
                text = content;
            }
            if (row.findViewById(R.id.tv_gift_title) != null) {
                gift = (TextView) row.findViewById(R.id.tv_gift_title);
            }
        }
        assertNotNull(AppDriver.visibleTexts(room).toString(), text);
        // Exactly one ClickableSpan covers the text, so the address is linked once and nothing
        // else in the message is linked.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));

        assertNotNull(AppDriver.visibleTexts(room).toString(), gift);
        assertEquals("极速飞车手新手礼包", gift.getText().toString());
    }

    @Test
    public void theChatServerRefusesWhatItCannotDeliver() throws Exception {
        // a sender that has not logged in to chat
        JSONObject r = driver.call("chat-send", "from", "privara4", "to", "privara1", "chatType", "Chat",
                "type", "TXT", "text", "hi");
        // Only the server is involved here; nothing is logged in on the app side, and each check
        // compares the exact errorCode that the route returns for that refusal.
        assertEquals(12, r.getInt("errorCode"));
        // a wrong chat password
        r = driver.call("chat-login", "username", "privara3", "password", "wrong");
        assertEquals(2, r.getInt("errorCode"));
        // a receiver no one has
        r = driver.call("chat-send", "from", "privara3", "to", "nobody", "chatType", "Chat", "type", "TXT",
                "text", "hi");
        assertEquals(1, r.getInt("errorCode"));
        // a picture without its file
        r = driver.call("chat-send", "from", "privara3", "to", "privara1", "chatType", "Chat", "type", "IMAGE");
        assertEquals(4, r.getInt("errorCode"));
        // a room the sender is not in
        r = driver.call("chat-send", "from", "privara3", "to", "1400000999", "chatType", "GroupChat",
                "type", "TXT", "text", "hi");
        assertEquals(5, r.getInt("errorCode"));
    }

    // ---- helpers

    /** Another player's device sends a text. */
    private static void say(String from, String to, String text) throws Exception {
        // say is the other device's text send; a non-zero errorCode fails the test with the
        // server's whole reply as the message.
        JSONObject r = driver.call("chat-send", "from", from, "to", to, "chatType", "Chat", "type", "TXT",
                "text", text);
        assertEquals(r.toString(), 0, r.getInt("errorCode"));
    }

    /** Taps the conversation whose title is given and returns the room it opens. */
    private Activity openRow(Activity centre, String title) throws Exception {
        ListView list = (ListView) centre.findViewById(R.id.lv_chatlist);
        // Rows are matched by the MessageBundle title in the adapter, and the tap passes child i,
        // which is the row for item i as long as the list has not scrolled.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MessageBundle) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, i);
                Activity room = driver.waitForNext(3000);
                driver.settle(1000);
                return room;
            }
        }
        // A missing title fails with the centre's visible texts, which show what was listed
        // instead.
        throw new AssertionError(title + " not in " + AppDriver.visibleTexts(centre));
    }

    /**
     * Only the child views the ListView has laid out are returned, not every adapter item.
     */
    private static List<View> rows(Activity room) {
        ListView list = (ListView) room.findViewById(R.id.lv_chatcontent);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        ArrayDeque<View> queue = new ArrayDeque<View>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            // A view must be both of the type and shown. Hidden matches are passed over, and the
            // search goes on through their children.
            if (type.isInstance(v) && v.isShown()) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // Returns null when no shown view of the type exists under root.
        return null;
    }

    private static JSONObject last(JSONArray log) throws Exception {
        // The newest entry is the one at length - 1; an empty log makes getJSONObject(-1) throw.
        return log.getJSONObject(log.length() - 1);
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
