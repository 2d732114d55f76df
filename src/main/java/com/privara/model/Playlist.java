/*
 * Holds a titled list of tracks with share info and play-state flags; all state is set and read
 * through plain accessors, with no checks between fields.
 */
package com.privara.model;

import java.util.List;

public class Playlist {

	/**
	 * Mutable track record with public fields; favorite starts false.
	 */
	public static class Track {
		public String url;
		public int size, duration;
		public String name, artist, album, cover;
		public boolean favorite = false;
	}

	/**
	 * Starts at -1, outside every list index, until setCurrentIndex is called; nothing here checks
	 * it against the size of tracks.
	 */
	private int currentIndex = -1;
	private boolean loading = false, repeat = false, shuffle = false;
	private List<Track> tracks;
	private String title;
	private ShareInfo shareInfo;

	public List<Track> getTracks() {
		return tracks;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public boolean isLoading() {
		return loading;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public boolean isShuffle() {
		return shuffle;
	}
}
