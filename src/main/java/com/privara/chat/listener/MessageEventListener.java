/*
 * Notified of three per-message events: a new arrival, delivery, and being read.
 */
package com.privara.chat.listener;

import com.privara.chat.message.ChatMessage;

/**
 * 消息事件监听器
 */
public interface MessageEventListener {
    public void onNewMessage(ChatMessage message);
    public void onDelivered(ChatMessage message);
    public void onRead(ChatMessage message);
}
