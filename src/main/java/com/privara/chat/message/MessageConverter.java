/*
 * Converts between ChatMessage and another type T in both directions.
 */
package com.privara.chat.message;

public abstract class MessageConverter<T> {
	
	public abstract T fromMessage(ChatMessage message);

	public abstract ChatMessage toMessage(T object);
}
