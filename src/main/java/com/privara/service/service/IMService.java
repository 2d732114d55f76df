/*
 * Keeps the chat client connected and turns its callbacks into app state. onCreate initialises the
 * shared ChatManager and registers this service as its connection callback and event listener.
 * onStartCommand logs in on a worker thread when it is given a username, and onReady then
 * registers the contact listener and starts TaskService. Each new message and each contact change
 * gets its own thread, which updates MsgBundleManager, UserCenter and the conversation, then sends
 * a broadcast or a notification. onDestroy logs the client out.
 */
package com.privara.service.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privara.App;
import com.privara.chat.ChatManager;
import com.privara.chat.listener.ChatCallback;
import com.privara.chat.listener.ContactListener;
import com.privara.chat.listener.MessageEventListener;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.privara.service.NotificationHelper;

import java.util.List;

//即时通讯服务
public class IMService extends Service implements ChatCallback, ContactListener, MessageEventListener {


    /**
     * Broadcast actions sent through BroadcastManager after contact changes. ACTION_IM_LOGINED and
     * ACTION_IM_LOGOUT are not sent by this class.
     */
    public static final String ACTION_NEW_CONTACT_CHANGE = "com.privara.action.newcontact_change";

    public static final String ACTION_CONTACT_DELETE = "com.privara.action.contact_delete";

    public static final String ACTION_CONTACT_ADD = "com.privara.action.contact_add";

    public static final String ACTION_IM_LOGINED = "com.privara.action.im_logined";

    public static final String ACTION_IM_LOGOUT = "com.privara.action.im_logout";

    private ChatManager imClient = null;

    private UserCenter contactStore = null;

    /**
     * Static switch read in receiveMessage. When true, a new unread chat message is announced by
     * broadcast; when false, it gets a system notification instead.
     */
    public static boolean useBroadcastNotify = true;

    /**
     * 接收消息
     *
     * @param m
     */
    private void receiveMessage(ChatMessage m) {
        // Group messages are ignored here; only one-to-one chats are handled.
        if (m.isGroup()) {
            return;
        }
        String contactId = m.getFromAddr();
        MsgBundleManager manager = MsgBundleManager.getInstance();
        MessageBundle bundle = manager.getBundleByContact(contactId);//联系处理
        // The sender has no bundle yet, so the user is fetched remotely, added as a friend bundle
        // and looked up again. If that still yields no bundle, the message is stored in the
        // conversation but no unread count or notice follows.
        if (bundle == null) {
            //可能是新来的私信
            manager.addFriend(UserCenter.getInstance().getUserByAccountRemote(contactId));
            bundle = manager.getBundleByContact(contactId);
        }
        Conversation conv = ConversationCache.getInstance().getConversation(contactId, UserCenter.getCurrentUid());//有会话
        conv.receiveMessage(m);
        if (bundle != null) {
            // A conversation that has a listener is treated as open on screen, so its messages
            // neither raise the unread count nor notify. A bundle with notify turned off is also
            // silent. Either way, the bundle is made visible and its last message is updated.
            boolean shouldUpdate = conv.getListener() == null && bundle.isNotify();//判断自己是不是当前会话的人
            if (shouldUpdate) {
                manager.incrementUnread(bundle);//未读加1
            }
            bundle.setVisible(true);//设置为不是删除状态
            MsgBundleManager.getInstance().updateLastMessage(bundle, m);
            if (shouldUpdate) {
                if (useBroadcastNotify) {
                    BroadcastManager.sendBroadcast(IMService.this, "com.privara.action_new_chatmsg");
                } else {
                    NotificationHelper.getInstance().notifyChatMessage(m);
                }
            }

        }
    }

    /**
     * 启动服务并用该用户名登录
     *
     * @param username
     */
    public static void startLogin(String username) {
        // Starts the service with a username extra. onStartCommand reads it and logs in on a
        // worker thread, so this returns before login completes.
        Intent intent = new Intent();
        intent.putExtra("username", username);
        intent.setClass(App.getInstance(), IMService.class);
        App.getInstance().startService(intent);
    }

    /**
     * 联系人删除
     *
     * @param contact
     */
    private void markContactDeleted(String contact) {
        // Relation 2 marks a deleted contact, and the check makes a repeat call do nothing. The
        // bundle is removed under the negated user id, so user 42 uses key -42.
        User user = contactStore.getUserByAccountRemote(contact);

        if (user != null && 2 != user.getRelation()) {
            user.setRelation(2);
            contactStore.updateUser(user);
            MsgBundleManager.getInstance().removeBundle(user.getUserId() * -1);
            BroadcastManager.sendBroadcast(IMService.this, ACTION_CONTACT_DELETE);
        }
    }

