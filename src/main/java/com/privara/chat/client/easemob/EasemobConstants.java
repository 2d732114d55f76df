/*
 * Extends the shared chat constants with one fixed action string for new messages.
 */
package com.privara.chat.client.easemob;

import com.privara.chat.client.ChatConstants;

interface EasemobConstants extends ChatConstants {
	public static final String newMessageAction = 
			"easemob.newmsg.privara.yxd";
}
