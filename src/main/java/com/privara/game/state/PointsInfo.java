package com.privara.game.state;

import com.privara.fragment.benefits.GameRimFragment;

public class PointsInfo {
    private int coins, signInDays, weeklyCoins, taskCoins, giftCoins;
    /**
     * Stays -1 until setDiscountRate is called.
     */
    private float discountRate = -1;

    public int getCoins() {
        return coins;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public float getDiscountRate() {
        return discountRate;
    }

    public void setGiftCoins(int giftCoins) {
        this.giftCoins = giftCoins;
    }

    public String getDiscountText() {
        // "%02f" keeps the default six decimals, so 0.85 prints as "折扣:0.850000" and the initial
        // -1 as "折扣:-1.000000". The decimal separator follows the default locale.
        return String.format("折扣:%02f", discountRate);
    }

    public void setWeeklyCoins(int weeklyCoins) {
        this.weeklyCoins = weeklyCoins;
    }

    public int getGiftCoins() {
        return giftCoins;
    }

    public void setTaskCoins(int taskCoins) {
        this.taskCoins = taskCoins;
    }

    public int getWeeklyCoins() {
        return weeklyCoins;
    }

    public void setSignInDays(int signInDays) {
        this.signInDays = signInDays;
    }

    public int getTaskCoins() {
        return taskCoins;
    }

    public int getTotalPoints() {
        // coins is not part of the total. The constant 1 is always added to the other fields and
        // GameRimFragment.getRimItemCount().
        return signInDays + giftCoins + weeklyCoins + taskCoins + 1 + GameRimFragment.getRimItemCount();
    }

    public int getSignInDays() {
        return signInDays;
    }

    public void setDiscount(float discount) {
        this.discountRate = discount;
    }

    /**
     * All benefits of the game, as getCount (the welfare page's header and the game page count them).
     */
    public int getGiftCount() {
        return getCount();
    }

    public int getTopUpCount() {
        return taskCoins;
    }

    /**
     * All benefits of the game: gifts, weekly activities and mall items.
     */
    public int getCount() {
        return giftCoins + weeklyCoins + taskCoins;
    }
}
