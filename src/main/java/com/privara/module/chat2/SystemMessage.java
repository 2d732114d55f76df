/*
 * Holds one system notice with its title, content, link target and flags; handleSystemPush builds
 * it and stores it through SystemMessageDao.
 */
package com.privara.module.chat2;

public class SystemMessage {
	/**
	 * Numeric fields start at -1 and strings at null until set. handleSystemPush sets user to -1
	 * for a notice sent to all users and sets status to 1, which matches the default.
	 */
	private int id = -1;
	private int status = 1;
	private String title = null;
	private String content = null;
	private int type = -1;
	private int linkType = -1;
	private String link = null;
	private boolean istop = false;
	private boolean ispush = false;
	private long time = -1l;
	private int user = -1;
	/**
	 * These are the values meant for linkType; the class does not check that linkType is one of
	 * them.
	 */
	public static final int LINK_TYPE_PAGE = 1;
	public static final int LINK_TYPE_URL = 2;
	/**
	 * Used as the title of a newly created system bundle in handleSystemPush.
	 */
	public static final String DEFAULT_TITLE = "系统消息";

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIstop(boolean istop) {
		this.istop = istop;
	}

	public long getTime() {
		return time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}

	public int getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getStatus() {
		return status;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public String getTitle() {
		return title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getLink() {
		return link;
	}

	public boolean isIstop() {
		return istop;
	}

	public boolean isIspush() {
		return ispush;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// Only linkType and link are printed, with a null link shown as empty, e.g. "[ linkType:2
		// link: ]".
		StringBuilder builder = new StringBuilder();
		builder.append("[ linkType:");
		builder.append(linkType);
		builder.append(" link:");
		builder.append(link == null ? "" : link);
		builder.append(" ]");
		return builder.toString();
	}
}
