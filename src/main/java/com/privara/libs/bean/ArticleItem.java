package com.privara.libs.bean;

import java.io.Serializable;

/**
 * An article or video of a game, opened by id; up and down states above 0 mean the user voted.
 */
public class ArticleItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String title;
	private int commentCount;
	private String imageUrl;
	private String date;
	private int viewCount;
	private String editor;
	private String intro;
	private String videoUrl;
	private int upState;
	private int downState;

	public ArticleItem(int id) {
		this.id = id;
	}

	public int a() {
		return id;
	}

	public int getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDate() {
		return date;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getEditor() {
		return editor;
	}

	public String getIntro() {
		return intro;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getUpState() {
		return upState;
	}

	public int getDownState() {
		return downState;
	}
}
