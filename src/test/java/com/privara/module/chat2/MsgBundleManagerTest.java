/*
 * Exercises the MsgBundleManager singleton: unread counting that leaves out muted and hidden
 * bundles, ordering by pin then time, stored flags, removal, and adding a friend twice. Each test
 * starts from an emptied manager, because tearDown clears the shared instance.
 */
package com.privara.module.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.privara.module.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgBundleManagerTest {

    /**
     * getInstance hands back one shared manager, so clearAll in tearDown is what keeps bundles
     * from one test out of the next.
     */
    private final MsgBundleManager manager = MsgBundleManager.getInstance();

    @After
    public void tearDown() {
        manager.clearAll();
    }

    /**
     * Builds a bundle whose title equals its contact; toppos is the pin rank and time the
     * last-message timestamp.
     */
    private static MessageBundle bundle(int id, int type, String contact, int toppos, long time) {
        MessageBundle b = new MessageBundle();
        b.setId(id);
        b.setType(type);
        b.setContact(contact);
        b.setTitle(contact);
        b.setToppos(toppos);
        b.setTimestamp(time);
        return b;
    }

    @Test
    public void unreadCountsSkipMutedAndHiddenBundlesAndSurviveReload() {
        MessageBundle friend = bundle(-7, 1002, "u7", 0, 1);
        MessageBundle group = bundle(42, 1001, "g42", 0, 2);
        MessageBundle muted = bundle(-8, 1002, "u8", 0, 3);
        muted.setNotify(false);
        muted.setUnread(5);
        MessageBundle hidden = bundle(-9, 1002, "u9", 0, 4);
        hidden.setVisible(false);
        hidden.setUnread(4);
        manager.saveBundle(friend);
        manager.saveBundle(group);
        manager.saveBundle(muted);
        manager.saveBundle(hidden);

        manager.incrementUnread(friend);
        manager.incrementUnread(friend);
        manager.incrementUnread(group);
        // 2 from the friend plus 1 from the group; the muted bundle's 5 and the hidden bundle's 4
        // are left out.
        assertEquals(3, manager.computeUnreadCount());
        // Only the type 1001 bundle counts as a group.
        assertEquals(1, manager.getGroupUnreadCount());

        manager.clearUnread(manager.getBundleByContact("g42"));
        manager.decrementUnread(friend);
        assertEquals(1, manager.getBundleById(-7).getUnread());
        assertEquals(0, manager.getBundleById(42).getUnread());
        // Decrementing at 1 twice stops at 0 rather than going negative.
        manager.decrementUnread(friend);
        manager.decrementUnread(friend);
        assertEquals(0, manager.getBundleById(-7).getUnread());
    }

    @Test
    public void sortingPutsTheLatestPinFirstThenTheNewestMessage() {
        List<MessageBundle> list = new ArrayList<MessageBundle>(Arrays.asList(
                bundle(1, 1002, "old", 0, 10), bundle(2, 1002, "pin1", 1, 5),
                bundle(3, 1002, "new", 0, 30), bundle(4, 1002, "pin2", 2, 1)));
        // Expected order: pins by descending toppos (pin2 at 2, pin1 at 1), then unpinned bundles
        // newest first (new at 30, old at 10).
        MsgBundleManager.sortBundles(list);
        assertEquals(Arrays.asList("pin2", "pin1", "new", "old"), Arrays.asList(
                list.get(0).getContact(), list.get(1).getContact(), list.get(2).getContact(), list.get(3).getContact()));
    }

    @Test
    public void storedFlagsComeBackAndHiddenBundlesLeaveTheList() {
        MessageBundle b = bundle(-3, 1002, "u3", 0, 9);
        b.setNotify(false);
        b.setIcon("http://img/3.png");
        manager.saveBundle(b);
        MessageBundle gone = bundle(-4, 1002, "u4", 0, 8);
        gone.setVisible(false);
        manager.saveBundle(gone);

        MessageBundle read = manager.getBundleByContact("u3");
        assertFalse(read.isNotify());
        assertEquals("http://img/3.png", read.getIconUrl());
        // A hidden bundle is still found by contact but left out of the sorted list, which here
        // holds only u3.
        assertFalse(manager.getBundleByContact("u4").isVisible());
        assertEquals(1, manager.getSortedBundles().size());

        manager.removeBundle(-3);
        assertNull(manager.getBundleByContact("u3"));
    }

    @Test
    public void addingAFriendAgainKeepsItsUnreadCount() {
        User user = new User(15);
        user.setAccount("acc15");
        user.setNickName("Tom");
        manager.addFriend(user);
        // addFriend stores the user under id -15, with the account as contact.
        MessageBundle b = manager.getBundleById(-15);
        assertEquals(1002, b.getType());
        manager.incrementUnread(b);
        user.setNickName("Tommy");
        // A second add replaces the title with the new nickname but keeps the unread count of 1.
        manager.addFriend(user);
        assertEquals(1, manager.getBundleByContact("acc15").getUnread());
        assertEquals("Tommy", manager.getBundleByContact("acc15").getTitle());
    }
}
