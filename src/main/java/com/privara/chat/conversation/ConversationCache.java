/*
 * Keeps up to 100 conversations in an LRU cache keyed by peer id, but only for the current user's
 * table index; for any other index, a conversation is opened fresh through ChatManager on every
 * call. A new conversation gets its table index, which creates its tables, before it is returned.
 * clear and evictAll both empty the cache.
 */
package com.privara.chat.conversation;

import android.support.v4.util.LruCache;

import com.privara.chat.ChatManager;
import com.privara.module.user.UserCenter;

public class ConversationCache {
	private static ConversationCache instance = null;
	
	private LruCache<String, Conversation> conversations = null;

	private ConversationCache() {
		this.conversations = new LruCache<String, Conversation>(100);
	}
	
	public static ConversationCache getInstance() {
		if (null == instance) {
			instance = new ConversationCache();
		}
		
		return instance;
	}
	
	public Conversation getConversation(String user, int tableIndex) {
		if (user == null) return null;
		
		Conversation conv = null;
		if (tableIndex == UserCenter.getCurrentUid()) {
			conv = conversations.get(user);
		}

		if (null == conv) {
			conv = ChatManager.getInstance().openConversation(user);
			conv.setTableIndex(tableIndex);
			if (tableIndex == UserCenter.getCurrentUid()) {
				conversations.put(user, conv);
			}
		}
		
		return conv;
	}
	
	public void clear() {
		this.conversations.evictAll();
	}
	
	public void evictAll() {
		this.conversations.evictAll();
	}
}
