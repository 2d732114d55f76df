/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.TextMessageBody (not served by any
 * registry): the text of a chat message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
