/*
 * Plain data holder for one titled media entry: descriptive strings (cover, poster, actor,
 * director, genre, language, studio, region), numeric values (score, count, rank, runtime, year,
 * viewCount) and two flags (free, hd). Every member is a direct getter or setter with no
 * validation, so values pass through unchanged; unset numbers read 0, unset strings null and flags
 * false.
 */
package com.privara.model3;

public class CommunityData {
    private String cover;
    private String poster;
    /**
     * Held as an array rather than a list; setTags stores and getTags returns the same array
     * reference, so edits a caller makes to that array show in this object.
     */
    private String[] tags;
    private String actor;
    private String director;
    private String genre;
    private String language;
    private String studio;
    private String region;
    /**
     * score and count are whole numbers; any scale is left to the code that fills them.
     */
    private int score;
    private int count;


    private String title;
    private String summary;
    private int rank;
    /**
     * runtime, year and viewCount are raw ints with no unit or range enforced here.
     */
    private int runtime;
    private int year;
    private int viewCount;
    /**
     * free and hd are independent flags; no rule ties them together.
     */
    private boolean free;
    private boolean hd;

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isFree() {
        return free;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    public boolean isHd() {
        return hd;
    }

    public String getTitle() {
        return title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDirector() {
        return director;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPoster() {
        return poster;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getCover() {
        return cover;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public int getRank() {
        return rank;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getActor() {
        return actor;
    }

    public String getSummary() {
        return summary;
    }

    public String getGenre() {
        return genre;
    }

    public String getLanguage() {
        return language;
    }

    public String getStudio() {
        return studio;
    }

    public String getRegion() {
        return region;
    }

    public int getScore() {
        return score;
    }

    public int getCount() {
        return count;
    }

    public String[] getTags() {
        return tags;
    }


}
