/*
 * Serializable description of shareable content. The constructor fixes imageUrl and content for
 * the object's lifetime, while title, description, target and share URLs, share type and share id
 * can be changed afterwards; isValid checks only three of them.
 */
package com.privara.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int shareType;
	private String title, description, targetUrl, shareUrl;
	/**
	 * Final, so the constructor is the only place these are set; getContent and getWeiboText both
	 * return content.
	 */
	private final String imageUrl, content;

	public ShareInfo(String title, String imageUrl, String content, String description, String targetUrl) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.content = content;
		this.description = description;
		this.targetUrl = targetUrl;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Requires title, description and targetUrl to be non-null and non-empty. shareUrl and
	 * shareType are not checked.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(targetUrl);
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getContent() {
		return content;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public int getShareType() {
		return shareType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * Has a setter only; nothing in this class reads it back.
	 */
	private String shareId;

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	/**
	 * The share text: the third constructor argument (the content TaskParser passes).
	 */
	public String getWeiboText() {
		return content;
	}
}
