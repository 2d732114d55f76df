/*
 * Single-method callback that receives one ChatMessage at a time.
 */
package com.privara.chat.listener;

import com.privara.chat.message.ChatMessage;

public interface MessageListener {
    public void onMessage(ChatMessage message);
}
