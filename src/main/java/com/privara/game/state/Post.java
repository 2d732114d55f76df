/*
 * Holds one forum post or reply: content, image, author details, quote, counters, flags, and a
 * creation time with a derived relative-time text. setCreatedTime stores the raw time and at once
 * fills createdTimeText through timeAgo, measured against the clock at that call, so the text does
 * not update later; setCreatedTimeText can overwrite it afterwards. getNickname falls back to a
 * generated name when no nickname is set.
 */
package com.privara.game.state;

import android.text.TextUtils;

import com.privara.libs.utils.DateUtils;

import java.io.Serializable;

public class Post implements Serializable {

    /**
     * Stream version id that Java serialization checks when reading a Post.
     */
    private static final long serialVersionUID = 2L;
    private String imageUrl, content, createdTime, createdTimeText, nickname, avatarUrl, tagName, tagIcon;
    private String quoteAuthor, quoteContent, location;
    private int viewCount, shareCount, replyCount, score, rank, authorId, floor, playerNumber, upCount,position;
    private boolean hot, essence, locked, hidden;
    public static final int TYPE_NORMAL = 1, TYPE_TOP = 2;

    /**
     * The only constructor; it takes the position, and every other field starts at its default of
     * null, 0 or false.
     */
    public Post(int position){
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getUpCount() {
        return upCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public boolean isHot() {
        return hot;
    }

    public String getNickname() {
        // For a null or empty nickname, builds the name from a fixed prefix and playerNumber, so a
        // post with neither set shows the prefix followed by 0.
        if (TextUtils.isEmpty(nickname)) {
            return "玩家" + playerNumber;
        } else {
            return nickname;
        }
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCreatedTimeText() {
        return createdTimeText;
    }

    private static String timeAgo(String date, String pattern) {
        // Elapsed whole seconds between now and the parsed date, rounded toward zero by integer
        // division.
        long dateGap = (System.currentTimeMillis() - DateUtils.getTimeStampFromDateTime(date, pattern)) / 1000;
        // Gaps up to 60 seconds, including negative ones from a date in the future, give the fixed
        // just-posted text.
        if (dateGap <= 60) {
            return "刚刚发表";
        } else if (dateGap < 3600) {
            return dateGap / 60 + "分钟前";
        } else if (dateGap < 86400) {
            return dateGap / 3600 + "小时前";
        } else if (dateGap < 2592000) {
            // Months count as 30 days (2592000 s) and years as 360 days (31104000 s); e.g. 7200 s
            // gives 2 hours, 200000 s gives 2 days and 40000000 s gives 1 year.
            return dateGap / 86400 + "天前";
        } else if (dateGap < 31104000) {
            return dateGap / 2592000 + "个月前";
        } else {
            return dateGap / 31104000 + "年前";
        }
    }

    public boolean isEssence() {
        return essence;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTagName(String name) {
        this.tagName = name;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setEssence(boolean essence) {
        this.essence = essence;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPlayerNumber(int playerNumber) {
        this.playerNumber = playerNumber;
    }

    public void setCreatedTimeText(String createdTimeText) {
        this.createdTimeText = createdTimeText;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setQuoteAuthor(String quoteAuthor) {
        this.quoteAuthor = quoteAuthor;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getPosition() {
        return position;
    }

    public String getLocation() {
        return location;
    }

    public void incrementShareCount() {
        // Increments by one; setShareCount replaces the count outright.
        shareCount++;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public void incrementViewCount() {
        viewCount++;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public String getQuoteAuthor() {
        return quoteAuthor;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
        // Derived here, so the text follows the latest createdTime; a setCreatedTimeText made
        // before this call is overwritten, and timeAgo parses the time with the fixed pattern
        // yyyy-MM-dd HH:mm:ss.
        this.createdTimeText = timeAgo(createdTime, "yyyy-MM-dd HH:mm:ss");
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getFloor() {
        return floor;
    }
}
