/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatManager (not served by any
 * registry). Instead of Easemob's cloud it talks plain HTTP (okhttp3) to the chat routes of the
 * replacement server at EMChatConfig.getStorageUrl() (privara.host). Every answer is the envelope
 * {"errorCode":0,"result":…}; a non-zero errorCode comes with errorMsg.
 *
 *   POST chat-login    username, password                      → result ignored
 *   POST chat-send     msgId, from, to, chatType (Chat|GroupChat), type (TXT|IMAGE|VOICE|…),
 *                      time, and per type: text | width, height, part "file" | length, part "file"
 *                      (multipart when a file goes along)      → {url?, thumbnailUrl?} of the file
 *   GET  chat-poll     username                                 → {messages:[{msgId, from, to,
 *                      chatType, type, time, text | url, thumbnailUrl, width, height | url, length}],
 *                      events:[{event: invited|agreed|refused|added|deleted, user, reason}]};
 *                      the server hands out each message and event once
 *   GET  chat-contacts username                                 → [names]
 *   POST chat-contact  username, target, action (add|delete|accept|refuse), reason
 *
 * After a successful login a daemon thread polls every POLL_MILLIS until logout. Each new message
 * is kept for getMessage and announced by EMChat's new-message broadcast. Login and send run on
 * one worker thread and answer on it; the contact calls are synchronous.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {

    static final long POLL_MILLIS = 1000;
    /** Error code given to EMCallBack when the server cannot be reached or answers no envelope. */
    static final int NETWORK_ERROR = -1;

    private static EMChatManager instance;

    private final EMChatOptions options = new EMChatOptions();
    /**
     * Messages are kept only in this in-memory map, so they are lost when the process ends; the
     * Easemob SDK keeps its messages in a local database.
     */
    private final Map<String, EMMessage> messages = new ConcurrentHashMap<String, EMMessage>();
    private final List<String> pending = new ArrayList<String>();
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EMChatManager");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile String currentUser;
    private volatile boolean connected;
    /** Raised on every login, so a poller of an earlier session stops. */
    private volatile int session;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject envelope;
                try {
                    envelope = call("chat-login", true, null, "username", username, "password", password);
                } catch (IOException e) {
                    callback.onError(NETWORK_ERROR, e.getMessage());
                    return;
                }
                if (envelope.optInt("errorCode", NETWORK_ERROR) != 0) {
                    callback.onError(envelope.optInt("errorCode", NETWORK_ERROR), errorText(envelope));
                    return;
                }
                currentUser = username;
                connected = true;
                if (EMChat.getInstance().context != null) {
                    PathUtil.getInstance().initDirs(username, EMChat.getInstance().context);
                }
                startPolling(username, ++session);
                callback.onSuccess();
            }
        });
    }

    public void logout() {
        connected = false;
        currentUser = null;
        session++;
        synchronized (pending) {
            pending.clear();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public EMMessage getMessage(String msgId) {
        return msgId == null ? null : messages.get(msgId);
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        send(message, callback);
    }

    public void sendGroupMessage(EMMessage message, EMCallBack callback) {
        message.chatType = EMMessage.ChatType.GroupChat;
        send(message, callback);
    }

    public List<String> getContactUserNames() throws EaseMobException {
        String user = requireUser();
        JSONObject envelope = checked(get("chat-contacts", "username", user));
        JSONArray names = envelope.optJSONArray("result");
        List<String> result = new ArrayList<String>();
        for (int i = 0; names != null && i < names.length(); i++) {
            result.add(names.optString(i));
        }
        return result;
    }

    public void acceptInvitation(String username) throws EaseMobException {
        contactAction("accept", username, null);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        contactAction("refuse", username, null);
    }

    // ---- used by the other classes of this stand-in

    /** One friend-list change of the logged-in user (EMContactManager and the invitations). */
    void contactAction(String action, String target, String reason) throws EaseMobException {
        String user = requireUser();
        try {
            checked(call("chat-contact", true, null, "username", user, "target", target,
                    "action", action, "reason", reason));
        } catch (IOException e) {
            throw new EaseMobException(e.getMessage());
        }
    }

    /** Broadcasts the messages that came before EMChat.setAppInited. */
    void deliverPending() {
        List<String> ids;
        synchronized (pending) {
            ids = new ArrayList<String>(pending);
            pending.clear();
        }
        for (String id : ids) {
            EMChat.getInstance().broadcastNewMessage(id);
        }
    }

    // ---- sending

    private void send(final EMMessage message, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    callback.onError(NETWORK_ERROR, "not logged in");
                    return;
                }
                if (message.getFrom() == null) {
                    message.setFrom(currentUser);
                }
                List<String> params = new ArrayList<String>();
                add(params, "msgId", message.getMsgId());
                add(params, "from", message.getFrom());
                add(params, "to", message.getTo());
                add(params, "chatType", message.getChatType().name());
                add(params, "type", message.getType().name());
                add(params, "time", String.valueOf(message.getMsgTime()));
                File file = null;
                MessageBody body = message.getBody();
                if (body instanceof TextMessageBody) {
                    add(params, "text", ((TextMessageBody) body).getMessage());
                } else if (body instanceof ImageMessageBody) {
                    ImageMessageBody image = (ImageMessageBody) body;
                    add(params, "width", String.valueOf(image.getWidth()));
                    add(params, "height", String.valueOf(image.getHeight()));
                    file = new File(image.getLocalUrl());
                } else if (body instanceof VoiceMessageBody) {
                    VoiceMessageBody voice = (VoiceMessageBody) body;
                    add(params, "length", String.valueOf(voice.getLength()));
                    file = new File(voice.getLocalUrl());
                }
                if (file != null && !file.isFile()) {
                    callback.onError(NETWORK_ERROR, "file not found: " + file);
                    return;
                }
                JSONObject envelope;
                try {
                    envelope = call("chat-send", true, file, params.toArray(new String[params.size()]));
                } catch (IOException e) {
                    callback.onError(NETWORK_ERROR, e.getMessage());
                    return;
                }
                if (envelope.optInt("errorCode", NETWORK_ERROR) != 0) {
                    callback.onError(envelope.optInt("errorCode", NETWORK_ERROR), errorText(envelope));
                    return;
                }
                JSONObject result = envelope.optJSONObject("result");
                if (result != null) {
                    String url = absolute(result.optString("url", null));
                    if (body instanceof ImageMessageBody) {
                        ((ImageMessageBody) body).remoteUrl = url;
                        String thumb = absolute(result.optString("thumbnailUrl", null));
                        ((ImageMessageBody) body).thumbnailUrl = thumb != null ? thumb : url;
                    } else if (body instanceof VoiceMessageBody) {
                        ((VoiceMessageBody) body).remoteUrl = url;
                    }
                }
                messages.put(message.getMsgId(), message);
                callback.onSuccess();
            }
        });
    }

    private static void add(List<String> params, String key, String value) {
        params.add(key);
        params.add(value);
    }

    // ---- receiving

    private void startPolling(final String username, final int mySession) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected && session == mySession) {
                    try {
                        JSONObject envelope = get("chat-poll", "username", username);
                        if (envelope.optInt("errorCode", NETWORK_ERROR) == 0 && session == mySession) {
                            take(envelope.optJSONObject("result"));
                        } else {
                            EMChat.getInstance().log("poll refused: " + errorText(envelope));
                        }
                    } catch (Exception e) {
                        EMChat.getInstance().log("poll failed: " + e);
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "EMChatManager-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private void take(JSONObject result) throws JSONException {
        if (result == null) {
            return;
        }
        JSONArray list = result.optJSONArray("messages");
        for (int i = 0; list != null && i < list.length(); i++) {
            EMMessage message = toMessage(list.getJSONObject(i));
            messages.put(message.getMsgId(), message);
            boolean hold;
            synchronized (pending) {
                hold = !EMChat.getInstance().isAppInited();
                if (hold) {
                    pending.add(message.getMsgId());
                }
            }
            if (!hold) {
                EMChat.getInstance().broadcastNewMessage(message.getMsgId());
            }
        }
        JSONArray events = result.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String user = event.optString("user");
            String kind = event.optString("event");
            if ("invited".equals(kind) && options.acceptInvitationAlways) {
                try {
                    acceptInvitation(user);
                } catch (EaseMobException e) {
                    EMChat.getInstance().log("accept " + user + " failed: " + e.getMessage());
                }
                continue;
            }
            EMContactListener listener = EMContactManager.getInstance().listener;
            if (listener == null) {
                continue;
            }
            List<String> users = new ArrayList<String>();
            users.add(user);
            if ("invited".equals(kind)) {
                listener.onContactInvited(user, event.optString("reason"));
            } else if ("agreed".equals(kind)) {
                listener.onContactAgreed(user);
            } else if ("refused".equals(kind)) {
                listener.onContactRefused(user);
            } else if ("added".equals(kind)) {
                listener.onContactAdded(users);
            } else if ("deleted".equals(kind)) {
                listener.onContactDeleted(users);
            }
        }
    }

    /** Attachments are to be stored under the user's folders of PathUtil, named as in their URL. */
    private EMMessage toMessage(JSONObject json) throws JSONException {
        EMMessage.Type type;
        try {
            type = EMMessage.Type.valueOf(json.optString("type", "TXT"));
        } catch (IllegalArgumentException e) {
            type = EMMessage.Type.TXT;
        }
        EMMessage message = EMMessage.createReceiveMessage(type);
        message.setMsgId(json.getString("msgId"));
        message.setFrom(json.optString("from", null));
        message.setTo(json.optString("to", null));
        message.setMsgTime(json.optLong("time", System.currentTimeMillis()));
        if ("GroupChat".equals(json.optString("chatType"))) {
            message.chatType = EMMessage.ChatType.GroupChat;
        }
        String url = absolute(json.optString("url", null));
        switch (type) {
            case TXT:
                message.addBody(new TextMessageBody(json.optString("text", "")));
                break;
            case IMAGE: {
                ImageMessageBody image = new ImageMessageBody(localFile(PathUtil.getInstance().getImagePath(), url));
                image.remoteUrl = url;
                String thumb = absolute(json.optString("thumbnailUrl", null));
                image.thumbnailUrl = thumb != null ? thumb : url;
                image.width = json.optInt("width", image.width);
                image.height = json.optInt("height", image.height);
                message.addBody(image);
                break;
            }
            case VOICE: {
                VoiceMessageBody voice = new VoiceMessageBody(
                        localFile(PathUtil.getInstance().getVoicePath(), url), json.optInt("length", 0));
                voice.remoteUrl = url;
                message.addBody(voice);
                break;
            }
            default:
                break;
        }
        return message;
    }

    private static File localFile(File dir, String url) {
        String name = url == null ? String.valueOf(System.currentTimeMillis())
                : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return dir != null ? new File(dir, name) : new File(name);
    }

    // ---- HTTP

    private String requireUser() throws EaseMobException {
        String user = currentUser;
        if (!connected || user == null) {
            throw new EaseMobException("not logged in");
        }
        return user;
    }

    /** A server-relative URL is made absolute against the chat server. */
    private static String absolute(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = EMChatConfig.getInstance().getStorageUrl();
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static String errorText(JSONObject envelope) {
        return envelope.optString("errorMsg", envelope.optString("msg", "errorCode " + envelope.opt("errorCode")));
    }

    private static JSONObject checked(JSONObject envelope) throws EaseMobException {
        if (envelope.optInt("errorCode", NETWORK_ERROR) != 0) {
            throw new EaseMobException(errorText(envelope));
        }
        return envelope;
    }

    private JSONObject get(String path, String... params) throws EaseMobException {
        try {
            return call(path, false, null, params);
        } catch (IOException e) {
            throw new EaseMobException(e.getMessage());
        }
    }

    /** params are key, value pairs; null values are left out. POST sends a form, or multipart with a file. */
    private JSONObject call(String path, boolean post, File file, String... params) throws IOException {
        String url = EMChatConfig.getInstance().getStorageUrl() + path;
        Request.Builder request = new Request.Builder();
        if (!post) {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                throw new IOException("bad chat server URL: " + url);
            }
            HttpUrl.Builder query = parsed.newBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    query.addQueryParameter(params[i], params[i + 1]);
                }
            }
            request.url(query.build()).get();
        } else if (file == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    form.add(params[i], params[i + 1]);
                }
            }
            request.url(url).post(form.build());
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    form.addFormDataPart(params[i], params[i + 1]);
                }
            }
            form.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            request.url(url).post(form.build());
        }
        Response response = http.newCall(request.build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " from " + path);
            }
            return new JSONObject(response.body().string());
        } catch (JSONException e) {
            throw new IOException("no JSON from " + path + ": " + e.getMessage());
        } finally {
            response.close();
        }
    }
}
