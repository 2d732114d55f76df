/*
 * Holds one conversation's messages in memory and mirrors every change into MessageDatabase under
 * the conversation's table index. The list is kept newest first: new sent or received messages go
 * to the front, while pages read from storage are appended at the back, so the last element is the
 * oldest and marks where the next page starts. Outgoing messages are stamped and given a status,
 * and are handed to ChatManager when connected. Status changes are written back and reported to
 * the single ConversationListener. setTableIndex should run before saving, since it creates the
 * tables the database writes to.
 */
package com.privara.chat.conversation;

import android.content.Context;

import com.privara.chat.ChatManager;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class of a conversation
 */
public abstract class Conversation {

	/**
	 * onMessagesLoaded, and onLoadEmpty after a background load, are called on the loader thread
	 * that toggleLoadMore starts, not on the caller's thread.
	 */
	public static interface ConversationListener {
		public void onMessageSent(ChatMessage message);
		public void onMessageFailed(ChatMessage message);
		public void onMessageAdded(ChatMessage message);
        public void onMessagesLoaded(List<ChatMessage> messages, int total);
        public void onLoadEmpty();
	}
	
	/**
	 * Instances fields definition
	 */
	protected String peerId = null; // peerId for p2p chat, or groupid for group chat

	private String peerName = null;
	private boolean isGroup = false;
    private List<ChatMessage> messages = null;	
    private MessageDatabase database = null;
	/**
	 * Suffix of the database tables used; it stays -1 until setTableIndex, and the database treats
	 * any negative value as 0.
	 */
	private int tableIndex = -1;
    private final int pageSize = 50;
    /**
     * Stops toggleLoadMore from starting a second loader while one is flagged; volatile because
     * the loader thread may clear it.
     */
    private volatile boolean loading = false;
	
	private ConversationListener listener = null;
	
	public int getTableIndex() {
		return tableIndex;
	}
	
	public void setTableIndex(int index) {
		this.tableIndex = index;
		
		this.database.ensureTables(index);
	}
	
	public void setListener(ConversationListener listener) {
		this.listener = listener;
	}
	
	protected Conversation(Context context, String peerId, String peerName) {
		this.peerId = peerId;
		this.peerName = peerName;
		
		// Synchronized because the loader thread appends pages while other callers add new
		// messages at the front.
		this.messages = Collections.synchronizedList(new ArrayList<ChatMessage>());
		this.database = MessageDatabase.getInstance(context);
	}

	public String getPeerId() {
		return peerId;
	}

	public String getPeerName() {
		return peerName;
	}
	
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	
	public boolean isGroupChat() {
		return isGroup;
	}
	
	public void setPeerName(String peer) {
		this.peerName = peer;
	}
	

	private ChatMessage lastMessage() {
		if (messages != null && messages.size() > 0) {
			return messages.get(messages.size() - 1);
		}
		
		return null;
	}
	
	public ChatMessage firstMessage() {
		if (messages != null && messages.size() > 0) {
			return messages.get(0);
		}

		return null;
	}
	
	public void addMessage(ChatMessage message) {
        messages.add(0, message); //将新消息加入消息列表，包括单条消息和群聊消息
        database.saveMessage(tableIndex, message);
		
		if (listener != null) {
			listener.onMessageAdded(message);
		}
	}
	
	public void updateMessage(ChatMessage message) { //更新消息
		database.updateMessage(tableIndex, message);
	}

	
	public void markFailed(ChatMessage message) {
		message.setStatus(ChatMessage.STATUS_FAILED);
		database.updateMessage(tableIndex, message);

		if (listener != null) {
			listener.onMessageFailed(message);
		}
	}
	
	public void markSent(ChatMessage message) {
		message.setStatus(ChatMessage.STATUS_SENT);
		database.updateMessage(tableIndex, message);
		if (listener != null) {
			listener.onMessageSent(message);
		}
	}
	
	/**
	 * Retries only a failed message, and only while connected; otherwise nothing happens. The
	 * SENDING status is not written to the database here, so the stored row keeps STATUS_FAILED
	 * until markSent or markFailed updates it.
	 */
	public void resendMessage(ChatMessage message) {
        if (message.getStatusCode() == ChatMessage.STATUS_FAILED && ChatManager.getInstance().isConnected()) {
            message.setStatus(ChatMessage.STATUS_SENDING);
            ChatManager.getInstance().sendMessage(this, message);
        }
	}
	
