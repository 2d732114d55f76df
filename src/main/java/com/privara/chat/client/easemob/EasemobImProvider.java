/*
 * Adapts the SDK's chat, contact, voice and login functions to the ChatManager interface, and uses
 * HTTP requests to a user service to map between numeric uids and IM account names. Messages pass
 * through messageConverter in both directions. Incoming ones arrive by broadcast and go to
 * eventListener; outgoing ones report back to their Conversation through SendMessageCallback.
 * initSdk must run before any voice method because it creates voiceRecorder and voicePlayer, and
 * setEventListener registers the receiver that logout later unregisters. Recording state is shared
 * by startRecording, the recorder's progress Handler and stopRecording, while login state lives in
 * selfName, which isConnected also checks.
 */
package com.privara.chat.client.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;
import com.privara.chat.ChatManager;
import com.privara.chat.listener.ContactListener;
import com.privara.chat.listener.DoneCallback;
import com.privara.chat.listener.MessageEventListener;
import com.privara.chat.listener.ProgressListener;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageConverter;
import com.privara.chat.message.MessageRenderer;
import com.privara.chat.message.body.AudioBody;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.utils.DeviceUtils;
import com.privara.service.service.IMService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also acts as a MediaPlayer completion listener, so onCompletion can run the stored
 * playbackCallback once a voice finishes.
 */
public class EasemobImProvider extends ChatManager implements MediaPlayer.OnCompletionListener {

    /**
     * Set once in the constructor and used by both the broadcast receiver, which turns SDK
     * messages into ChatMessage, and sendMessage, which goes the other way.
     */
    private MessageConverter<EMMessage> messageConverter = null;

    /**
     * Created on first use by getMessageRenderer and reused afterwards.
     */
    private EasemobMessageRenderer messageRenderer = null;
    /**
     * Both stay null until initSdk; the recorder reports progress through the Handler built there.
     */
    private VoiceRecorder voiceRecorder = null;
    private AudioPlayer voicePlayer = null;
    private IntentFilter intentFilter = null;

    /**
     * Handles the SDK's new-message broadcast. It looks up the message by its "msgid" extra and
     * passes it to eventListener.onNewMessage. The broadcast is then aborted so no lower-priority
     * receiver also handles it. That only has effect when the broadcast is ordered.
     */
    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getMessage looks the id up in the SDK's store, and the result is converted before it
            // reaches the listener.
            String messageId = intent.getStringExtra("msgid");
            EMMessage msg = EMChatManager.getInstance().getMessage(messageId);

            ChatMessage message = messageConverter.toMessage(msg);

            // Without a listener the message is dropped here, but the broadcast is still aborted
            // below.
            if (eventListener != null) {
                eventListener.onNewMessage(message);
            }

