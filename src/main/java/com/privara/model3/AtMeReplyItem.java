/*
 * Plain data holder for one item with cover, link, author, summary, date, name, duration, count,
 * finished flag and sort order, read and written only through getters and setters, with no checks
 * and no derived values.
 */
package com.privara.model3;

public class AtMeReplyItem {
    private int sortOrder;//排序
    /**
     * Until set, ints read 0, the boolean false and every String null.
     */
    private boolean finished;
    private int count;
    private String cover;
    private String url;
    /**
     * duration is a bare int; nothing in this class converts or bounds it.
     */
    private int duration;
    private String author;
    private String summary;
    /**
     * date is kept as text; no parsing or format check happens here.
     */
    private String date;
    private String name;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSummary() {
        return summary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }


}
