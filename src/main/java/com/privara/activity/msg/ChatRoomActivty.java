/*
 * Runs a single chat screen for a group, private or assistant conversation, picked by intent
 * extras from the static start methods. onCreate reads the assistant flag and inflates the
 * matching layout, then initChat builds a ChatController and registers this activity as its
 * ChatView. The controller then calls back with loaded history, incoming messages, send-state
 * changes and image-pick requests. Results from worker threads that read or change this contact's
 * MessageBundle are posted to uiHandler, which updates the top-right popup menu on the main
 * thread. Images from the gallery, the multi-image selector and the camera come back through
 * onActivityResult and are sent with chatController.sendImageMessage.
 */
package com.privara.activity.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.wellezo.activity.debug.DebugLogger;
import com.wellezo.activity.imageselector.ImageSelector;
import com.privara.R;
import com.privara.activity.contacts.GroupMemberList;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.more.FeedbackActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.PopMenuController;
import com.privara.base.widget.TouchEventHandler;
import com.privara.base.widget.chat.ChatListView;
import com.privara.base.widget.chat.InputBar;
import com.privara.chat.ChatManager;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.message.ChatMessage;
import com.privara.model2.Questionnaire;
import com.privara.libs.utils.CommonUtils;
import com.privara.module.chat.ChatController;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 聊天室界面
 *
 */
