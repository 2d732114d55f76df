package com.privara.libs.bean;

/**
 * One game category of the old category page: its type id, title, image, the number of games and
 * how many were added since the count last stored.
 */
public class CategoryItem {
	private int typeId;
	private String title;
	private String image;
	private int newCount;
	private int gameCount;

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}
}
