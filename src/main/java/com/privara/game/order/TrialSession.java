/*
 * Tracks one timed trial-play session: a play-time budget (totalTime) with accumulated
 * elapsedTime, a numeric state, and a wall-clock window that starts at startTime and lasts
 * durationMs. The play-time pair drives the remaining-time text and the finished and ended checks.
 * The window is compared with System.currentTimeMillis for isRunning, isStillValid and the
 * countdown. Elapsed time changes only through addElapsed, which ignores negative deltas.
 */
package com.privara.game.order;

public class TrialSession {
    private String description;
    private long durationMs;
    private int elapsedTime;
    private int retryCount;
    private long startTime;
    private int state;
    private int statusCode;
    private String tip;
    private String title;
    private int totalTime;

    /**
     * statusCode starts at 11; startTime and durationMs start at 0, so isRunning stays false until
     * they are set.
     */
    public TrialSession() {
        this.title = null;
        this.description = null;
        this.tip = null;
        this.statusCode = 11;
        this.totalTime = 0;
        this.elapsedTime = 0;
        this.state = 0;
        this.retryCount = 0;
    }

    /**
     * Takes milliseconds and truncates to whole seconds. For example, total 150500 with elapsed
     * 20000 leaves 130 s, shown as 2 minutes 10 seconds, while exactly 120000 left shows minutes
     * only. Once elapsed reaches total, the method returns the completed text.
     */
    public static String formatRemainingText(int totalTime, int elapsedTime) {
        if (elapsedTime < totalTime) {
            int seconds = (totalTime - elapsedTime) / 1000;
            int minutes = seconds / 60;
            int restSeconds = seconds % 60;
            if (minutes > 0) {
                if (restSeconds > 0) {
                    return "试玩时间剩余" + minutes + "分" + restSeconds + "秒";
                }
                return "试玩时间剩余" + minutes + "分";
            }
            return "试玩时间剩余" + restSeconds + "秒";
        }
        return "试玩已完成";
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTip() {
        return this.tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTotalTime(int time) {
        this.totalTime = time;
    }

    /**
     * The clamp keeps elapsedTime non-negative; because only non-negative deltas reach it, it
     * matters only when elapsedTime plus delta overflows int, and the sum is then reset to 0.
     */
    private void setElapsed(int time) {
        this.elapsedTime = Math.max(0, time);
    }

    public void addElapsed(int delta) {
        if (delta >= 0) {
            setElapsed(this.elapsedTime + delta);
        }
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public int getElapsedTime() {
        return this.elapsedTime;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int st) {
        this.state = st;
    }

    private int getRemaining() {
        return this.totalTime - this.elapsedTime;
    }

    /**
     * Finished means state 100 or 1000, or elapsed at or past total.
     */
    private boolean isFinished() {
        return this.state == 100 || this.state == 1000 || this.elapsedTime >= this.totalTime;
    }

    public String getRemainingText() {
        return formatRemainingText(this.totalTime, this.elapsedTime);
    }

    /**
     * Unlike isFinished, this needs elapsed strictly past total and ignores state 1000, so elapsed
     * equal to total counts as finished but not ended.
     */
    public boolean isEnded() {
        return this.state == 100 || this.elapsedTime > this.totalTime;
    }

    public boolean isUnlimited() {
        return this.state == 1000;
    }

    public boolean isFailedState() {
        return this.state == -4;
    }

    public int getRetryCountValue() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void incrementRetryCount() {
        this.retryCount++;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDurationMs() {
        return this.durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    // False once the session window can no longer fit the remaining play time.
    public boolean isStillValid() {
        // Only an unfinished session can turn invalid. It does so when the window end (startTime +
        // durationMs) is no later than now plus the play time left; for example, a window ending
        // in 300000 ms with 360000 ms of play left is invalid.
        boolean valid = true;
        if (!isFinished()) {
            int remaining = getRemaining();
            if (remaining >= 0 && this.startTime + this.durationMs <= System.currentTimeMillis() + ((long) remaining)) {
                valid = false;
            }
        }
        return valid;
    }

    public boolean isRunning() {
        return this.startTime + this.durationMs > System.currentTimeMillis();
    }

    public boolean isPaused() {
        return this.state == 105;
    }

    /**
     * Rounds up to whole minutes, so 61000 ms left shows 2; a window that has already closed gives
     * empty text.
     */
    public String getCountdownText() {
        long remaining = (this.startTime + this.durationMs) - System.currentTimeMillis();
        if (remaining <= 0) {
            return "";
        }
        long rem = remaining % 60000;
        long minutes = remaining / 60000;
        if (rem > 0) {
            minutes++;
        }
        return minutes + "分钟";
    }

    /**
     * Applies the same round-up to the full window length, so a durationMs of 90000 shows 2 and 0
     * shows 0.
     */
    public String getTimeLimitText() {
        long rem = this.durationMs % 60000;
        long minutes = this.durationMs / 60000;
        if (rem > 0) {
            minutes++;
        }
        return minutes + "分钟";
    }
}
