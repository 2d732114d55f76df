/*
 * Drives the friend features end to end under Robolectric against a chat server that is started
 * once and shared by all three tests. The device account logs in through the driver, while the
 * other accounts act only through direct server calls, so the app sees them as remote players.
 * Each test begins in a fresh chat process, logs in, opens activities, waits with settle for
 * network and UI work, then checks both the visible texts and the server's contact, request and
 * chat-log state. The IMService controller is per test and must be set before finish ends it.
 */
package com.privara.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.model.ShareInfo;
import com.privara.service.service.IMService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Friends over the chat server's contact routes: uid 1 (privara1) on this device; the other
 * players (privara3 飞车达人, privara4 萌新, privara5 路人甲) answer or ask through the routes as
 * their own devices would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class FriendsTest {

    private static AppDriver driver;
    /**
     * Assigned by each test's logInToChat call and handed to endChat in finish, so a test that
     * never logs in passes null there.
     */
    private ServiceController<IMService> im;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
        // The server accounts are created before any test runs, so asks and answers made through
        // driver.call find them.
        driver.call("user-create", "uid", "4");
        for (String user : new String[] { "privara3", "privara4", "privara5" }) {
            driver.call("chat-login", "username", user, "password", "IM_PASSWORD_PLACEHOLDER");
        }
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // A new chat process per test keeps service state from the previous test out of the next
        // one.
        AppDriver.newChatProcess();
    }

    @After
    public void finish() {
        driver.endChat(im);
    }

    @Test
    public void aPlayerFoundAndAskedBecomesAFriendOnBothSidesOnceTheyAcceptAndDeletingEndsIt() throws Exception {
        im = driver.logInToChat();
        Activity friends = driver.start(new Intent(RuntimeEnvironment.getApplication(), MyFriends.class));
        // The wait lets the friend list load; at this point only the support contact is a friend
        // and the searched player is not.
        driver.settle(1000);
        assertTrue(AppDriver.visibleTexts(friends).contains("客服小助手"));
        assertFalse(AppDriver.visibleTexts(friends).contains("飞车达人"));

        // 添加 → find players by nickname → 添加
        ((ViewGroup) friends.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        // The first child of the title bar's right area opens the search popup, which is the
        // latest popup window the application shadow recorded.
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText keyword = (EditText) search.getContentView().findViewById(R.id.et_search);
        keyword.setText("飞车");
        // Sends the search action as the keyboard would; the following wait covers the server
        // search and list fill.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(1500);
        // The search widget wraps a ListView, and rowWith needs that inner view to walk its rows.
        ListView found = (ListView) ((com.privara.base.widget.SearchListView) search.getContentView()
                .findViewById(R.id.lv_listview)).getRefreshableView();
        View row = rowWith(found, "飞车达人");
        TextView add = (TextView) row.findViewById(R.id.tv_startchat_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        driver.settle(1500);
        // The message argument prints the server's pending requests if the assertion fails.
        assertTrue(requests("privara3").toString(), contains(requests("privara3"), "privara1"));
        // Dismissed so the popup does not stay over the activities opened next.
        search.dismiss();

        // 飞车达人 refuses; the profile offers the request again, and this time they accept
        answer("privara3", "refuse", "privara1");
        driver.settle(1500);
        Activity profile = openProfile(3);
        // with the player's birthday and level
        assertTrue(AppDriver.visibleTexts(profile).toString(), AppDriver.visibleTexts(profile).containsAll(
                java.util.Arrays.asList("2000-01-02", "lv1")));
        TextView button = (TextView) profile.findViewById(R.id.other_user_info_btn);
        assertEquals("加为好友", button.getText().toString());
        button.performClick();
        driver.settle(1000);
        // After asking, the button shows the waiting text and is disabled, so the same request
        // cannot be sent twice from here.
        assertEquals("等待验证", button.getText().toString());
        assertFalse(button.isEnabled());
        answer("privara3", "accept", "privara1");
        // The longer wait lets the acceptance reach the app and refresh the friends activity,
        // which has stayed open since the start.
        driver.settle(2000);
        assertTrue(AppDriver.visibleTexts(friends).toString(), AppDriver.visibleTexts(friends).contains("飞车达人"));
        // Friendship is checked on both accounts, because accepting must add each side to the
        // other's contacts.
        assertTrue(contains(driver.server().chatContacts("privara1"), "privara3"));
        assertTrue(contains(driver.server().chatContacts("privara3"), "privara1"));

        // the friend's profile offers the chat and 删除好友, which asks first
        profile = openProfile(3);
        assertEquals("聊天", ((TextView) profile.findViewById(R.id.other_user_info_btn)).getText().toString());
        ((ViewGroup) profile.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        driver.settle(200);
        // The latest dialog is the confirmation opened by the title button; tv_btn2 is the button
        // that confirms the deletion.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.findViewById(R.id.tv_btn2).performClick();
        driver.settle(500);
        assertFalse(contains(driver.server().chatContacts("privara1"), "privara3"));
        assertFalse(contains(driver.server().chatContacts("privara3"), "privara1"));
        // The server removes both sides within the short wait, but the open list needs this extra
        // time to refresh.
        driver.settle(1500);
        assertFalse(AppDriver.visibleTexts(friends).toString(), AppDriver.visibleTexts(friends).contains("飞车达人"));
    }

    @Test
    public void requestsAndPhoneContactsShowInNewFriendsWhereTheyAreAcceptedOrRefused() throws Exception {
        // the phone book has 飞车达人's number
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Both requests are sent before login, so they are already pending when the app starts and
        // the count below reads 2.
        ask("privara4", "privara1", "一起玩吧");
        ask("privara5", "privara1", "加个好友");
        im = driver.logInToChat();
        driver.settle(1500);

        Activity friends = driver.start(new Intent(RuntimeEnvironment.getApplication(), MyFriends.class));
        driver.settle(800);
        TextView count = (TextView) friends.findViewById(R.id.tv_newcontacts_num);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        friends.findViewById(R.id.new_friends_layout).performClick();
        // Returns the next activity started within the timeout, which must be NewFriends.
        Activity newFriends = driver.waitForNext(3000);
        assertTrue(newFriends instanceof NewFriends);
        driver.settle(1500);
        ListView list = (ListView) newFriends.findViewById(R.id.my_friends_list);
        List<String> texts = AppDriver.visibleTexts(newFriends);
        assertTrue(texts.toString(), texts.contains("萌新") && texts.contains("路人甲"));
        assertTrue(texts.toString(), texts.contains("手机联系人:阿飞"));

        // On a request row, tv_startchat_btn accepts; the result is checked in privara4's server
        // contacts.
        rowWith(list, "萌新").findViewById(R.id.tv_startchat_btn).performClick();
        driver.settle(800);
        assertTrue(contains(driver.server().chatContacts("privara4"), "privara1"));
        rowWith(list, "路人甲").findViewById(R.id.tv_refuse_btn).performClick();
        driver.settle(800);
        // Polling privara5's events shows what their device would receive; the first event must be
        // the refusal, and no contact is added.
        JSONArray events = driver.call("chat-poll", "username", "privara5").getJSONObject("result")
                .getJSONArray("events");
        assertEquals("refused", events.getJSONObject(0).getString("event"));
        assertFalse(contains(driver.server().chatContacts("privara5"), "privara1"));

        // the phone contact who plays can be asked from here
        TextView add = (TextView) rowWith(list, "飞车达人").findViewById(R.id.tv_startchat_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        driver.settle(800);
        assertTrue(contains(requests("privara3"), "privara1"));
    }

    @Test
    public void aGameSharedToAFriendArrivesInTheirChatAsACard() throws Exception {
        im = driver.logInToChat();
        ShareInfo game = new ShareInfo("极速飞车手", driver.server().getBaseUrl() + "/img/games/104.png", "",
                "手感一流的漂移竞速", driver.server().getBaseUrl() + "/page/share/gid/104");
        // Share type 4 with share URL "104" is what becomes the payload's linkId checked at the
        // end.
        game.setShareType(4);
        game.setShareUrl("104");
        Activity contacts = driver.start(new Intent(RuntimeEnvironment.getApplication(), ContactsListActivity.class)
                .putExtra("isGroup", false).putExtra("shareData", game));
        driver.settle(1000);
        ListView list = (ListView) contacts.findViewById(R.id.lv_chatlist);
        View friend = rowWith(list, "客服小助手");
        // The item click needs the row's position, taken here from its index among the list's
        // laid-out children.
        list.performItemClick(friend, list.indexOfChild(friend), 0);
        Activity room = driver.waitForNext(3000);
        assertTrue(room instanceof com.privara.activity.msg.ChatRoomActivty);
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(room).toString(), AppDriver.visibleTexts(room).contains("极速飞车手"));
        JSONArray log = driver.server().chatLog();
        // The newest log entry is the card just sent to the support contact's chat account.
        JSONObject card = log.getJSONObject(log.length() - 1);
        assertEquals("yxdadmin1", card.getString("to"));
        String text = card.getString("text");
        assertTrue(text, text.startsWith("@**##{") && text.endsWith("}##**@"));
        // Prefix "@**##" and suffix "##**@" are 5 characters each, so cutting 5 from both ends of
        // "@**##{...}##**@" keeps exactly "{...}" for parsing.
        JSONObject payload = new JSONObject(text.substring(5, text.length() - 5));
        assertEquals("极速飞车手", payload.getString("title"));
        assertEquals("104", payload.getString("linkId"));
    }

    /** A phone book with one contact, 阿飞, whose number is 飞车达人's. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection and arguments are ignored, so any query under the phone URI gets the same
            // single number, and every other URI gets the one-contact list.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
                phones.addRow(new Object[] { "+86 138-0000-0003" });
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
            // HAS_PHONE_NUMBER is 1, marking the contact as having a number in the phone table.
            contacts.addRow(new Object[] { 1, "阿飞", 1 });
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only; getType, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers

    /** UserInfo as the lists of players open it. */
    private Activity openProfile(int uid) throws Exception {
        // The uid extra selects whose profile loads; the wait covers the profile request.
        Activity profile = driver.start(new Intent(RuntimeEnvironment.getApplication(), UserInfo.class)
                .putExtra("uid", uid));
        driver.settle(1200);
        return profile;
    }

    private static void ask(String from, String to, String reason) throws Exception {
        // Asserting errorCode 0 makes a failed setup stop the test at once, with the server's
        // response in the message.
        JSONObject r = driver.call("chat-contact", "username", from, "target", to, "action", "add", "reason", reason);
        assertEquals(r.toString(), 0, r.getInt("errorCode"));
    }

    private static void answer(String user, String action, String asker) throws Exception {
        // Uses the same contact route as ask, with action set to accept or refuse and no reason.
        JSONObject r = driver.call("chat-contact", "username", user, "target", asker, "action", action);
        assertEquals(r.toString(), 0, r.getInt("errorCode"));
    }

    /** The players whose request to the given one waits for an answer on the server. */
    private static JSONArray requests(String im) throws Exception {
        return driver.server().chatRequests(im);
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        // Linear scan comparing each entry as a string; an empty array returns false.
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static View rowWith(ListView list, String text) {
        // Only rows currently laid out as children of the list are searched, and rows without a
        // tv_contact_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_contact_name);
            if (name != null && text.equals(name.getText().toString())) {
                return row;
            }
        }
        // Failing here names the missing text instead of causing a later NullPointerException.
        throw new AssertionError(text + " not in the list");
    }
}
