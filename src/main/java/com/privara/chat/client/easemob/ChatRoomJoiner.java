/*
 * A Conversation whose refresh joins the chat room named by peerId on a new background thread and
 * logs any failure; sync does nothing.
 */
package com.privara.chat.client.easemob;

import android.content.Context;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.chat.ChatManager;
import com.privara.chat.conversation.Conversation;

public class ChatRoomJoiner extends Conversation {
	public ChatRoomJoiner(Context context, String peerId, String peerName) {
		super(context, peerId, peerName);
	}

	@Override
	public void sync() {
	}
	
	/**
	 * Each refresh starts a new thread running this same task, so repeated refreshes repeat the
	 * join call.
	 */
	private final Runnable joinTask = new Runnable() {
		@Override
		public void run() {
			try {
				ChatManager.getInstance().joinChatRoom(peerId);
			} catch (Exception e) {
				DebugLogger.writeError(e, "ChatRoom", "joinChatRoom err");
			}
		}
	};

	@Override
	public void refresh() {
		new Thread(joinTask).start();
	}
}