public class ChatRoomActivty extends BaseActivity
        implements AbsListView.OnScrollListener,
        PopMenuController.ItemClickListener,
        TouchEventHandler,
        ChatController.ChatView {

    /**
     * Request codes for activities this screen starts itself. They differ from 0x0400, which the
     * start methods use toward the caller.
     */
    private static final int REQUEST_PICK_IMAGE = 0x01;
    private static final int REQUEST_CAPTURE_IMAGE = 0x02;

    private static final int REQUEST_FEEDBACK = 0x0800;
    /**
     * Public so other screens can use it. A RESULT_OK with this code only redraws the message
     * list.
     */
    public static final int REQUEST_REFRESH = 0x0801;

    private ChatController chatController = null;

    private PopMenuController popupMenu = null;

    private ChatListView chatList = null;
    private InputBar inputBar = null;

    /**
     * Adapter for the chat list. It shares the controller's Conversation, so both work on the same
     * session.
     */
    private ChatLinkHandler messageAdapter = null;

    /**
     * Set only for assistant chats started with content. When it is non-null, initChat sends it as
     * a goods message one second after opening.
     */
    private Questionnaire assistContent = null;

    /**
     * These defaults are overwritten in onCreate and initChat before any other code reads them.
     */
    private boolean isGroup = true;
    private boolean isAssist = true;
    private String contact = null;
    private int groupId = -1;

    /**
     * Kept because PopMenuController is anchored to the root of the inflated layout, not to the
     * title bar.
     */
    private View rootView = null;

    // uiHandler 消息类型
    private final int MSG_TOP_CHANGED = 1;
    /**
     * What-codes for uiHandler. Each one is posted from a background Runnable and handled on the
     * main thread.
     */
    private final int MSG_FAILED = 2;
    private final int MSG_NOTIFY_CHANGED = 3;
    private final int MSG_BUNDLE_LOADED = 4;

    /**
     * The third argument goes under "contact" and the fourth under "nickname". initChat uses
     * "nickname" as the title. All start methods use request code 0x0400, which GroupChatsActivity
     * checks before refreshing its list.
     */
    public static void startGroupChat(Activity activity, int groupId, String contact, String title) {
        Intent it = new Intent(activity, ChatRoomActivty.class);
        it.putExtra("gid", groupId);
        it.putExtra("bGroup", true);
        it.putExtra("contact", contact);
        it.putExtra("nickname", title);
        activity.startActivityForResult(it, 0x0400);
    }

    /**
     * No "gid" extra is set, so groupId stays -1 and member-list menu item 0 is ignored because
     * isGroup is false.
     */
    public static void startPrivateChat(Activity activity, String account, String nickName) {
        Intent it = new Intent(activity, ChatRoomActivty.class);
        it.putExtra("bGroup", false);
        it.putExtra("contact", account);
        it.putExtra("nickname", nickName);
        activity.startActivityForResult(it, 0x0400);
    }

    /**
     * The Questionnaire goes in as a Serializable extra, and onCreate casts it back. Any class
     * passed here must therefore be serializable.
     */
    public static void startAssistChat(Activity activity, String account, String nickName, Questionnaire content) {
        Intent it = new Intent(activity, ChatRoomActivty.class);
        it.putExtra("bGroup", false);
        it.putExtra("contact", account);
        it.putExtra("nickname", nickName);
        it.putExtra("bAssist", true);
        it.putExtra("content", content);
        activity.startActivityForResult(it, 0x0400);
    }

    /**
     * Same as startAssistChat without "content", so assistContent stays null and no goods message
     * is sent on open.
     */
    public static void startAssistChatNoContent(Activity activity, String account, String nickName) {
        Intent it = new Intent(activity, ChatRoomActivty.class);
        it.putExtra("bGroup", false);
        it.putExtra("contact", account);
        it.putExtra("nickname", nickName);
        it.putExtra("bAssist", true);
        activity.startActivityForResult(it, 0x0400);
    }


    /**
     * Must run after onCreate has set isAssist, assistContent and rootView. chatController has to
     * exist before the input bar, the adapter and loadBundleRunnable use it.
     */
    private void initChat() {
        // 获得聊天参数
        isGroup = getIntent().getBooleanExtra("bGroup", true);
        // A missing "contact" extra leaves contact null. It is passed straight into the
        // ChatController constructor.
        contact = getIntent().getStringExtra("contact");
        String nickName = getIntent().getStringExtra("nickname");
        groupId = getIntent().getIntExtra("gid", -1);

        // Passing isGroup lets the controller build a group or a one-to-one session. setView
        // routes all ChatView callbacks back to this activity.
        chatController = new ChatController(contact, isGroup);
        chatController.setView(this);

        // 初始化右上角菜单
        showSearchText(nickName);
        addRightIcon(R.drawable.ic_title_more);
        popupMenu = new PopMenuController(rootView);
        popupMenu.setListener(this);
        popupMenu.setItemIconRes(0, R.drawable.sl_popmenu_members_btn);
        popupMenu.setItemTextRes(0, R.string.popmenu_memberlist);
        popupMenu.setItemIconRes(1, R.drawable.sl_popmenu_gotop_btn);
        popupMenu.setItemTextRes(1, R.string.popmenu_gotop);
        popupMenu.setItemIconRes(2, R.drawable.sl_popmenu_cancel_btn);
        popupMenu.setItemTextRes(2, R.string.popmenu_nonotification);
        // Menu rows 0 to 2 are members, pin and notifications. Rows 1 and 2 get their final labels
        // only after the bundle loads.
        popupMenu.setSelectedItem(0);

        if (!isGroup) {
            if (isAssist) {
                Analytics.trackModuleClick("小秘书");
            } else {
                Analytics.trackModuleClick("好友聊天室");
            }
        } else {
            Analytics.trackModuleClick("游戏聊天室");
        }

        chatList = (ChatListView) findViewById(R.id.lv_chatcontent);
        chatList.setEventHandler(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading header is inflated against chatList without attaching it, so it takes the
        // list's layout params. It becomes list row 0, which the scroll listener relies on.
        historyLoadingView = inflater.inflate(R.layout.pt_chathistory_loading, chatList, false);
        ImageView loadingImg = (ImageView) historyLoadingView.findViewById(R.id.iv_loading);
        //得到加载图片的AnimationDrawable对象
        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
        //添加顶部刷新布局
        chatList.addHeaderView(historyLoadingView);
        //刷新加载历史内容
        chatList.setOnScrollListener(this);

        inputBar = (InputBar) findViewById(R.id.inputBar);
        inputBar.setWindow(getWindow());
        // The controller handles text typed or sent from the input bar directly, without going
        // through this activity.
        inputBar.setOnInputListener(chatController);
        chatList.setEventHandler(this);

        messageAdapter = new ChatLinkHandler(this);
        messageAdapter.setGroupId(groupId);
        messageAdapter.setConversation(chatController.getSession());
        chatList.setAdapter(messageAdapter);

        chatList.setOnScrollListener(this);

        // Loads the bundle off the main thread and reports back through uiHandler. Until then
        // contactBundle is null, and menu items 1 and 2 do nothing.
        new Thread(loadBundleRunnable).start();

        // 立刻加载聊天历史目录
        chatController.loadMessages();
        // 刷新最近联系人列表
        chatController.clearUnread();

        if (isAssist && null != assistContent) {
            // The one-second delay runs the send after initChat returns and the history load has
            // started.
            chatList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ChatMessage msg = ChatMessageFactory.buildGoodsMessage(assistContent);
                    Conversation chat = chatController.getSession();
                    // Before sending the goods message, the peer name is set to the current
                    // account or self and the session is forced to one-to-one.
                    chat.setPeerName(UserCenter.getInstance().getCurrentAccountOrSelf());
                    chat.setGroup(false);
                    chat.sendMessage(msg);
                }
            }, 1000);
        }
    }

    /**
     * Kept as a field so onInputShown can post the same instance each time.
     */
    private final Runnable scrollToBottomRunnable = new Runnable() {

        @Override
        public void run() {
            scrollToBottom();
        }
    };

    private void scrollToBottom() {
        // The guard keeps setSelection from getting -1 when the list has no rows.
        if (chatList.getCount() > 0) {
            chatList.setSelection(chatList.getCount() - 1);
        }
    }

    /**
     * Saved and restored with the instance state so the camera output path can be rebuilt if the
     * activity is recreated while the camera is open. photoFile itself is not saved.
     */
    private long lastPhotoTime = -1;

    private File photoFile = null;
    private View historyLoadingView = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("lastPhotoTime", lastPhotoTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        lastPhotoTime = savedInstanceState.getLong("lastPhotoTime", -1);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case. super is still called below for all
        // results.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (null != data) {
                        Uri uri = data.getData();
                        if (null != uri) {
                            // The content Uri is sent as its string form, not as a file path as in
                            // the camera case.
                            String image = uri.toString();
                            if (null != chatController) {
                                inputBar.resetState();
                                chatController.sendImageMessage(image);
                            }
                        }
                    }
                    break;
                case 1024:
                    // Request 1024 carries an "images" string list. Each non-empty entry becomes a
                    // separate image message, and the input bar is reset once before the loop.
                    List<String> images = data.getStringArrayListExtra("images");
                    if (images != null && images.size() > 0) {
                        inputBar.resetState();
                        for (int i = 0; i < images.size(); i++) {
                            String imageUri = images.get(i);
                            //发送消息
                            if (!TextUtils.isEmpty(imageUri) && null != chatController) {
                                chatController.sendImageMessage(imageUri);
                            }
                        }
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // Rebuilds the same path as pickImage. For example, lastPhotoTime
                    // 12345 gives ".../ExampleApp/files/12345.jpg". With the default -1 the name
                    // is "-1.jpg".
                    if (null == photoFile) {
                        photoFile = new File(Environment.getExternalStorageDirectory() + "/ExampleApp/files", lastPhotoTime + ".jpg");
                    }
                    // An image is sent only if the camera actually wrote the file. A cancelled or
                    // failed capture leaves no file, so nothing is sent.
                    if (photoFile.exists() && null != chatController) {
                        inputBar.resetState();
                        String image = photoFile.getAbsolutePath();
                        chatController.sendImageMessage(image);
                    }
                    break;
                case REQUEST_FEEDBACK:
                    if (null != data) {
                        String content = data.getStringExtra("feedback");
                        if (!TextUtils.isEmpty(content)) {
                            // A non-empty "feedback" string is sent as an ordinary text message
                            // through the same path as typed input.
                            chatController.onSendText(content);
                        }
                    }
                    break;
                case REQUEST_REFRESH:
                    messageAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller created in initChat. onCreate always calls initChat, so
        // chatController is non-null here.
        chatController.release();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opening a chat while the chat connection is down starts an asynchronous login refresh.
        // The screen still opens at once.
        if (!ChatManager.getInstance().isConnected()) {
            UserCenter.getInstance().refreshLoginAsync();
        }

        // Resizing the window when the keyboard opens lets onInputShown keep the last message
        // above the input bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Read before initChat, which needs it for the layout choice, analytics and the
        // delayed goods message.
        isAssist = getIntent().getBooleanExtra("bAssist", false);
        if (isAssist) {
            assistContent = (Questionnaire) getIntent().getSerializableExtra("content");
            rootView = View.inflate(this, R.layout.at_chatroom_assist, null);
        } else {
            rootView = View.inflate(this, R.layout.at_chatroom, null);
        }
        setContentView(rootView);

        initChat();
    }

    @Override
    public void onSendStateChanged() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageReceived(ChatMessage message) {
        // The message is inserted at adapter index 0 through addData(0, ...), then the list jumps
        // to its last row.
        messageAdapter.addData(0, message);
        scrollToBottom();
    }

    @Override
    public void onImStateChanged() {
        // DO NOTHING!
    }

    private int firstVisibleItem = -1;
    private AnimationDrawable loadingAnimation = null;

    @Override
    public void onLoadEmpty() {
        // With no history left, the header is hidden so the list stops showing a spinner.
        historyLoadingView.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> messages, int total) {
        historyLoadingView.setVisibility(View.GONE);
        loadingAnimation.stop();
        // Any open popup menu is closed when a batch arrives, since the list content under it
        // changes.
        popupMenu.hide();

        if (null != messages && messages.size() > 0) {
            // A batch equal to the total replaces all data and scrolls to the newest message. A
            // smaller batch is added to the existing data.
            if (messages.size() == total) {
                messageAdapter.setData(messages);
                scrollToBottom();
            } else {
                messageAdapter.addData(messages);
                if (chatList.getCount() > 0) {
                    // The selected row index equals the batch size. For example, a batch of 20
                    // selects row 20, so the view does not jump to the bottom or stay on the
                    // header.
                    chatList.setSelection(messages.size());
                }
            }
        }
    }

    @Override
    public void pickImage(boolean useCamera) {
        if (!useCamera) {
            ImageSelector.start(this);
        } else {
            // The current time names the photo file, and it is stored in lastPhotoTime so the
            // REQUEST_CAPTURE_IMAGE case can rebuild the same path after recreation.
            lastPhotoTime = System.currentTimeMillis();
            photoFile = new File(Environment.getExternalStorageDirectory() + "/ExampleApp/files", lastPhotoTime + ".jpg");
            // Creates the target folder so the camera app can write the output file there.
            photoFile.getParentFile().mkdirs();
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(it, REQUEST_CAPTURE_IMAGE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Positions match the items set in initChat: 0 members, 1 pin, 2 notifications.
        switch (position) {
            case 0:
                // For private and assistant chats the member list is skipped, as they have no
                // group id.
                if (isGroup) {
                    GroupMemberList.start(this, groupId, contact);
                }
                break;
            case 1:
                // These taps are ignored until loadBundleRunnable has set contactBundle. The
                // actual change runs on a worker thread.
                if (null != contactBundle) {
                    new Thread(toggleTopRunnable).start();
                }
                break;
            case 2:
                if (null != contactBundle) {
                    new Thread(toggleNotifyRunnable).start();
                }
                break;
        }
        popupMenu.hide();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Worker threads use it to touch views.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOP_CHANGED:
                    if (null != contactBundle) {
                        // A topOrder above zero means pinned, so the label offers to unpin.
                        if (contactBundle.getTopOrder() > 0) {
                            popupMenu.setItemTextRes(1, R.string.popmenu_cancel_gotop);
                            ToastUtils.showShort("成功置顶");
                        } else {
                            popupMenu.setItemTextRes(1, R.string.popmenu_gotop);
                            ToastUtils.showShort("取消置顶");
                        }
                    }
                    // Tells the caller that list ordering changed, so GroupChatsActivity refreshes
                    // when this chat returns.
                    setResult(RESULT_OK);
                    break;
                case MSG_FAILED:
                    ToastUtils.showShort("操作失败!");
                    break;
                case MSG_NOTIFY_CHANGED:
                    if (null != contactBundle) {
                        if (contactBundle.isNotifyEnabled()) {
                            popupMenu.setItemTextRes(2, R.string.popmenu_nonotification);
                            popupMenu.setItemIconRes(2, R.drawable.sl_popmenu_cancel_btn);
                            ToastUtils.showShort("已开启通知");
                        } else {
                            popupMenu.setItemTextRes(2, R.string.popmenu_notification);
                            popupMenu.setItemIconRes(2, R.drawable.sl_popmenu_open_btn);
                            ToastUtils.showShort("已取消通知");
                        }
                    }
                    break;
                case MSG_BUNDLE_LOADED:
                    // Sets the initial menu labels from the loaded bundle. Unlike the toggle
                    // cases, it shows no toast.
                    if (null != contactBundle) {
                        if (contactBundle.getTopOrder() > 0) {
                            popupMenu.setItemTextRes(1, R.string.popmenu_cancel_gotop);
                        } else {
                            popupMenu.setItemTextRes(1, R.string.popmenu_gotop);
                        }

                        if (contactBundle.isNotifyEnabled()) {
                            popupMenu.setItemTextRes(2, R.string.popmenu_nonotification);
                            popupMenu.setItemIconRes(2, R.drawable.sl_popmenu_cancel_btn);
                        } else {
                            popupMenu.setItemTextRes(2, R.string.popmenu_notification);
                            popupMenu.setItemIconRes(2, R.drawable.sl_popmenu_open_btn);
                        }
                    }
                    break;
            }
        }
    };

    private final Runnable toggleTopRunnable = new Runnable() {

        @Override
        public void run() {
            MsgBundleManager instance = MsgBundleManager.getInstance();
            List<MessageBundle> list = instance.getBundles();
            if (null != list && list.size() > 0) {
                // Finds the highest topOrder across all bundles, starting from 0.
                int maxToppos = 0;
                for (MessageBundle msg : list) {
                    maxToppos = (maxToppos < msg.getTopOrder()) ? msg.getTopOrder() : maxToppos;
                }
                if (null != contactBundle) {
                    // Pinning sets the order to one above the current highest, and unpinning
                    // resets it to 0. For example, with orders {0, 3, 1}, a bundle at 1 becomes 4,
                    // while the bundle at 3 becomes 0. A bundle at 0 when every order is 0 becomes
                    // 1.
                    if (maxToppos == contactBundle.getTopOrder() && maxToppos > 0) {
                        contactBundle.setTopOrder(0);
                    } else {
                        contactBundle.setTopOrder(maxToppos + 1);
                    }
                    instance.updateBundle(contactBundle);
                    uiHandler.obtainMessage(MSG_TOP_CHANGED).sendToTarget();
                }
            } else {
                // No bundles at all counts as a failure, and contactBundle is left unchanged.
                uiHandler.sendEmptyMessage(MSG_FAILED);
            }
        }

    };

    private final Runnable toggleNotifyRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != contactBundle) {
                // Flips the flag in memory, then saves it through updateBundle before the UI is
                // told.
                contactBundle.setNotifyEnabled(!contactBundle.isNotifyEnabled());
                MsgBundleManager.getInstance().updateBundle(contactBundle);
                uiHandler.obtainMessage(MSG_NOTIFY_CHANGED).sendToTarget();
            } else {
                uiHandler.sendEmptyMessage(MSG_FAILED);
            }
        }

    };

    /**
     * Written by the loader thread and read and changed on the UI and toggle threads. It stays
     * null until the load finishes, and it can also be set to null if no bundle exists for this
     * session.
     */
    private MessageBundle contactBundle = null;

    private final Runnable loadBundleRunnable = new Runnable() {

        @Override
        public void run() {
            // Needs chatController to be assigned; initChat creates it before starting this
            // thread.
            contactBundle = MsgBundleManager.getInstance().getBundleByContact(chatController.getSessionId());
            // The message is posted even when the lookup returns null. The handler then leaves the
            // labels as they are.
            uiHandler.obtainMessage(MSG_BUNDLE_LOADED).sendToTarget();
        }
    };

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Stored so onScrollStateChanged can tell whether the loading header is at the top of the
        // view.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any scroll state change while the header is the first visible row starts a history load.
        // The header stays visible until onMessagesLoaded or onLoadEmpty hides it.
        if (firstVisibleItem == 0) {
            historyLoadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            DebugLogger.logDebug("loadMsgHistory");
            // The controller replies with onMessagesLoaded or onLoadEmpty. Each reply hides the
            // header again.
            chatController.loadMoreMessages();
        }
    }

    @Override
    public void onRightItemClick(int position) {
        // The top-right icon added in initChat toggles the menu open and closed.
        popupMenu.toggle();
    }

    @Override
    public void onListTouched() {
        // Touching the list closes both the popup and any open input panel.
        popupMenu.hide();
        inputBar.resetState();
    }

    @Override
    public void onPanelStatusChanged(int position) {
        switch (position) {
            case 1:
                // Panel 1 opens the gift list with the argument 2.
                GiftListHosts.start(this, 2);
                break;
            case 2:
                // Panel 2 tries an external service with a fixed id. If that call returns false,
                // FeedbackActivity opens instead.
                boolean result = CommonUtils.gotoQQServer(this, "800000000");
                if (!result) {
                    FeedbackActivity.start(this);
                }
                break;
        }

    }

    @Override
    public void onProgress(int style) {
        // Progress from the controller is shown as a change of input-bar style.
        inputBar.setBarStyle(style);
    }

    @Override
    public void onInputShown() {
        if (null != chatList) {
            // Scrolls now and again after 300 ms, so the last row stays visible once the resized
            // window has settled.
            chatList.postDelayed(scrollToBottomRunnable, 300);
            scrollToBottom();
        }
    }

}
