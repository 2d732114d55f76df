/*
 * Defines the abstract chat client that the rest of the chat package talks to; login, contacts,
 * chat rooms, conversations, sending, and voice recording and playback are all left to a subclass.
 * Callers reach the client through getInstance, which returns whatever ChatClientFactory supplies.
 * Conversation uses it to check isConnected and to pass outgoing messages to sendMessage. The
 * class itself keeps only the Android context, the self name and the listener references set
 * through its setters, while reset and onMessageReceived are empty hooks a subclass may override.
 */
package com.privara.chat;

import android.content.Context;

import com.privara.chat.client.ChatClientFactory;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.listener.ChatCallback;
import com.privara.chat.listener.ContactListener;
import com.privara.chat.listener.DoneCallback;
import com.privara.chat.listener.GroupListCallback;
import com.privara.chat.listener.MessageEventListener;
import com.privara.chat.listener.MessageListener;
import com.privara.chat.listener.ProgressListener;
import com.privara.chat.listener.UserListListener;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageRenderer;

import java.util.List;

/**
 * 用户与服务器之间的连接管理类
 */
public abstract class ChatManager {
	/**
	 * Kept for subclasses and set once by the constructor.
	 */
	protected Context context = null;
	/**
	 * Returned by getSelfName; there is no setter here, so only a subclass can change it.
	 */
	protected String selfName = "my_self";

    protected ChatCallback connectionCallback = null;
    protected ContactListener contactListener = null;
    private MessageListener messageListener;
    private UserListListener listListener;
    private GroupListCallback groupListener;
    protected MessageEventListener eventListener = null;


	protected ChatManager(Context context) {
		this.context = context;
	}

    public String getSelfName() {
        return selfName;
    }
    public void setConnectionCallback(ChatCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setContactListener(ContactListener contactListener) {
        this.contactListener = contactListener;
    }

	/**
	 * Conversation calls this on every send and resend check, so the factory decides which client
	 * handles those messages.
	 */
	public static ChatManager getInstance() {
		return ChatClientFactory.getInstance();
	}


	public void reset() {
	}


    public abstract void addContact(String contactId);

    public abstract void login(String name, String password);

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setListListener(UserListListener listListener) {
        this.listListener = listListener;
    }

    public void setGroupListener(GroupListCallback groupListener) {
        this.groupListener = groupListener;
    }

    public void setEventListener(MessageEventListener eventListener) {
        this.eventListener = eventListener;

    }


    public abstract void stopRecording(boolean sendMsg);

    public abstract void initSdk();
    public abstract void deleteContact(String contactId);
    public abstract void acceptInvitation(String contactId);
    public abstract void leaveChatRoom(String roomId);
    public abstract boolean isConnected();
    public abstract List<String> getContacts();

    public abstract Conversation openConversation(String remoteId);
    public abstract void playVoice(ChatMessage message, DoneCallback callback);
    /**
     * Conversation calls this only after checking isConnected and setting the message status to
     * STATUS_SENDING.
     */
    public abstract void sendMessage(Conversation conv, ChatMessage message);
    public abstract void startRecording(Conversation conv, ProgressListener callback);
    public abstract void logout();


    public abstract void refuseInvitation(String contactId);
    public abstract void joinChatRoom(String roomId);
    public abstract void setAppInited();
    public abstract MessageRenderer getMessageRenderer();
    public abstract List<String> getRoomMembers(String roomId, int num);
    public abstract String getImAccount(int uid);
    public abstract List<Integer> toIds(List<String> ids);

    public abstract void stopVoice();

    public abstract int getUidByAccount(String remoteId);
    public void onMessageReceived(ChatMessage message) {
    }
}
