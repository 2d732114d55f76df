package com.privara.libs.bean;

import java.io.Serializable;

/**
 * A user's comment on a game or video (the comment type and link id say which), with its votes.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int commentId;
	private int commentType;
	private int linkId;
	private int userId;
	private int gameId;
	private String avatar;
	private String nick;
	private String mobile;
	private String content;
	private String updateTime;
	private int replyCount;
	private int upCount;
	private int downCount;
	private boolean upVoted;
	private boolean downVoted;
	private boolean valid;
	private boolean loaded;

	public Comment(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentId() {
		return commentId;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public int getLinkId() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setUid(int uid) {
		this.userId = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public boolean isUpVoted() {
		return upVoted;
	}

	public void setUpVoted(boolean upVoted) {
		this.upVoted = upVoted;
	}

	public void setUpStatus(boolean upStatus) {
		this.upVoted = upStatus;
	}

	public boolean isDownVoted() {
		return downVoted;
	}

	public void setDownVoted(boolean downVoted) {
		this.downVoted = downVoted;
	}

	public void setDownStatus(boolean downStatus) {
		this.downVoted = downStatus;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
