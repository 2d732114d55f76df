/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.MessageBody (not served by any
 * registry): the common type of the bodies an EMMessage carries.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
