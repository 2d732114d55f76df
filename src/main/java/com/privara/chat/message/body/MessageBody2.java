/*
 * Abstract base of all message bodies: numeric type codes, a type getter and JSON serialization,
 * with toString returning the JSON text.
 */
package com.privara.chat.message.body;

import org.json.JSONObject;

public abstract class MessageBody2 {
	public static final int TEXT = 1;
	public static final int MEDIA = 2;
	public static final int AUDIO = 5;
	public static final int IMAGE = 4;
	public static final int COMMAND = 7;
	public abstract int getType(); // TEXT, IMAGE, AUDIO, MEDIA, COMMAND
	public abstract JSONObject toJson();
	
	@Override
	public String toString() {
		return toJson().toString();
	}
}
