/*
 * Integer constants that tag chat messages: message types that ChatMessageFactory writes into a
 * payload's "type" field and that view holders match against, plus body kinds, roles and sides.
 */
package com.privara.module.chat.constant;

public class ChatMessageType {

	/**
	 * Message types run in order from 65536 (0x10000) up to 65550. A command body's subtype is
	 * compared against them; for example, 65546 to 65548 select the reward layout.
	 */
	public static final int TYPE_TEXT = 65536;
	public static final int TYPE_IMAGE = 65537;
	public static final int TYPE_VOICE = 65538;
	public static final int TYPE_GIFT = 65539;
	public static final int TYPE_SHARE_GIFT = 65540;
	public static final int TYPE_SHARE_ACT = 65541;
	public static final int TYPE_REWARD = 65542;
	public static final int TYPE_GOODS = 65543;
	public static final int TYPE_GOODS_LINK = 65544;
	public static final int TYPE_ACT_CARD = 65545;
	public static final int TYPE_REWARD_LINK = 65546;
	public static final int TYPE_REWARD_LINK_FLAG = 65547;
	public static final int TYPE_REWARD_MORE = 65548;
	public static final int TYPE_NOTICE = 65549;
	public static final int TYPE_SYSTEM = 65550;

	public static final int BODY_VOICE = 3;
	public static final int BODY_IMAGE = 2;
	public static final int BODY_TEXT = 1;
	public static final int BODY_COMMAND = 4;

	/**
	 * Roles use 0x09 and 0x0A, while the directions below use 0x0C for left and 0x0B for right.
	 */
	public static final int ROLE_LEFT = 0x09;
	public static final int ROLE_RIGHT = 0x0A;

	public static final int DIRECTION_LEFT = 0x0C;
	public static final int DIRECTION_RIGHT = 0x0B;

}