    /**
     * 新的联系人
     *
     * @param contact
     */
    private void markNewContact(String contact) {
        User user=contactStore.getUserByAccountRemote(contact);
        // Relation 5 is a pending new contact. Users already at 5, or at 1 (added), are skipped,
        // so a request is not noticed twice and an added friend is not turned back into a request.
        if(user!=null&&5!=user.getRelation()&&1!=user.getRelation()){
            user.setRelation(5);
            contactStore.updateUser(user);
            MsgBundleManager.getInstance().addNewFriendNotice(user);
            NotificationHelper.getInstance().notifyFriendRequest(user.getNickName(), false);//新联系人通知
            BroadcastManager.sendBroadcast(IMService.this, ACTION_NEW_CONTACT_CHANGE);
        }
    }

    /**
     * 联系人添加
     *
     * @param contact
     */
    private void markContactAdded(String contact) {
        User user = contactStore.getUserByAccountRemote(contact);//根据账号获取朋友对象
        if (user != null) {
            // Relation 1 is an added contact. The friend notification fires only on the change to
            // 1, and only when the chat client's contact list does not yet hold the account.
            // Adding the friend bundle, calling addNewFriendNotice(null) and sending the broadcast
            // happen on every call with a known user.
            if (1 != user.getRelation()) {
                user.setRelation(1);//改变好友关系
                contactStore.updateUser(user);
                List<String> contacts = ChatManager.getInstance().getContacts();//获取好友列表
                if (contacts != null && !contacts.contains(contact)) {//不是我的好友
                    NotificationHelper.getInstance().notifyFriendRequest(user.getNickName(), true);
                }
            }
            MsgBundleManager.getInstance().addFriend(user);
            MsgBundleManager.getInstance().addNewFriendNotice(null);
            BroadcastManager.sendBroadcast(IMService.this, ACTION_CONTACT_ADD);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        imClient = ChatManager.getInstance();
        // The shared ChatManager initialises the SDK before this service registers as its callback and
        // event listener.
        imClient.initSdk();
        contactStore = UserCenter.getInstance();
        imClient.setConnectionCallback(this);//设置连接回调管理的监听器
        imClient.setEventListener(this);//设置消息事件的监听器
    }

    @Override
    public void onDestroy() {
        // Logging out here ends the chat session whenever the service is destroyed.
        imClient.logout();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. A start without a username extra only keeps
        // the service running.
        if (intent != null) {
            final String username = intent.getStringExtra("username");
            if (username != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // login runs off the main thread. Any exception is printed, and no
                            // retry is made here.
                            imClient.login(username, "IM_PASSWORD_PLACEHOLDER");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onReady() {
        // Once connected, this registers the contact listener, marks the app inited, and starts TaskService
        // with action 2.
        imClient.setContactListener(this);
        imClient.setAppInited();

        Intent intent = new Intent(this, TaskService.class);
        intent.putExtra("action", 2);
        startService(intent);
    }

    /**
     * Carries one message so receiveMessage runs off the callback thread; an exception while
     * handling it is only printed.
     */
    class MessageTask extends Thread {

        private ChatMessage message = null;

        public MessageTask(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (message != null) {
                try {
                    receiveMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each instance handles one contact change on its own thread. An action other than 1, 2 or 5
     * does nothing.
     */
    class ContactTask extends Thread {

        private String username = null;
        private int action = -1;

        public ContactTask(String username, int action) {
            this.username = username;
            this.action = action;
        }

        // 1: 联系人添加, 2: 联系人删除, 5: 新的联系人
        @Override
        public void run() {
            switch (action) {
                case 1:
                    markContactAdded(username);
                    break;
                case 2:
                    markContactDeleted(username);
                    break;
                case 5:
                    markNewContact(username);
                    break;
            }
        }
    }

    @Override
    public void onNewMessage(ChatMessage msg) {
        // Each new-message callback is handed to receiveMessage on its own thread.
        new MessageTask(msg).start();
    }

    //消息送达后
    @Override
    public void onDelivered(ChatMessage msg) {

    }

    //消息已读
    @Override
    public void onRead(ChatMessage msg) {

    }

    /**
     * Login failures and errors are ignored, and nothing in this class retries the login.
     */
    @Override
    public void onLoginFailed(int code, String extraMsg) {

    }

    @Override
    public void onError(int error, String msg) {

    }

    /**
     * The callbacks map to ContactTask actions: invited → 5, added → 1, refused and deleted → 2.
     * Each runs on a new thread because the handlers do remote user lookups.
     */
    @Override
    public void onContactInvited(String username) {
        ContactTask ct = new ContactTask(username, 5);
        ct.start();
    }

    /**
     * Unlike onContactDeleted, a removal callback changes nothing.
     */
    @Override
    public void onContactRemoved(String username) {

    }

    @Override
    public void onContactAdded(String username) {
        new ContactTask(username, 1).start();
    }

    @Override
    public void onContactRefused(String username) {
        // A refused request is handled like a deletion and sets relation 2.
        new ContactTask(username, 2).start();
    }

    @Override
    public void onContactDeleted(String username) {
        new ContactTask(username, 2).start();
    }

}
