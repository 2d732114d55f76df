package com.privara.model.forum;

import android.text.TextUtils;

import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One floor (reply) of a forum topic, with the comments under it. In the "my replies" list it
 * also carries its topic (tid, subject, reply count) and forum (logo, name). A floor with format
 * content is HTML: getContent then gives the format content instead of the plain text.
 */
public class CommentCallback implements com.privara.model.topic.CommentCallback {
	private String id;
	private String tid;
	private String subject;
	private String forumLogo;
	private String forumName;
	private boolean active;
	private boolean admin;
	private boolean best;
	private int commentCount;
	private String createTime;
	private int floor;
	private int replier;
	private String content;
	private String formatContent;
	private boolean hasPicture;
	private List<String> thumbnailUrls;
	private List<String> imageUrls;
	private int targetIndex = -1;
	private List<Reply> comments;
	private boolean expanded;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostId() {
		return id;
	}

	public String getTopicId() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTopicTitle() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getForumImageUrl() {
		return forumLogo;
	}

	public void setForumLogo(String forumLogo) {
		this.forumLogo = forumLogo;
	}

	public String getForumTitle() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isBest() {
		return best;
	}

	public void setBest(boolean best) {
		this.best = best;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getReplyCount() {
		return commentCount;
	}

	/**
	 * In the "my replies" list the count shown is the topic's reply count.
	 */
	public void setReplies(int replies) {
		this.commentCount = replies;
	}

	public String getTime() {
		return createTime;
	}

	public String getPostTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getUserId() {
		return replier;
	}

	public void setReplier(int replier) {
		this.replier = replier;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setAuthor(User author) {
		this.user = author;
	}

	public String getContent() {
		return isHtml() ? formatContent : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setText(String text) {
		this.content = text;
	}

	public void setFormatContent(String formatContent) {
		this.formatContent = formatContent;
	}

	public boolean isHtml() {
		return !TextUtils.isEmpty(formatContent);
	}

	public boolean isHtmlContent() {
		return isHtml();
	}

	public boolean isTextPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public List<String> getThumbnails() {
		return thumbnailUrls;
	}

	public void setThumbnailUrls(List<String> thumbnailUrls) {
		this.thumbnailUrls = thumbnailUrls;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public List<String> getFullImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public List<Reply> getComments() {
		return comments;
	}

	public List<Reply> getReplies() {
		return comments;
	}

	public void setComments(List<Reply> comments) {
		this.comments = comments;
	}

	/**
	 * The new comment goes to the end and counts towards the comment count.
	 */
	public void addReply(Reply reply) {
		if (comments == null) {
			comments = new ArrayList<Reply>();
		}
		comments.add(reply);
		commentCount++;
	}

	/**
	 * An index outside the list changes nothing.
	 */
	public void removeReply(int index) {
		if (comments != null && index >= 0 && index < comments.size()) {
			comments.remove(index);
			if (commentCount > 0) {
				commentCount--;
			}
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * CommentAdapter reports a deleted reply by its position, which is its index here.
	 */
	@Override
	public void onCommentDeleted(int position) {
		removeReply(position);
	}
}
