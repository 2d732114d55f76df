package com.privara.libs.bean;

/**
 * One screenshot of a game.
 */
public class GameImage {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
