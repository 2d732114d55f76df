package com.privara.libs.bean;

import java.io.Serializable;

/**
 * A gift or activity of the old gift screens: a type and an id, the codes handed out and how many
 * are left (remain and left count are the same number).
 */
public class ActivityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int id;
	private String title;
	private String name;
	private String date;
	private boolean expired;
	private int leftCount;
	private String cardNumber;
	private String cardCode;
	private String imageUrl;
	private String description;

	public ActivityInfo(int type, int id) {
		this.type = type;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public boolean isExpired() {
		return expired;
	}

	public int getRemain() {
		return leftCount;
	}

	public int getLeftCount() {
		return leftCount;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}
}
