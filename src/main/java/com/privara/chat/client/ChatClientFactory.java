/*
 * Creates the shared ChatManager lazily on the first call and returns that same object afterwards.
 * The fixed type constant chooses the implementation, and it is set to the Easemob provider.
 */
package com.privara.chat.client;

import com.privara.App;
import com.privara.chat.ChatManager;
import com.privara.chat.client.easemob.EasemobImProvider;

public class ChatClientFactory {
	private static final int TYPE_EASEMOB = 1;
	private static final int TYPE_ALT = 2;
	private static final int activeType = TYPE_EASEMOB;
	private static ChatManager instance = null;
	
	public static ChatManager getInstance() {
		if (instance == null) {
			
			switch (activeType) {
			case TYPE_EASEMOB: instance = new EasemobImProvider(App.getApp());
			break;
			// A type with no case leaves instance null, so every call returns null and tries to
			// build it again.
			default: ;
			}
		}
		return instance;
	}
}
