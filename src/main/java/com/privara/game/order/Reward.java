/*
 * Describes one reward entry whose kind selects the text it shows: kind 1 uses the coin text, kind
 * 4 (TYPE_COIN) uses the cash text, and any other kind uses the name of its Config source. The
 * coin and cash setters turn bare numbers into suffixed display text, and getCoinValue and
 * getCashValue strip the suffix off again to parse the number.
 */
package com.privara.game.order;

import android.text.TextUtils;

import java.util.Locale;

import com.privara.model2.Config;

public class Reward {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_100 = 100;
    public static final int TYPE_COIN = 4;

    private String cashText;
    private boolean claimed;
    private String coinText;
    private String label;
    private int kind;
    private Config rewardSource;
    
    public Reward() {
        this.claimed = false;
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int type) {
        this.kind = type;
    }

    public String getCoinText() {
        return this.coinText;
    }

    public void setCoinText(String coinText) {
        // Non-empty text without the coin suffix must parse as a float, or NumberFormatException
        // escapes the setter. The value is rounded to no decimals, so "12.6" becomes 13 plus the
        // suffix; text that already has the suffix is stored unchanged.
        if (!TextUtils.isEmpty(coinText) && !coinText.endsWith("游币")) {
            float value = Float.parseFloat(coinText);
            coinText = String.format("%.0f游币", Float.valueOf(value));
        }
        this.coinText = coinText;
    }

    public void setCashText(String cashText) {
        // Works like setCoinText but keeps two decimals under Locale.US, so "3" becomes 3.00 with
        // the cash suffix.
        if (!TextUtils.isEmpty(cashText) && !cashText.endsWith("现金")) {
            float value = Float.parseFloat(cashText);
            cashText = String.format(Locale.US, "%.2f现金", Float.valueOf(value));
        }
        this.cashText = cashText;
    }

    public boolean isClaimed() {
        return this.claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public Config getRewardSource() {
        return this.rewardSource;
    }

    public void setRewardSource(Config t) {
        this.rewardSource = t;
    }

    public int getCoinValue() {
        int value = 0;
        // Only kind 1 yields a coin value; the rest of the text after the suffix is removed must
        // be an integer, so a stored decimal such as 13.5 fails to parse and gives 0.
        if (!TextUtils.isEmpty(this.coinText) && TYPE_1 == this.kind) {
            String str = this.coinText.replace("游币", "").trim();
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public float getCashValue() {
        float value = 0.0f;
        // Only kind TYPE_COIN (4) yields a cash value; a parse failure gives 0.0.
        if (!TextUtils.isEmpty(this.cashText) && TYPE_COIN == this.kind) {
            String str = this.cashText.replace("现金", "").trim();
            try {
                value = Float.parseFloat(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // For any kind other than 1 and 4 this reads rewardSource, so that source must be set
        // before toString is called.
        return TYPE_1 == this.kind ? this.coinText : TYPE_COIN == this.kind ? this.cashText : this.rewardSource.getName();
    }

    /**
     * getType and getGoods return the same fields as getKind and getRewardSource.
     */
    public int getType() {
        return kind;
    }

    public Config getGoods() {
        return rewardSource;
    }
}