            // 记得把广播给终结掉
            abortBroadcast();
        }
    };

    public EasemobImProvider(Context context) {
        super(context);

        this.messageConverter = new EasemobMessageConverter();
    }

    /**
     * Set by startRecording and cleared by stopRecording. The progress Handler from initSdk reads
     * recordListener, so progress only reaches a listener while a recording is active.
     */
    private ProgressListener recordListener = null;
    private Conversation chatSession = null;

    /**
     * The cast requires eventListener to be an IMService; any other listener throws
     * ClassCastException here. intentFilter stays non-null after this call, and logout uses that
     * to decide whether to unregister.
     */
    private void registerNewMessageReceiver() {
        intentFilter = new IntentFilter("easemob.newmsg.privara.yxd");

        ((IMService) eventListener).registerReceiver(newMessageReceiver, intentFilter);
    }

    /**
     * Asks the user service to create an IM account for uid; a reply with errorCode 0 carries the
     * account name in result. Other codes are logged, and request or JSON errors are printed; both
     * cases return null.
     */
    @Override
    public String getImAccount(int uid) {
        try {
            HResponse response = HRequest.create("user-create").setHost("http://chat.example/").addParam("uid", uid)
                .send();
            JSONObject json = new JSONObject(response.getResp());
            if (json.getInt("errorCode") == 0) {
                return json.getString("result");
            } else {
                DebugLogger.logErrorTagged("UserCenter", "<<<<Regist IM failed!>>>>\n" +
                    "      result:" + json.toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the names from the result array in their order; a null roomId, a failed request or a
     * malformed reply gives null rather than an empty list.
     */
    @Override
    public List<String> getRoomMembers(String roomId, int startId) {
        if (roomId != null) {
            HRequest request = HRequest.create("member-list").setHost("http://chat.example/").addParam("groupId",
                roomId);
            try {
                HResponse res = request.send();
                JSONObject result = new JSONObject(res.getResp());
                List<String> members = new ArrayList();
                JSONArray array = result.getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    members.add(array.getString(i));
                }
                return members;
            }
            catch (Exception e) {
                DebugLogger.writeError(e, "easemob", "getRoomMembers " + roomId +
                    " failed by Network error");
            }
        }

        return null;
    }

    /**
     * Looks up all names in one request and returns uids in the same order as ims, or null on any
     * error.
     */
    @Override
    public List<Integer> toIds(List<String> ims) {
        try {
            StringBuilder builder = new StringBuilder();
            for (String im : ims) {
                builder.append(im).append(",");
            }
            // Removes the trailing comma. Example: ["a","b"] builds "a,b," and becomes "a,b"; a
            // reply result of {"a":7,"b":9} then yields [7, 9]. An empty list has no comma to
            // remove, so this throws and the catch returns null.
            builder.deleteCharAt(builder.length() - 1);

            HResponse response = HRequest.create("users").setHost("http://chat.example/").addParam("username",
                builder.toString()).send();
            JSONObject json = new JSONObject(response.getResp());
            if (json.getInt("errorCode") == 0) {
                json = json.getJSONObject("result");
                List<Integer> result = new ArrayList();
                for (String im : ims) {
                    // getInt throws if a name is missing from result, so one unknown name makes
                    // the whole call return null.
                    result.add(json.getInt(im));
                }
                return result;
            } else {
                DebugLogger.logErrorTagged("UserCenter", "<<<<get UIDs by IMs failed!>>>>\n" +
                    "      result:" + json.toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setContactListener(ContactListener cl) {
        super.setContactListener(cl);
        // 注册一个监听好友状态的listener
        EMContactManager.getInstance().setContactListener(new EMContactListener() {

            @Override
            public void onContactAdded(List<String> added) {
                // Only the first name is handled. The SDK's current contact list decides the
                // outcome: if it holds the name it is reported as added, otherwise as removed,
                // which also covers a list that could not be read.
                if (added != null && added.size() > 0) {
                    String im = added.get(0);

                    List<String> usernames = null;
                    try {
                        usernames = EMChatManager.getInstance().getContactUserNames();
                    }
                    catch (EaseMobException e) {
                        DebugLogger.logErrorWithThrowable(e, e.getMessage());
                    }

                    if (usernames != null && usernames.contains(im)) {
                        contactListener.onContactAdded(im);
                    }
                    else {
                        contactListener.onContactRemoved(im);
                    }
                }
            }

            @Override
            public void onContactAgreed(String username) {
                contactListener.onContactAdded(username);
            }

            // As with additions, only the first deleted name is forwarded.
            @Override
            public void onContactDeleted(List<String> deleted) {
                if (deleted != null && deleted.size() > 0) {
                    contactListener.onContactDeleted(deleted.get(0));
                }
            }

            @Override
            public void onContactInvited(String username, String reason) {
                contactListener.onContactInvited(username);
            }

            @Override
            public void onContactRefused(String username) {
                contactListener.onContactRefused(username);
            }
        });
    }

    /**
     * The receiver uses the new listener as the IMService to register with, so the listener must
     * be set before messages can arrive.
     */
    @Override
    public void setEventListener(MessageEventListener listener) {
        super.setEventListener(listener);

        registerNewMessageReceiver();
    }

    /**
     * Holds the callback of the voice now playing; playVoice replaces it and onCompletion runs and
     * clears it.
     */
    private DoneCallback playbackCallback = null;

    /**
     * recordListener and chatSession are kept for stopRecording, which finishes the recording.
     * voiceRecorder exists only after initSdk() has run.
     */
    @Override
    public void startRecording(Conversation session, ProgressListener listener) {
        recordListener = listener;
        chatSession = session;

        voiceRecorder.startRecording(null, getSelfName(), context);
    }

    /**
     * Group and single chats differ only in the SDK call; both convert the message first and
     * attach a SendMessageCallback that marks it sent or failed in session.
     */
    @Override
    public void sendMessage(Conversation session, ChatMessage message) {
        EMMessage msg = null;
        if (message.isGroup()) {
            // 群组消息
            msg = messageConverter.fromMessage(message);

            EMChatManager.getInstance().sendGroupMessage(msg, new SendMessageCallback(session, message));
        }
        else {
            // 普通消息
            msg = messageConverter.fromMessage(message);

            EMChatManager.getInstance().sendMessage(msg, new SendMessageCallback(session, message));
        }
    }

    @Override
    public void playVoice(ChatMessage message, DoneCallback callback) {
        // Non-audio bodies and a null path are ignored, and callback is not run.
        if (message.getBody() instanceof AudioBody) {
            AudioBody ab = (AudioBody) message.getBody();
            String path = ab.getPath();
            if (path != null) {
                File file = new File(path);
                // A missing file is only downloaded to path on this call; callback is neither
                // stored nor run, so a later call is needed to play it.
                if (!file.exists()) {
                    BitmapCache.getInstance().download(context, ab.getUrl(), path);
                }
                else {
                    // Storing the callback lets onCompletion find it; voicePlayer also receives it
                    // as its listener.
                    playbackCallback = callback;
                    voicePlayer.setListener(playbackCallback);
                    voicePlayer.play(path);
                }
            }
        }
    }

    @Override
    public void addContact(String im) {
        // A null name is skipped. The SDK call sends a fixed greeting as the invitation reason,
        // and success is logged through the error logger.
        if (im != null) {
            try {
                EMContactManager.getInstance().addContact(im, "hello");

                DebugLogger.logErrorTagged("easemob", "addFriend " + im);
            }
            catch (Exception e) {
                DebugLogger.writeError(e, "easemob", "addFriend " + im +
                    " failed!");
            }
        }
    }

    @Override
    public void login(String username, String password) {
        // isConnected also needs a network and a non-empty selfName, so a login while offline goes
        // to the else branch.
        if (isConnected()) {
            // 重复登录
            DebugLogger.logDebugTagged("easemob", "relogin user:" +
                username);
        }
        else {
            // selfName is set before the SDK answers. onError clears it again, so isConnected
            // stays false and a later login retries.
            selfName = username;

            DebugLogger.logDebugTagged("easemob", "login user:" +
                username);

            EMChatManager instance = EMChatManager.getInstance();
            // Without an SDK manager nothing is sent, and selfName keeps the name set above.
            if (instance != null) {
                // The outcome reaches connectionCallback only through this SDK callback, not from
                // login itself.
                instance.login(selfName, password, new EMCallBack() {
                    /**
                     * 异常调用，errcode是错误码，message是错误信息
                     */
                    @Override
                    public void onError(int errcode, String message) {
                        if (connectionCallback != null) {
                            connectionCallback.onLoginFailed(errcode, message);
                        }

                        selfName = null;
                    }

                    /**
                     * 进度调用，progress是百分比，status是消息内容
                     */
                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    /**
                     * 成功调用
                     */
                    @Override
                    public void onSuccess() {
                        if (connectionCallback != null) {
                            connectionCallback.onReady();
                        }
                    }
                });
            }
        }
    }

    /**
     * Ties one SDK send to the Conversation and message it came from, so the result updates that
     * message's state in that session.
     */
    class SendMessageCallback implements EMCallBack {
        Conversation session = null;
        ChatMessage message = null;

        public SendMessageCallback(Conversation session, ChatMessage message) {
            this.session = session;
            this.message = message;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            session.markFailed(message);
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onSuccess() {
            session.markSent(message);
        }
    }

    @Override
    public void stopRecording(boolean sendMsg) {
        int duration = 0;

        if (sendMsg) {
            try {
                // stopRecoding returns the recorded length; if it throws, duration stays 0 and the
                // recording is treated as too short.
                duration = voiceRecorder.stopRecoding();
            }
            catch (Exception e) {
                DebugLogger.logDebugWithThrowable(e, e.getMessage());
            }
            // Lengths below 1 are not sent; the listener is only told the recording ended.
            // Returning early skips the reset at the end, so recordListener and chatSession keep
            // their values until the next startRecording.
            if (duration < 1) {
                if (recordListener != null) {
                    recordListener.onComplete();
                }
                return;
            }

            // Example: a duration of 3 gives an AudioBody of length 3 at the recorder's file path;
            // chatSession.sendMessage handles the rest.
            ChatMessage message = new ChatMessage();

            String path = voiceRecorder.getVoiceFilePath();
            AudioBody body = new AudioBody();
            body.setPath(path);
            body.setLength(duration);
            message.setBody(body);

            chatSession.sendMessage(message);
        }
        else {
            // A cancelled recording is discarded and nothing is sent.
            voiceRecorder.discardRecording();
        }

        // Clearing these stops the progress Handler from reporting to the old listener.
        recordListener = null;
        chatSession = null;
    }

    /**
     * Initialises the SDK and creates the recorder and player. It must run before startRecording,
     * stopRecording, playVoice or stopVoice, which all use those objects.
     */
    @Override
    public void initSdk() {
        // SDK debug output follows the DebugLogger flags, and the SDK is set up before its options
        // are read below.
        EMChat.getInstance().setDebugMode(DebugLogger.hasFlags());
        EMChat.getInstance().init(context);

        // 设置EMChatOptions的一些属性
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Every option here is switched off: no acks, sounds, vibration or notifications, and
        // invitations are not accepted automatically, so acceptInvitation or refuseInvitation
        // decides.
        options.setRequireAck(false);
        options.setNoticeBySound(false);
        options.setNoticedByVibrate(false);
        options.setNotificationEnable(false);
        options.setRequireDeliveryAck(false);
        options.setAcceptInvitationAlways(false);
        options.setShowNotificationInBackgroud(false);

        // The recorder posts progress as Message.what; new Handler() binds to the looper of the
        // thread calling initSdk, so progress is delivered there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (recordListener != null) {
                    recordListener.onProgress(msg.what);
                }
            }
        };
        voiceRecorder = new VoiceRecorder(handler);
        voicePlayer = new AudioPlayer(context);
    }

    @Override
    public void deleteContact(String im) {
        // Failures are logged, not thrown, so the caller cannot tell whether the contact was
        // removed.
        try {
            EMContactManager.getInstance().deleteContact(im);
        }
        catch (Exception e) {
            DebugLogger.writeError(e, "easemob", "deleteFriend " + im +
                " failed!");
        }
    }

    @Override
    public void logout() {
        // The receiver is unregistered only if it was registered earlier.
        if (intentFilter != null) {
            ((IMService) eventListener).unregisterReceiver(newMessageReceiver);
        }

        // The SDK logout runs only when the SDK itself reports a connection, regardless of network
        // state or selfName.
        if (EMChatManager.getInstance().isConnected()) {
            EMChatManager.getInstance().logout();
        }
    }

    @Override
    public void acceptInvitation(String im) {
        try {
            EMChatManager.getInstance().acceptInvitation(im);
        }
        catch (Exception e) {
            DebugLogger.writeError(e, "easemob", "acceptFriend " + im +
                " failed!");
        }
    }

    @Override
    public void refuseInvitation(String id) {
        try {
            EMChatManager.getInstance().refuseInvitation(id);
        }
        catch (Exception e) {
            DebugLogger.writeError(e, "easemob", "refuseInvitation " + id +
                " failed!");
        }
    }

    /**
     * All three checks must pass: device network up, a name set by login, and an SDK connection.
     * An exception in any check counts as not connected.
     */
    @Override
    public boolean isConnected() {
        boolean result = false;
        try {
            // 网络处于不可用状态时，需要认定为用户已经下线，等待重新连接时自动连接IM
            if (DeviceUtils.getNetworkState() && !TextUtils.isEmpty(selfName) &&
                EMChatManager.getInstance().isConnected()) {
                result = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Conversation openConversation(String im) {
        // Each call creates a new conversation bound to the own account name.
        return new EasemobConversation(context, im, getSelfName());
    }

    @Override
    public List<String> getContacts() {
        // Stays null when the SDK call fails, so callers get null rather than an empty list.
        List<String> result = null;

        try {
            result = EMChatManager.getInstance().getContactUserNames();
        }
        catch (Exception e) {
            DebugLogger.writeError(e, "easemob", "getFriends failed!");
        }

        return result;
    }

    @Override
    public void setAppInited() {
        EMChat.getInstance().setAppInited();
    }

    @Override
    public void joinChatRoom(final String roomId) {
        // Runs only with a logged-in name and a room id. The request is built on the calling
        // thread, the map step runs on the io scheduler, and the subscriber logs on the main
        // thread.
        if (selfName != null && roomId != null) {
            Observable.just(HRequest.create("group-addMember").setHost("http://chat.example/")
                .addParam("groupId", roomId)
                .addParam("username", getSelfName()))
                .map(new Func1<HRequest, HResponse>() {
                    @Override
                    public HResponse call(HRequest request) {
                        // the request is only built; no response is produced here
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLogger.logErrorTagged("easemob", "joinChatRoom " + roomId +
                            " failed by Network error");
                    }

                    @Override
                    public void onNext(HResponse response) {
                        DebugLogger.logDebugTagged("easemob", "joinChatRoom " + roomId +
                            " success ");
                    }
                });
        }
    }

    @Override
    public void stopVoice() {
        // Uses the player created in initSdk; playbackCallback is left as it is.
        voicePlayer.stop();
    }

    @Override
    public void leaveChatRoom(String roomId) {
        // Same guard and request shape as joinChatRoom, but with no subscriber callbacks, so
        // neither outcome is logged.
        if (selfName != null && roomId != null) {
            Observable.just(HRequest.create("group-deleteMember").setHost("http://chat.example/")
                .addParam("groupId", roomId)
                .addParam("username", getSelfName()))
                .map(new Func1<HRequest, HResponse>() {
                    @Override
                    public HResponse call(HRequest request) {
                        // the request is only built; no response is produced here
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
        }
    }

    /**
     * Uses the same users lookup as toIds for a single name. Any failure returns -1 and is logged:
     * an error code, a name missing from result, or a request or JSON error.
     */
    @Override
    public int getUidByAccount(String im) {
        try {
            HResponse response = HRequest.create("users").setHost("http://chat.example/").addParam("username", im)
                .send();
            JSONObject json = new JSONObject(response.getResp());
            if (json.getInt("errorCode") == 0) {
                json = json.getJSONObject("result");
                return json.getInt(im);
            } else {
                DebugLogger.logErrorTagged("UserCenter", "<<<<get UID by IM failed!>>>>\n" +
                    "      result:" + json.toString());
            }
        }
        catch (Exception e) {
            DebugLogger.logErrorTagged("UserCenter", "<<<<get UID by IM failed!>>>>\n" +
                "      result:" + e.getMessage());
        }

        return -1;
    }

    @Override
    public MessageRenderer getMessageRenderer() {
        if (messageRenderer == null) {
            messageRenderer = new EasemobMessageRenderer();
        }

        return messageRenderer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs the callback at most once per playback and clears it, so a later completion without
        // a new playVoice does nothing.
        if (playbackCallback != null) {
            playbackCallback.onDone();
            playbackCallback = null;
        }
    }
}
