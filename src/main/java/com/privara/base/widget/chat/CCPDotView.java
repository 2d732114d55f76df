/*
 * A horizontal row of page dots: setDotCount rebuilds the row with one dark dot per page, capped
 * by a maximum (9 unless setMaxCount changes it), and turns the first dot white. setSelectedDot
 * then repaints every dot dark and the chosen one white. The selection lives only in the
 * drawables, so setSelectedDot has an effect only after setDotCount has added dots.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privara.R;

/**
 * UI：底部的表情导航条
 */
public class CCPDotView extends LinearLayout {

    private int maxDotCount = 9;

    public CCPDotView(Context context) {
        super(context);
    }

    public CCPDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCPDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getDotCount() {
        return maxDotCount;
    }

    /**
     * 通过给定总页数设置导航条淡点
     */
    public void setDotCount(int dotCount) {
        // A negative count is ignored and leaves the existing dots in place, while zero clears the
        // row.
        if(dotCount<0){
            return;
        }

        // Example: with the default cap, 12 pages give 9 dots.
        if(dotCount>maxDotCount){
            dotCount = maxDotCount;
        }

        removeAllViews();

        while (dotCount != 0) {
            ImageView localImageView = (ImageView) View.inflate(getContext(), R.layout.pt_chat_footpanel_dot, null);
            localImageView.setImageResource(R.drawable.ic_dark_dot);
            addView(localImageView);
            dotCount--;
        }

        // Highlights the first page; getChildAt returns null when the count was zero, so nothing
        // is highlighted then.
        ImageView localImageView = (ImageView) getChildAt(0);
        if (localImageView != null) {
            localImageView.setImageResource(R.drawable.ic_white_dot);
        }
    }

    public void setMaxCount(int dotCount) {
        maxDotCount = dotCount;
    }

    public void setSelectedDot(int index) {
        // Out-of-range indices are clamped: with 3 dots, index 5 selects the last dot and -1 the
        // first; with no dots nothing changes.
        if (index >= getChildCount()) {
            index = getChildCount() - 1;
        }

        int i = 0;

        while (i < getChildCount()) {
            ((ImageView) getChildAt(i)).setImageResource(R.drawable.ic_dark_dot);
            i++;
        }

        if (index < 0) {
            index = 0;
        }

        ImageView iv = (ImageView) getChildAt(index);
        if (iv != null) {
            iv.setImageResource(R.drawable.ic_white_dot);
        }

    }

}
