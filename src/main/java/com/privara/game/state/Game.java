/*
 * Bean for one game entry in lists and detail pages: ids, counts, text metadata, image URLs,
 * rating values, flags, an optional child list and a download task. It plugs into the ListTag list
 * base by mapping the tag overrides onto its own tagText and tagged fields, and three methods turn
 * play and comment counts into display text that switches to units of ten thousand above 10000.
 * Everything else is a plain accessor with no validation, so callers own the consistency of the
 * values they set.
 */
package com.privara.game.state;

import com.privara.libs.base.adapter.ListTag;
import com.privara.tools.download.DownloadTask;

import java.io.Serializable;
import java.util.List;

public class Game extends ListTag implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * position starts at -1 and sortOrder at 0; the other counters take the int default 0 until
	 * set.
	 */
	private int gameId, position = -1, sortOrder = 0, level, giftCount, likeCount, followCount, commentCount, visitCount, sortWeight, playCount, playTimes;
	private String title, coverUrl, description, thumbnailUrl, category, tags, platform, author, language, packageName;
	/**
	 * iconPath and bannerPath start as null, the same default every other String field here has.
	 */
	private String iconUrl, iconPath = null, bannerPath = null, shortDesc, alias, note, extra, size, updateTime, releaseDate, publisher, version, developer;
	private String downloadUrl;
	private boolean videoAvailable, guideAvailable;
	private boolean shareEnabled, commentEnabled, recommended, free, hot, top, featured, offline;
	private boolean subscribable, downloadable, forceUpdate;
	private boolean newArrival, editorPick, tagged, pinned, verified, enabled;
	private double rating, ratingScore, ratingWeight;
	/**
	 * transient keeps the task out of Java serialization, so a deserialized Game has a null task
	 * until setDownloadTask is called.
	 */
	private transient DownloadTask downloadTask = null;
	private List<String> tagList = null;
	/**
	 * Nested games; null until setChildren is called, and getChildren returns the stored list
	 * itself.
	 */
	private List<Game> children;
	private String tagText;
    private boolean installed;

	public static final int STATE_IDLE = 0, STATE_ACTIVE = 1;

	public Game() {
	}

	/**
	 * Sets only gameId; every other field keeps its default, position -1 included.
	 */
	public Game(int id) {
		this.gameId = id;
	}

    public String getTags() {
        return tags;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isTagged() {
	    // Reads the same field as isTag, so the ListTag view and this getter agree.
	    return tagged;
    }

    public String getCategory() {
        return category;
    }

    public String getSize() {
        return size;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void incrementPlayTimes() {
        // Adds one to playTimes; setPlayTimes replaces the value outright.
        playTimes++;
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    public boolean isGuideAvailable() {
        return guideAvailable;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public boolean isHot() {
        return hot;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isNew() {
        return newArrival;
    }

    public int getFollowCount() {
        return followCount;
    }

    public boolean isEditorPick() {
        return editorPick;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getAlias() {
        return alias;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTagList(List<String> tagList) {
        // Keeps the caller's list, not a copy, and getTagList hands back that same list; it is
        // separate from the tags string set by setTags.
        this.tagList = tagList;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public String getPlatform() {
        return platform;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isSubscribable() {
        return subscribable;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public DownloadTask getDownloadTask() {
		return downloadTask;
	}

    public List<String> getTagList() {
        return tagList;
    }

    public int getPosition() {
        // Returns -1 until setPosition runs.
        return position;
    }

    public int getSortOrder() {
		return sortOrder;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getBannerPath() {
		return bannerPath;
	}

	public List<Game> getChildren() {
		return children;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setRatingScore(double ratingScore) {
		this.ratingScore = ratingScore;
	}

	public void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setChildren(List<Game> children) {
		this.children = children;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getAuthor() {
		return author;
	}

	public void setRatingWeight(double ratingWeight) {
		this.ratingWeight = ratingWeight;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isFree() {
		return free;
	}

	public int getGameId() {
		return gameId;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * ListTag's tag text lives in tagText, which only setTagStr writes.
     */
    @Override
	public String getTagStr() {
		return tagText;
	}

    @Override
    public void setTagStr(String tagText) {
        this.tagText = tagText;
    }

    /**
     * isTag, setTag, isTagged and setTagged all share the tagged field, so either naming marks the
     * entry.
     */
    @Override
    public boolean isTag() {
        return tagged;
    }

    @Override
    public void setTag(boolean tag) {
        this.tagged = tag;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        this.videoAvailable = videoAvailable;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setGuideAvailable(boolean guideAvailable) {
        this.guideAvailable = guideAvailable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public double getRating() {
        return rating;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public double getRatingScore() {
        return ratingScore;
    }

    public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public double getRatingWeight() {
        return ratingWeight;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNew(boolean newArrival) {
        this.newArrival = newArrival;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setEditorPick(boolean editorPick) {
        this.editorPick = editorPick;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getDescription() {
        return description;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

	public void setSubscribable(boolean subscribable) {
		this.subscribable = subscribable;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

    public boolean isPinned() {
        return pinned;
    }

    public String getPlayCountText() {
        // Above 10000 the count is shown in units of ten thousand; when the remainder under 10000
        // is below 1000 only the whole quotient is printed, e.g. 20500 gives 2. 10000 itself is
        // not above the threshold and prints as 10000 with the plain suffix.
        if (playCount > 10000) {
            if (playCount % 10000 < 1000) {
                return playCount / 10000 + "万次";
            } else {
                // Drops the hundreds and below before dividing, so the one decimal is truncated,
                // not rounded: 12345 becomes 12000 / 10000f = 1.2, and 99999 becomes 9.9.
                float count = (playCount - playCount % 1000) / 10000f;
                return count + "万次";
            }
        } else {
            return playCount + "次";
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        // Only gameId and title appear; a null title prints as the text null.
        return "Game: [ID=" + gameId + ", title=" + title + "]";
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCommentCountText() {
        // Same thresholds as getPlayCountText applied to commentCount, e.g. 34567 gives (34567 -
        // 567) / 10000f = 3.4 and 30200 gives 3.
        if (commentCount > 10000) {
            if (commentCount % 10000 < 1000) {
                return commentCount / 10000 + "万条";
            } else {
                float count = (commentCount - commentCount % 1000) / 10000f;
                return count + "万条";
            }
        } else {
            return commentCount + "条";
        }
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRecordCountText() {
        // Formats playCount, the same value as getPlayCountText, with the other unit suffix; 15600
        // gives 1.5 and 5000 gives 5000.
        if (playCount > 10000) {
            if (playCount % 10000 < 1000) {
                return playCount / 10000 + "万条";
            } else {
                float count = (playCount - playCount % 1000) / 10000f;
                return count + "万条";
            }
        } else {
            return playCount + "条";
        }
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

	private boolean rated;
	/**
	 * A field of its own; setGameName does not change title.
	 */
	private String gameName;
	/**
	 * Separate from gameId: setId writes here, while getGameId still returns gameId.
	 */
	private int id;
	private int playerCount;

	public boolean isRated() {
		return rated;
	}

	public void setRated(boolean rated) {
		this.rated = rated;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}
}
