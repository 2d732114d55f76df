/*
 * Data holder for one comment, with paired accessors that share a field. getUserId and getFromUid,
 * with their setters, use userId, while getReplyToUserId and getToUid, with theirs, use
 * replyToUserId. Either name reads the value that the other one wrote.
 */
package com.privara.model.forum;

/**
 * A comment under a floor: from one user (uid) to another (toUid), on a post, with the id the
 * server gave it (replyId).
 */
public class Reply {
	/**
	 * id and replyId are separate fields, and setting one never changes the other.
	 */
	private String id;
	private String replyId;
	private String postId;
	private boolean admin;
	private String content;
	/**
	 * Ints, so a user id that was never set reads as 0.
	 */
	private int userId;
	private int replyToUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFromUid() {
		return userId;
	}

	public void setFromUid(int fromUid) {
		this.userId = fromUid;
	}

	public int getReplyToUserId() {
		return replyToUserId;
	}

	public void setReplyToUserId(int replyToUserId) {
		this.replyToUserId = replyToUserId;
	}

	public int getToUid() {
		return replyToUserId;
	}

	public void setToUid(int toUid) {
		this.replyToUserId = toUid;
	}
}
