/*
 * Holds one task-like order: plain bean fields, an optional parent order, child orders, a list of
 * Reward entries and an attached Attachment that supplies the game id, the attachment id and the
 * completeness check. Most members are plain accessors. The derived methods compute text or
 * numbers from the stored date strings against System.currentTimeMillis at call time, so their
 * results change as time passes. Several setters write fields that are read back under other
 * names: setContinuous writes active, setTaskId writes name, setTaskType writes amount, and
 * setAttachment writes the same field as setGameInfo.
 */
package com.privara.game.order;

import android.text.TextUtils;

import com.privara.game.state.Attachment;
import com.privara.libs.utils.DateUtils;

import java.util.List;

public class Order {
    /**
     * isFailed and isSpecial compare status with the literals -3 and 100, which equal CODE_MINUS_3
     * and CODE_100; changing one of these constants does not change those checks.
     */
    public static final int CODE_MINUS_10000 = -10000;
    public static final int CODE_MINUS_7 = -7;
    public static final int CODE_MINUS_6 = -6;
    public static final int CODE_MINUS_5 = -5;
    public static final int CODE_MINUS_4 = -4;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1000 = 1000;
    public static final int CODE_2 = 2;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_105 = 105;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    private boolean active;
    private int amount;
    private List<Order> children;
    private boolean completed;
    private String desc;
    private String detailUrl;
    private String endDate;
    private boolean enabled;
    private int level;
    private String name;
    private String note;
    private Order parent;
    private Object payload;
    private List<Reward> prices;
    private int priority;
    private int rank;
    private int rating;
    private int retryCount;
    private int status;
    private String tag;
    private int total;
    private boolean visible;
    private String imageUrl;
    private String startDate;
    private String hint;
    private Attachment gameInfo;

    /**
     * Only retryCount, active, completed and extraInfo get explicit starting values. Because
     * active starts true, a new order reads as active (and as continuous, through setContinuous)
     * until told otherwise; other numeric fields start at 0 and references at null.
     */
    public Order() {
        this.retryCount = 0;
        this.active = true;
        this.completed = false;
        this.extraInfo = null;
    }

    /**
     * Declared after the constructor but with no initializer, so the constructor's null assignment
     * is its starting value.
     */
    private String extraInfo;

    public Attachment getGameInfo() {
        return this.gameInfo;
    }

    public void setGameInfo(Attachment gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Returns the attachment's type as the game id, or -1 when no attachment is set; getGameInfoId
     * instead returns the attachment's id, with 0 as its fallback.
     */
    public int getGameId() {
        return this.gameInfo != null ? this.gameInfo.getType() : -1;
    }

    public List<Order> getChildren() {
        return this.children;
    }

    public void setChildren(List<Order> children) {
        this.children = children;
    }

    public Object getPayload() {
        return this.payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Reward> getPrices() {
        return this.prices;
    }

    public void setPrices(List<Reward> prices) {
        this.prices = prices;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Goes up only one level: it returns the direct parent if one is set, otherwise this order,
     * and never follows the parent's own parent.
     */
    public Order getParentOrSelf() {
        return this.parent != null ? this.parent : this;
    }

    public void setParent(Order parent) {
        this.parent = parent;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * True only when an attachment exists and its mime type, path and thumbnail are all non-empty;
     * TextUtils.isEmpty treats null and zero-length strings alike.
     */
    public boolean hasCompleteInfo() {
        Attachment gi = getGameInfo();
        return gi != null && !TextUtils.isEmpty(gi.getMimeType()) && !TextUtils.isEmpty(gi.getPath()) && !TextUtils.isEmpty(gi.getThumbnail());
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    /**
     * Returns an empty string in place of null, so callers can display or append the hint without
     * a null check.
     */
    public String getHintOrEmpty() {
        return this.hint == null ? "" : this.hint;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Parses startDate as yyyy-MM-dd and passes that timestamp, with the current time, to
     * DateUtils.subDate. The result is 0 when startDate is null or empty, and also 0 when parsing
     * or subtraction throws, because the exception is only printed.
     */
    public int getDaysSinceStart() {
        int daysSince = 0;
        if (!TextUtils.isEmpty(this.startDate)) {
            try {
                daysSince = DateUtils.subDate(System.currentTimeMillis(), DateUtils.getTimeStampFromDateTime(this.startDate, "yyyy-MM-dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return daysSince;
    }

    // Time left until the end date, coarser the further away it is.
    public String getCountdownText() {
        if (TextUtils.isEmpty(this.endDate)) {
            return "";
        }
        // endDate must include the time of day (yyyy-MM-dd HH:mm:ss); diff is the number of
        // milliseconds left.
        long diff = DateUtils.getTimeStampFromDateTime(this.endDate, "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis();
        // An end time that is now or already past returns the ended text instead of a negative
        // count.
        if (diff <= 0) {
            return "已结束";
        }
        // Under one minute, shows whole seconds; for example, diff 45500 gives 45 with the seconds
        // suffix.
        if (diff < 60000) {
            return (diff / 1000) + "秒";
        } else if (diff < 10 * 60000) {
            long seconds = diff / 1000;
            return ((int) (seconds / 60)) + "分" + ((int) (seconds % 60)) + "秒";
        } else if (diff < 60 * 60000) {
            return (diff / 60000) + "分钟";
        } else if (diff < 24 * 60 * 60000) {
            return (diff / (60 * 60000)) + "小时";
        } else {
            // A day or more shows whole days plus the leftover hours; for example, 90000000 ms is
            // 1 day (86400000) with 3600000 left, so 1 hour.
            return (diff / (24 * 60 * 60000)) + "天" + ((diff % (24 * 60 * 60000)) / (60 * 60000)) + "小时";
        }
    }

    public boolean isFailed() {
        return this.status == -3;
    }

    public boolean isSpecial() {
        return this.status == 100;
    }

    private int attendStatus;
    private int leftCount;
    private int sortKey;

    public void setAttachment(Attachment attachment) {
        this.gameInfo = attachment;
    }

    public void setAttendStatus(int attendStatus) {
        this.attendStatus = attendStatus;
    }

    /**
     * A line task (amount 10) is continuous or not; the screens read this as isActive.
     */
    public void setContinuous(boolean continuous) {
        this.active = continuous;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    /**
     * The task id is kept as the name (the screens send getName() as "taskId").
     */
    public void setTaskId(String taskId) {
        this.name = taskId;
    }

    /**
     * The task type (10 line, 11-13 trial, 14 screenshot, 15 share) is what the screens read as
     * the amount.
     */
    public void setTaskType(int taskType) {
        this.amount = taskType;
    }

    /**
     * getRemaining and getRemainingCount both return the same leftCount field.
     */
    public int getRemaining() {
        return leftCount;
    }

    public int getRemainingCount() {
        return leftCount;
    }

    public int getSortKey() {
        return sortKey;
    }

    /**
     * Calls getGameInfo twice and returns 0, not the -1 that getGameId uses, when there is no
     * attachment.
     */
    public int getGameInfoId() {
        return getGameInfo() == null ? 0 : getGameInfo().getId();
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}
