/*
 * Plain holder for an item's title, subtitle, type, index, level, duration and order; every field
 * has a getter and setter, and unset values stay null or 0.
 */
package com.privara.model;

public class ItemInfo {

	private String title, subtitle;
	private int type, index;
    private int level;
	private int duration;
	/**
	 * Stored as given; nothing in this class sorts or compares by it.
	 */
	private int order;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}
}
