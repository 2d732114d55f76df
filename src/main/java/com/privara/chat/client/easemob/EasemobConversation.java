package com.privara.chat.client.easemob;

import android.content.Context;

import com.privara.chat.conversation.Conversation;

/**
 * A one-to-one or group conversation over Easemob. Messages are sent through the ChatManager and
 * kept by the base class; the SDK keeps no state of its own to refresh or sync here.
 */
public class EasemobConversation extends Conversation {

	public EasemobConversation(Context context, String peerId, String selfName) {
		super(context, peerId, selfName);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void sync() {
	}
}
