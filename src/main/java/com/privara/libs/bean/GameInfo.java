package com.privara.libs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game of the old detail screens, opened by id, with its installable packages.
 */
public class GameInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String iconUrl;
	private String name;
	private int commentCount;
	private float score;
	private boolean favorite;
	private String version;
	private String packageName;
	private String downloadUrl;
	private String packageVersion;
	private String versionText;
	private String gameType;
	private String gameSize;
	private int downloadCount;
	private boolean downloadable;
	private int typeId;
	private int tagId;
	private boolean rated;
	private int ratingCount;
	private String category;
	private String size;
	private String developer;
	private String compatibility;
	private String introduction;
	private boolean selected;
	private boolean playable;
	private String imageUrl;
	private String author;
	private String description;
	private List<GamePackage> packages = new ArrayList<GamePackage>();

	public GameInfo(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getGameId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public float getScore() {
		return score;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public String getVersion() {
		return version;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public String getVersionText() {
		return versionText;
	}

	public String getGameType() {
		return gameType;
	}

	public String getGameSize() {
		return gameSize;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getTagId() {
		return tagId;
	}

	public boolean isRated() {
		return rated;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public String getCategory() {
		return category;
	}

	public String getSize() {
		return size;
	}

	public String getDeveloper() {
		return developer;
	}

	public String getCompatibility() {
		return compatibility;
	}

	public String getIntroduction() {
		return introduction;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isPlayable() {
		return playable;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPackageCount() {
		return packages.size();
	}

	public GamePackage getPackage(int index) {
		return packages.get(index);
	}

	/**
	 * One installable package of the game.
	 */
	public static class GamePackage implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;

		public int getId() {
			return id;
		}
	}
}
