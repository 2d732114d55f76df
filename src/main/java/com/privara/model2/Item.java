/*
 * Describes one list entry by id, name, code and description, with image, icon and color for
 * display, a link and target, and sort and level numbers. Each accessor stores or returns only its
 * own field, with no shared state.
 */
package com.privara.model2;

public class Item {

	/**
	 * id, sort and level default to 0 when never set; no comparison or ordering is defined in this
	 * class.
	 */
	private int id;
	private String name;
	private String code;
	private String description;
	private String imageUrl;
	/**
	 * link and target are kept as separate strings; nothing here joins or checks them.
	 */
	private String link;
	private String icon;
    private int sort;
	private int level;
    private String color;
    private String target;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSort(int sort) {
        this.sort = sort;
	}

	public void setCode(String code) {
        this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setTarget(String target) {
        this.target = target;
	}

	public int getSort() {
		return sort;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTarget() {
		return target;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setIcon(String icon) {
        this.icon = icon;
	}

	public int getLevel() {
		return level;
	}

	public void setColor(String color) {
        this.color = color;
	}

	public String getLink() {
		return link;
	}

	public String getIcon() {
		return icon;
	}

	public String getColor() {
		return color;
	}
	
}
