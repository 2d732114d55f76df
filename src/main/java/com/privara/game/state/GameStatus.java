/*
 * Holds the display state of one game: id, name, description, package name, feature flags, status
 * and counters. The GameRecord constructor maps the record's attachment, transfer state and points
 * into these fields. updateFrom merges another status into this one and reports whether anything
 * changed. equals and hashCode agree on the same five fields: the id and the info, gift, acts and
 * tool flags.
 */
package com.privara.game.state;

public class GameStatus {
    private boolean available;
    private int count;
    private String extraData;
    private int gameId;
    private String gameDesc;
    private String gameName;
    private boolean hasActs;
    private boolean hasGift;
    private boolean hasInfo;
    private boolean hasTool;
    private boolean hasUpdate;
    private String packName;
    private boolean orderFlag;
    private long duration;
    private boolean rewarded;
    private int status;
    private String tip;
    private int timeLeft;

    /**
     * String fields start empty rather than null, except extraData; gameId starts at -1 and
     * available starts true.
     */
    public GameStatus() {
        this.gameId = -1;
        this.hasInfo = false;
        this.hasGift = false;
        this.hasActs = false;
        this.hasTool = false;
        this.packName = "";
        this.gameName = "";
        this.gameDesc = "";
        this.tip = "";
        this.status = 0;
        this.count = 0;
        this.timeLeft = 0;
        this.duration = 0;
        this.hasUpdate = false;
        this.available = true;
        this.orderFlag = false;
        this.rewarded = false;
        this.extraData = null;
    }

    /**
     * Starts from the same defaults as the no-argument constructor and then copies from the
     * record; the record and all three of its parts must be non-null, or a NullPointerException is
     * thrown.
     */
    public GameStatus(GameRecord record) {
        this.gameId = -1;
        this.hasInfo = false;
        this.hasGift = false;
        this.hasActs = false;
        this.hasTool = false;
        this.packName = "";
        this.gameName = "";
        this.gameDesc = "";
        this.tip = "";
        this.status = 0;
        this.count = 0;
        this.timeLeft = 0;
        this.duration = 0;
        this.hasUpdate = false;
        this.available = true;
        this.orderFlag = false;
        this.rewarded = false;
        this.extraData = null;
        TransferState activity = record.getActivityInfo();
        Attachment game = record.getGameInfo();
        PointsInfo gift = record.getGiftInfo();
        // Mapping from the attachment: type goes to gameId, path to gameName, label to gameDesc
        // and thumbnail to packName.
        setGameId(game.getType());
        setGameName(game.getPath());
        // status becomes 1 when the transfer state is finished and 0 otherwise.
        int finishedStatus = 1;
        // Availability follows isNotifyEnabled; hasActs and hasGift come from positive gift coins
        // and weekly coins, while hasTool and hasInfo are forced false.
        setAvailable(activity.isNotifyEnabled());
        setHasActs(gift.getGiftCoins() > 0);
        setHasTool(false);
        setHasGift(gift.getWeeklyCoins() > 0);
        setHasInfo(false);
        setGameDesc(game.getLabel());
        if (!activity.isFinished()) {
            finishedStatus = 0;
        }
        setStatus(finishedStatus);
        // Bytes done divided by 1000 and truncated to int becomes timeLeft; for example, 65432
        // gives 65.
        setTimeLeft((int) (activity.getBytesDone() / 1000));
        setHasUpdate(activity.isAutoResume());
        // orderFlag is private and is read only by toString.
        setOrderFlagValue(activity.isPaused());
        setPackName(game.getThumbnail());
    }

    public int getGameId() {
        return this.gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPackName() {
        return this.packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public boolean hasInfo() {
        return this.hasInfo;
    }

    public void setHasInfo(boolean hasInfo) {
        this.hasInfo = hasInfo;
    }

    // Takes over id, flags and description from the given status if they differ; returns whether anything changed.
    public boolean updateFrom(GameStatus status) {
        boolean changed;
        // Reports no change when the id and all four flags match and the descriptions agree. A
        // null own description matches only a null incoming one, and a null incoming description
        // matches anything. So an incoming null never causes an update by itself, but when
        // something else differs, gameDesc is overwritten with that null.
        if (this.gameId == status.getGameId() && this.hasInfo == status.hasInfo() && this.hasGift == status.hasGift() && this.hasActs == status.hasActs() && this.hasTool == status.hasTool() && (this.gameDesc != null || status.getGameDesc() == null) && (this.gameDesc == null || status.getGameDesc() == null || this.gameDesc.equals(status.getGameDesc()))) {
            changed = false;
        } else {
            // Copies only these six fields; name, package, status, counters and the other flags
            // are left as they were.
            this.gameId = status.getGameId();
            this.hasInfo = status.hasInfo();
            this.hasGift = status.hasGift();
            this.hasActs = status.hasActs();
            this.hasTool = status.hasTool();
            this.gameDesc = status.getGameDesc();
            changed = true;
        }
        return changed;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns an empty string in place of null, since setGameName can store null.
     */
    public String getGameName() {
        return this.gameName == null ? "" : this.gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean hasGift() {
        return this.hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public int getTimeLeft() {
        return this.timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getGameDesc() {
        return this.gameDesc;
    }

    public boolean hasActs() {
        return this.hasActs;
    }

    public void setHasActs(boolean hasActs) {
        this.hasActs = hasActs;
    }

    public boolean hasTool() {
        return this.hasTool;
    }

    public void setHasTool(boolean hasTool) {
        this.hasTool = hasTool;
    }

    /**
     * True only for a positive status, so the 0 from an unfinished record and any negative value
     * both read false.
     */
    public boolean hasStatus() {
        return this.status > 0;
    }

    public boolean hasUpdate() {
        return this.hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameStatus)) {
            return false;
        }
        GameStatus status = (GameStatus) o;
        // Compares the same five fields as hashCode and ignores name, description, package and
        // counters, so two statuses for the same game that differ only in name are equal.
        if (this.gameId == status.getGameId() && this.hasInfo == status.hasInfo() && this.hasGift == status.hasGift() && this.hasActs == status.hasActs() && this.hasTool == status.hasTool()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines gameId and the four flags with the usual multiplier of 31, matching the fields
        // used by equals.
        int result = this.gameId;
        result = 31 * result + (this.hasInfo ? 1 : 0);
        result = 31 * result + (this.hasGift ? 1 : 0);
        result = 31 * result + (this.hasActs ? 1 : 0);
        result = 31 * result + (this.hasTool ? 1 : 0);
        return result;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Private, so outside the record constructor available keeps its default of true.
     */
    private void setAvailable(boolean availabl) {
        this.available = availabl;
    }

    public boolean isAvailable() {
        return this.available;
    }

    private boolean isOrderFlag() {
        return this.orderFlag;
    }

    private void setOrderFlagValue(boolean orderFlag) {
        this.orderFlag = orderFlag;
    }

    public boolean isRewarded() {
        return this.rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public String getTip() {
        return this.tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getExtraData() {
        return this.extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The labels are joined to the values with no separators, and the string ends with a
        // newline.
        sb.append("gid:").append(getGameId()).append("HasInfo:").append(hasInfo()).append("HasGift:").append(hasGift()).append("HasActs:").append(hasActs()).append("HasTool").append(hasTool()).append("HasOrder").append(isOrderFlag()).append("packname").append(getPackName()).append("gamename").append(getGameName()).append("\n");
        return sb.toString();
    }

    /**
     * The schedulers store the game's icon ("img", "ico") as its description.
     */
    public String getIconUrl() {
        return gameDesc;
    }
}
