/*
 * Tracks one transfer's flags, status, retry count, error code and byte progress, and also serves
 * as a game's list entry: the rank accessors read and write retryCount, and the top flag lives in
 * tagged. Because retryCount serves both roles, setRetryCount, setSortOrder, getValue and
 * getWeight all touch one number.
 */
package com.privara.game.state;

public class TransferState {
    private boolean paused, cancelled, finished, failed, autoResume, notifyEnabled;
    private int status, retryCount, errorCode;
    private long bytesDone;

    public TransferState() {
        // Starts with zero progress and no error, auto-resume and notification on, and every
        // end-state flag off; status is left at 0, the int default.
        this.retryCount = 0;
        this.bytesDone = 0;
        this.errorCode = 0;
        this.autoResume = true;
        this.notifyEnabled = true;
        this.paused = false;
        this.cancelled = false;
        this.finished = false;
        this.failed = false;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void addBytesDone(long bytesDone) {
        // Adds the given amount to the running total, whereas setBytesDone replaces it; e.g. 100
        // then 50 gives 150.
        this.bytesDone += bytesDone;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

    private boolean enabled;
    private boolean tagged;

    /**
     * The game's weight in the lists is its rank (retryCount, the column GameListLoader sorts by).
     */
    public int getValue() {
        return retryCount;
    }

    public int getWeight() {
        // Same value as getValue.
        return retryCount;
    }

    /**
     * A removed or uninstalled game is marked cancelled (GameManager).
     */
    public boolean isDeleted() {
        return cancelled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTagged() {
        // Holds what setTop wrote.
        return tagged;
    }

    /**
     * A game pinned in "my games" carries the tag.
     */
    public void setTop(boolean top) {
        this.tagged = top;
    }

    /**
     * The order in "my games" is the rank the lists sort by.
     */
    public void setSortOrder(int sortOrder) {
        this.retryCount = sortOrder;
    }
}