	public void sendMessage(ChatMessage message) {
		message.setSent(true); //它是用来作区分消息的接受与发送的，发送为true
		// The group flag is what MessageDatabase uses to pick the group or chat
		// table.
		message.setGroup(isGroup);
		message.setToAddr(peerId); //设置目标地址是当前conv
		message.setFromAddr(this.peerName == null ? "" : this.peerName);
        long time = System.currentTimeMillis();
		message.setTime(time); //获取当前时间
		// The id is built from the send time, so time 1234 gives "s1234"; the database keys rows
		// by this id.
		message.setMessageId("s" + time);
		
		messages.add(0, message);
		
		// Drafts are never transmitted and are stored with STATUS_SENDING. Any other non-local
		// message becomes STATUS_FAILED while disconnected, which makes it eligible for
		// resendMessage.
		if (ChatMessage.STATUS_DRAFT != message.getStatusCode()) {
			// LOCAL messages are never transmitted and keep their status; only a connected,
			// non-local, non-draft message goes to ChatManager.sendMessage.
			if (!ChatManager.getInstance().isConnected() || ChatMessage.STATUS_LOCAL == message.getStatusCode()) {
				if (ChatMessage.STATUS_LOCAL != message.getStatusCode()) {
					message.setStatus(ChatMessage.STATUS_FAILED);
				} else {
                    message.setFromAddr("localhost"); //设置消息来源地址
				}
			} else { //网络可连接
                message.setStatus(ChatMessage.STATUS_SENDING); //要发的消息保存状态为正在发送
                ChatManager.getInstance().sendMessage(this, message);
			}
		} else {
			message.setStatus(ChatMessage.STATUS_SENDING);
		}
		
		database.saveMessage(tableIndex, message); //保存
		
		if (listener != null) {
			listener.onMessageAdded(message); //通知界面添加
		}
	}
	
	
	
	public void receiveMessage(ChatMessage message) {
		message.setSent(false); //接收
		
		addMessage(message);
	}
	

	public List<ChatMessage> getMessages() {
		return messages;
	}
	
	/**
	 * Group conversations match the group table's msgto column and one-to-one chats match the chat
	 * table's contact column. from is an exclusive upper time bound, and no bound applies when it
	 * is not positive.
	 */
	private List<ChatMessage> loadLocal(int count, long from) {
		if (this.isGroup) {
			return database.queryGroup(tableIndex, peerId, from, count);
		} else {
			return database.queryChat(tableIndex, peerId, from, count);
		}
	}
	
	private List<ChatMessage> fetchRemote(long from) {
		// Returns null, so loadPage yields null whenever no local rows match.
		return null;
	}
	
	private List<ChatMessage> loadPage(int count, long from) {
		List<ChatMessage> localMessages = loadLocal(count, from);    //优先在本地加载
		
		if (localMessages == null || localMessages.size() == 0) { //本地找不到向服务器请求
			List<ChatMessage> remoteMessages = fetchRemote(from);  
			if (remoteMessages != null && remoteMessages.size() > 0) { //本地找不到，从服务器找 ，找到就保存
				database.saveMessages(tableIndex, remoteMessages);
			}
			
			return remoteMessages;
		}
		
		return localMessages;
	}
	
	public abstract void refresh();
	
	public abstract void sync();
	

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Starts one background load when idle. With a listener set, loading stays true after the load
	 * and is cleared only through setLoading; without a listener the thread clears it. Calling
	 * again while the flag is set clears it and reports onLoadEmpty instead of loading.
	 */
	public void toggleLoadMore() {
		if (!loading) {
			loading = true;
			new Thread() {

				@Override
				public void run() {
					List<ChatMessage> messages = loadMore();  //开始加载消息
					if (messages != null && messages.size() > 0) {
						if (listener != null) {
							// The total is the size of the whole in-memory list after loadMore
							// appended the page.
							listener.onMessagesLoaded(messages, Conversation.this.messages.size());
						}
						else {
							loading = false;
						}
					} else {
						if (listener != null) {
							listener.onLoadEmpty();
						} else {
							loading = false;
						}
					}
				}
				
			}.start();
		} else {
			loading = false;
			if (listener != null) {
				listener.onLoadEmpty();
			}
		}
	}
	public List<ChatMessage> loadMore() {
		List<ChatMessage> messages = null; 
		
		// An empty list loads the newest page, because from -1 applies no time filter; otherwise
		// it loads the page before the oldest loaded message. Example: an oldest time of 5000
		// queries up to 50 rows with msgtime < 5000, newest first.
		if (this.messages.size() < 1) {
			messages = loadPage(pageSize, -1); 
		} else {
			ChatMessage lastChat = lastMessage(); //获取最后消息
			if (null != lastChat) {
				messages = loadPage(pageSize, lastChat.getTime()); //获取更早的一页消息
			}
		}
		
		if (messages != null && messages.size() > 0) {
			this.messages.addAll(messages);
		}
		
		return messages;
	}

	public ConversationListener getListener() {
		return listener;
	}

	/**
	 * Drops the message from the loaded list and from the stored rows.
	 */
	public void deleteMessage(ChatMessage message) {
		messages.remove(message);
		database.deleteMessage(tableIndex, message);
	}
}
