/*
 * One track entry, as held in CommentCallback's tracks list, carrying url, title, artist,
 * duration, an explicit flag and a track number through plain getters and setters.
 */
package com.privara.model3;

public class Reply {
    private String url;
    private int duration;
    private String title;
    private String artist;
    private boolean explicit;
    /**
     * trackNumber is stored as given; no code here ties it to the track's position in a list.
     */
    private int trackNumber;

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExplicit(boolean mExplicit) {
        this.explicit = mExplicit;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getDuration() {
        return duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public String getUrl() {
        return url;
    }

}
