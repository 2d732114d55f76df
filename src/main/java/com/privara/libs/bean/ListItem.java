package com.privara.libs.bean;

/**
 * One row of a game's article list: either a section header (header true, no id) or an article
 * of the section's type, which may be a series or a video.
 */
public class ListItem {
	private int type;
	private String typeName;
	private int id;
	private String title;
	private String updateTime;
	private boolean series;
	private boolean video;
	private boolean header;

	public ListItem(int type, String typeName, int id, String title, String updateTime, boolean series,
			boolean video, boolean header) {
		this.type = type;
		this.typeName = typeName;
		this.id = id;
		this.title = title;
		this.updateTime = updateTime;
		this.series = series;
		this.video = video;
		this.header = header;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isSeries() {
		return series;
	}
}
