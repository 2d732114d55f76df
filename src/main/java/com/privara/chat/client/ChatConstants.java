/*
 * Shared chat constants: an app id, fixed user and host names, local directory names for images
 * and voice files, and a server base URL with relative request paths.
 */
package com.privara.chat.client;

public interface ChatConstants {
	public static final int appId = 5345536;
	
	public static final String adminUser = "demo_operator";
	public static final String selfId = "self";
	public static final String defaultHost = "localhost";
	
	/**
	 * EasemobMessageRenderer puts these names under the device cache path when the chat client is
	 * not connected.
	 */
	public static final String imageDirName = "chat_imgs";
	public static final String voiceDirName = "chat_voices";
	
	public static final String chatServerUrl = "http://chat.example/";
	public static final String userCreatePath = "user-create";
	public static final String groupCreatePath = "group-create";
	public static final String groupAddMemberPath = "group-addMember";
	public static final String groupDeleteMemberPath = "group-deleteMember";
	public static final String memberListPath = "member-list";
	public static final String usersPath = "users";
	
	public static final String activityListPath = "activity-list";
	public static final String lotteryCodewordPath = "codeword_lottery";
}
