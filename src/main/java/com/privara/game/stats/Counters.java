/*
 * Holds three independent int counters, each with a plain getter and setter and each starting at 0
 * until set.
 */
package com.privara.game.stats;

public class Counters {
    private int primary;
    private int secondary;
    private int tertiary;

    public int getPrimary() {
        return this.primary;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public int getSecondary() {
        return this.secondary;
    }

    public void setSecondary(int secondary) {
        this.secondary = secondary;
    }

    public int getTertiary() {
        return this.tertiary;
    }

    public void setTertiary(int tertiary) {
        this.tertiary = tertiary;
    }
}
