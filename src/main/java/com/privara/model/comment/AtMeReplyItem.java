package com.privara.model.comment;

/**
 * A reply to the current user ("@me"): who replied (fromUid) to whom (toUid), where (fromPlace,
 * e.g. a post or a comment), what was replied to (data) and the reply itself. linkId says what a
 * click opens (1 the comment list, otherwise the topic) and linkValue the topic id.
 */
public class AtMeReplyItem {
	private String fromPlace;
	private boolean active;
	private int fromUid;
	private int toUid;
	private String createTime;
	private String data;
	private String dataType;
	private int linkId;
	private String linkValue;
	private String replyContent;

	public String getNickName() {
		return fromPlace;
	}

	public void setFromPlace(String fromPlace) {
		this.fromPlace = fromPlace;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public int getReplyUid() {
		return toUid;
	}

	public void setToUid(int toUid) {
		this.toUid = toUid;
	}

	public String getPostTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getType() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public String getTid() {
		return linkValue;
	}

	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}

	public String getContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
