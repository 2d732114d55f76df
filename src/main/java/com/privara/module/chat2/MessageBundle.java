package com.privara.module.chat2;

/**
 * One row of the conversation list: a private chat (type 1002, id = -uid), a game group chat
 * (type 1001, id = game id), the new-friends notice (type 1003, id Integer.MIN_VALUE), the system
 * messages (type 1004, id Integer.MAX_VALUE) or the group entry (type 1000). Stored by
 * MessageBundleDao. The icon is an image URL or "applabel:" plus a package name,
 * contact the IM account, toppos the pin order (above 0 is pinned).
 */
public class MessageBundle {
	private int id = 0;
	private int type = 0;
	private String title = null;
	private String brief = null;
	private String contact = null;
	private long timestamp = 0;
	private int unread = 0;
	private int toppos = 0;
	private boolean notify = true;
	private boolean floating = false;
	private String icon = null;
	private boolean visible = true;
	private String subtitle = null;
	private int reserveValue = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A group bundle is keyed by its group (game) id.
	 */
	public int getGroupId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setContent(String content) {
		this.brief = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAccount() {
		return contact;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTime() {
		return timestamp;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getUnreadCount() {
		return unread;
	}

	public int getToppos() {
		return toppos;
	}

	public void setToppos(int toppos) {
		this.toppos = toppos;
	}

	public int getTopOrder() {
		return toppos;
	}

	public void setTopOrder(int topOrder) {
		this.toppos = topOrder;
	}

	public int getSortKey() {
		return toppos;
	}

	public void setSortKey(int sortKey) {
		this.toppos = sortKey;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public boolean isNotifyEnabled() {
		return notify;
	}

	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notify = notifyEnabled;
	}

	public boolean isNotificationEnabled() {
		return notify;
	}

	/**
	 * The unread badge shows its number only for bundles that notify.
	 */
	public boolean isCountVisible() {
		return notify;
	}

	public boolean isFloating() {
		return floating;
	}

	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconUrl() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getReserveValue() {
		return reserveValue;
	}

	public void setReserveValue(int reserveValue) {
		this.reserveValue = reserveValue;
	}

	@Override
	public String toString() {
		return "[" + id + "," + type + "," + title + "," + contact + ",unread:" + unread + "]";
	}
}
