/*
 * Serializable record for a list entry with ids, counts, text fields, image URLs, tag lists and
 * flags, read and written through plain accessors. A second group of topic-style setters writes
 * into the same fields rather than separate ones, so one Detail can be filled either way and read
 * back through the first group's getters; only content, fid, formatContent, gameName, praiseCount
 * and updateTime have fields of their own. Because of that sharing, setters that target one field
 * overwrite each other and the last call wins.
 */
package com.privara.game.state;

import java.io.Serializable;
import java.util.List;

public class Detail implements Serializable {
    /**
     * Fixed stream version id that Java serialization compares on reading, in place of one
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int uid, count, weight, totalCount, sortIndex, pageSize;
    private String code, title, subtitle, author, description, source, badge, extraInfo;
    private String imageUrl, thumbnailUrl;
    /**
     * Both lists start as null, not empty, and stay null until the constructor, setTagList,
     * setExcludedTags or a topic setter fills them.
     */
    private List<String> tagList = null, excludedTags = null;
    private List<String> keywords;
    private boolean published, free, vip, adultOnly;

    public Detail() {
    }

    /**
     * Sets everything except title, subtitle, the flags and the other counts, which keep their
     * defaults of null, false and 0.
     */
    public Detail(int uid, String code, String author, String description, List<String> tagList, List<String> excludedTags, String imageUrl, String thumbnailUrl, int count) {
        this.uid = uid;
        this.code = code;
        this.author = author;
        this.description = description;
        this.tagList = tagList;
        this.excludedTags = excludedTags;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.count = count;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public void setAdultOnly(boolean adultOnly) {
        this.adultOnly = adultOnly;
    }

    public int getCount() {
        return count;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setExcludedTags(List<String> excludedTags) {
        this.excludedTags = excludedTags;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getBadge() {
        return badge;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPublished() {
        return published;
    }

    public int getWeight() {
        return weight;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getUid() {
        return uid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<String> getExcludedTags() {
        return excludedTags;
    }

    public boolean isAdultOnly() {
        return adultOnly;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    private boolean admin;
    private String content;
    private String fid;
    private String formatContent;
    private String gameName;
    private int praiseCount;
    private String updateTime;

    // The topic fields are kept as TopicListScheduler stores them: tid in title, subject in
    // author, createTime in code, replies in sortIndex, watchs in weight.
    public boolean isAsk() {
        // Reads vip: setAsk and setVip write the same flag, so either call decides what isAsk and
        // isVip return.
        return vip;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAsk(boolean ask) {
        this.vip = ask;
    }

    public void setAward(int award) {
        // Stored in totalCount, so getTotalCount returns the award.
        this.totalCount = award;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.code = createTime;
    }

    public void setDisplayOrder(int displayOrder) {
        // Stored in pageSize, so getPageSize returns the display order.
        this.pageSize = displayOrder;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGood(boolean good) {
        // Stored in free, so isFree reports the good flag.
        this.free = good;
    }

    public void setImageList(List<String> imageList) {
        // Writes tagList, the same field as setThumbnailUrls and setTagList; whichever of the
        // three runs last is what getTagList returns.
        this.tagList = imageList;
    }

    public void setImageUrls(List<String> imageUrls) {
        // Stored in excludedTags and read back through getExcludedTags.
        this.excludedTags = imageUrls;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReplies(int replies) {
        this.sortIndex = replies;
    }

    public void setReplyCount(int replyCount) {
        // Same target as setReplies, so the two calls are interchangeable.
        this.sortIndex = replyCount;
    }

    public void setSubject(String subject) {
        this.author = subject;
    }

    public void setSummary(String summary) {
        // Replaces description, the value set by the constructor or setDescription.
        this.description = summary;
    }

    public void setThumbnailUrls(List<String> thumbnailUrls) {
        this.tagList = thumbnailUrls;
    }

    public void setTid(String tid) {
        this.title = tid;
    }

    public void setTop(boolean top) {
        // Writes published, so isPublished reports the top flag.
        this.published = top;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWatchCount(int watchCount) {
        // Writes weight, the same field as setWeight.
        this.weight = watchCount;
    }

    public String getContent() {
        return content;
    }
}
