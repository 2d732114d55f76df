/*
 * Robolectric tests of the message centre's other entries: the rooms of the player's games, the
 * conversation menu, and the system messages. Each test opens the centre, taps a row through open
 * (which finds the row by title with rowOf), and checks the screen it leads to. The checks compare
 * that screen against the app's lists, the server's group and chat log, or the stored
 * SystemMessage rows. As in the chat tests, one AppDriver serves the class, and the IMService
 * controller from logInToChat is kept in im for finish.
 */
package com.privara.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.contacts.GroupMemberList;
import com.privara.activity.contacts.UserInfo;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.chat2.PushMessageHandler;
import com.privara.module.chat2.SystemMessage;
import com.privara.module.chat2.SystemMessageDao;
import com.privara.service.service.IMService;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The message centre's other entries: the chat rooms of the player's games (group-create makes the
 * player a member; member-list lists the members, whom its search bar filters) and the system
 * messages stored from pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MessageCentreTest {

    private static AppDriver driver;
    /**
     * Set by the tests that log in to chat; the system-message test never does, so finish gets
     * null from it.
     */
    private ServiceController<IMService> im;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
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
    public void theRoomOfAGameThePlayerPlaysHasThePlayerAsMemberAndTakesTheirMessage() throws Exception {
        im = driver.logInToChat();
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), MsgBundleActivity.class));
        driver.settle(1500);
        // uid 1 plays 101, 102 and 105: one entry stands for their rooms
        Activity rooms = open(centre, "我的聊天室");
        // The three games of uid 1 each give a room, and the centre shows them under one 我的聊天室
        // entry that opens GroupChatsActivity.
        assertTrue(rooms instanceof GroupChatsActivity);
        List<String> texts = AppDriver.visibleTexts(rooms);
        assertTrue(texts.toString(), texts.contains("星海远航") && texts.contains("龙城守卫") && texts.contains("幻境法师"));
        // a long press on a room opens its menu; 置顶 moves the room to the top
        ListView chats = (ListView) rooms.findViewById(R.id.lv_chatlist);
        // The last room is the one pinned, so a successful 置顶 has to move it from the bottom to
        // item 0.
        int last = chats.getAdapter().getCount() - 1;
        String pinned = ((MessageBundle) chats.getAdapter().getItem(last)).getTitle();
        chats.getChildAt(last).performLongClick();
        driver.settle(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        texts = AppDriver.visibleTexts(menu.getWindow().getDecorView());
        // The menu's texts must be the room's title followed by its three actions, in this order.
        assertEquals(Arrays.asList(pinned, "置顶", "关闭提醒", "删除"), texts);
        AppDriver.findText(menu.getWindow().getDecorView(), "置顶").performClick();
        driver.settle(1000);
        assertEquals(pinned, ((MessageBundle) chats.getAdapter().getItem(0)).getTitle());
        // The server must hold a member list for game 101's room, with uid 1 as its first entry,
        // read as the string "1".
        JSONArray members = driver.server().groupMembers(101);
        assertNotNull("the server made the room", members);
        assertEquals("1", members.getString(0));

        Activity room = open(rooms, "星海远航");
        assertTrue(room instanceof ChatRoomActivty);
        ((EditText) room.findViewById(R.id.et_input)).setText("有人组队吗");
        room.findViewById(R.id.tv_chat_sendbtn).performClick();
        driver.settle(1000);
        JSONObject sent = driver.server().chatLog().getJSONObject(driver.server().chatLog().length() - 1);
        assertEquals("GroupChat", sent.getString("chatType"));
        // A game room is addressed by 1400000000 plus the game id: 101 gives 1400000101, sent with
        // chatType GroupChat.
        assertEquals(String.valueOf(1400000000L + 101), sent.getString("to"));
        assertEquals("有人组队吗", sent.getString("text"));

        // the room's menu (title bar's more button) → 成员列表
        ((ViewGroup) room.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        View item = room.findViewById(R.id.ll_popmenu_item1);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_popmenu).getVisibility());
        long t = SystemClock.uptimeMillis();
        // The popup item is driven by a down and an up touch 50 ms apart rather than by
        // performClick, and that pair is expected to open GroupMemberList.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity list = driver.waitForNext(3000);
        assertTrue(list instanceof GroupMemberList);
        driver.settle(1500);
        texts = AppDriver.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("演示玩家"));

        // its search bar filters the members by nickname; a member found opens their page
        list.findViewById(R.id.searchbar).performClick();
        // The same search panel is reused for both queries. 演示 finds the member 演示玩家, whose row
        // opens UserInfo with uid 1; 飞车 matches nobody, so the empty view shows.
        View panel = driver.searchPanel();
        ListView found = driver.search(panel, "演示");
        assertTrue(AppDriver.visibleTexts(found).toString(), AppDriver.clickRow(found, "演示玩家"));
        Intent member = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfo.class.getName(), member.getComponent().getClassName());
        assertEquals(1, member.getIntExtra("uid", 0));
        driver.search(panel, "飞车");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void aConversationsMenuActsOnItsConversationAfterAMessageMovesAnotherUp() throws Exception {
        driver.toMain();
        im = driver.logInToChat();
        // This class does not log the other accounts in beforehand, so the test does it before
        // sending as them.
        for (String user : new String[] { "privara3", "yxdadmin1" }) {
            driver.call("chat-login", "username", user, "password", "IM_PASSWORD_PLACEHOLDER");
        }
        driver.call("chat-send", "from", "privara3", "to", "privara1", "chatType", "Chat", "type", "TXT", "text", "在吗");
        driver.settle(2500);
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), MsgBundleActivity.class));
        driver.settle(1500);
        ListView chats = (ListView) centre.findViewById(R.id.lv_chatlist);
        int row = rowOf(chats, "飞车达人");
        // The menu is opened on 飞车达人's row and its window is kept, so the later tap hits the same
        // menu after the list has reordered.
        chats.getChildAt(row).performLongClick();
        driver.settle(300);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // while the menu is open the secretary writes, and her conversation moves above his
        driver.call("chat-send", "from", "yxdadmin1", "to", "privara1", "chatType", "Chat", "type", "TXT", "text", "礼包已发放");
        driver.settle(2500);
        assertTrue(rowOf(chats, "客服小助手") < rowOf(chats, "飞车达人"));
        // 删除 must remove the conversation the menu was opened for, even though its row has moved
        // down; the secretary's conversation stays.
        AppDriver.findText(menu, "删除").performClick();
        driver.settle(1500);
        assertEquals(-1, rowOf(chats, "飞车达人"));
        assertTrue(rowOf(chats, "客服小助手") >= 0);
    }

    @Test
    public void systemMessagesShowUnreadAreMarkedReadOnOpeningAndOpenTheirLinks() throws Exception {
        driver.logIn("13800000001", "123456");
        // Two pushes for uid 1: 新游上线 with link type 1 and link 104, and 维护公告 with link type -1 and
        // no link. Each is stored and raises the system entry's unread count, giving 2.
        for (String[] push : new String[][] { { "新游上线", "1", "104" }, { "维护公告", "-1", "" } }) {
            PushMessageHandler.handlePush(new JSONObject().put("allUser", false).put("toUid", "1").put("tagName", "")
                    .put("isPush", false).put("type", 0).put("title", push[0]).put("content", push[0] + "详情")
                    .put("linkType", Integer.parseInt(push[1])).put("link", push[2]).toString(), true);
            // The settle separates the two pushes; the screen is expected to list the later one,
            // 维护公告, above the earlier.
            driver.settle(20);
        }
        assertEquals(2, MsgBundleManager.getInstance().getSystemBundle().getUnread());

        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), MsgBundleActivity.class));
        driver.settle(1000);
        Activity messages = open(centre, "系统消息");
        assertTrue(messages instanceof SystemMsgActivity);
        List<String> texts = AppDriver.visibleTexts(messages);
        assertTrue(texts.toString(), texts.indexOf("维护公告") < texts.indexOf("新游上线"));
        ListView list = (ListView) messages.findViewById(R.id.listview);
        // shown unread, stored read
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_reddot).getVisibility());
        // Opening the screen stores every message with status 2 and clears the system unread
        // count, while the first row still shows its red dot.
        for (SystemMessage stored : new SystemMessageDao(messages).findByUser(1)) {
            assertEquals(2, stored.getStatus());
        }
        assertEquals(0, MsgBundleManager.getInstance().getSystemBundle().getUnread());

        // a message with a link opens its screen: link type 1 is a game
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Row 1 is 新游上线: its link type 1 with link 104 opens GameDetailActivity with gid 104, and
        // the tap hides that row's red dot.
        driver.settle(100);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(104, opened.getIntExtra("gid", -1));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_reddot).getVisibility());

        // 编辑 → pick one → 删除
        ((ViewGroup) messages.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        // The first title-bar tap enters edit mode, this item click selects row 0 (维护公告), and the
        // second tap deletes the selection from storage, leaving only 新游上线.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((ViewGroup) messages.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        driver.settle(1000);
        List<SystemMessage> left = new SystemMessageDao(messages).findByUser(1);
        assertEquals(1, left.size());
        assertEquals("新游上线", left.get(0).getTitle());
    }

    /**
     * Returns the adapter position of the first item with that title, or -1 when none has it, so a
     * removed conversation gives -1.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MessageBundle) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row whose title is given and returns the screen it opens. */
    private Activity open(Activity screen, String title) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_chatlist);
        int i = rowOf(list, title);
        if (i < 0) {
            throw new AssertionError(title + " not in " + AppDriver.visibleTexts(screen));
        }
        // The tap passes child i, which is item i's row as long as the list has not scrolled.
        list.performItemClick(list.getChildAt(i), i, i);
        Activity next = driver.waitForNext(3000);
        driver.settle(1000);
        return next;
    }
}
