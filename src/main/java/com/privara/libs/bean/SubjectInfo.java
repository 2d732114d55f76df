package com.privara.libs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A game subject (a themed list of games), opened by id and title.
 */
public class SubjectInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String subtitle;
	private int viewCount;
	private String coverUrl;
	private int gameCount;
	private String description;
	private List games;

	public SubjectInfo(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getGameCount() {
		return gameCount;
	}

	public String getDescription() {
		return description;
	}

	public List getGames() {
		return games;
	}
}
