/*
 * Data holder for an album whose sections are Game objects, with one derived value:
 * formatPlayCount turns playCount into display text counted in units of 10000 with a "万次" or "次"
 * suffix.
 */
package com.privara.model;

import com.privara.game.state.Game;

import java.util.ArrayList;
import java.util.List;

public class Album {

	private int albumId;
	private String title;
	private String subtitle;
	/**
	 * Starts as an empty list, but setSections and the full constructor store whatever list they
	 * get, null included.
	 */
	private List<Game> sections = new ArrayList<Game>();
	private int episodeCount;
	private String coverUrl;
	private int playCount;
	private String description;

	public Album() {
		super();
	}

	public Album(int albumId, String title) {
		this();
		this.albumId = albumId;
		this.title = title;
	}

	public Album(int albumId, String title, String subtitle, List<Game> sections, int episodeCount,
			String coverUrl, int playCount, String description) {
		this();
		this.albumId = albumId;
		this.title = title;
		this.subtitle = subtitle;
		this.sections = sections;
		this.episodeCount = episodeCount;
		this.coverUrl = coverUrl;
		this.playCount = playCount;
		this.description = description;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setSections(List<Game> sections) {
		this.sections = sections;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addSection(Game section) {
		// Recreates the list when a null was stored, so adding after setSections(null) still
		// works.
		if (null == sections) {
			sections = new ArrayList<Game>();
		}
		sections.add(section);
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setEpisodeCount(int episodeCount) {
		this.episodeCount = episodeCount;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public List<Game> getSections() {
		return sections;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getEpisodeCount() {
		return episodeCount;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	/**
	 * Above 10000, a remainder under 1000 gives a whole number; otherwise the part below 1000 is
	 * dropped and one decimal shown. So 20500 gives "2万次", 12345 gives (12345 - 345) / 10000 =
	 * "1.2万次", and exactly 10000 stays "10000次".
	 */
	public String formatPlayCount() {
		return playCount > 10000 ? (playCount % 10000 < 1000 ? (playCount / 10000) + "万次"
				: (playCount - playCount % 1000) / 10000.0F + "万次") : (playCount + "次");
	}

	public String getDescription() {
		return description;
	}
}
