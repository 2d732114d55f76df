/*
 * Declares the calls a title bar takes: centred and plain title text, drawables beside the title,
 * items added on the left and right as icons, texts, inflated layouts or ready views, and
 * per-index showing and hiding of those items and their hints. It also covers clearing each side,
 * a network-error indicator, bar visibility, and background and title alpha with an optional
 * animation.
 */
package com.privara.base;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface TitleBar {
    void setTitle(int resId);

    void showSearchText(String text);

    void showRightItem(int index);

    void showLeftHint(int index);

    void hideLeftHint(int index);

    void hideLeftItem(int index);

    void showRightHint(int index);

    void setTitleRightDrawable(int resId);

    void hideRightHint(int index);

    void addLeftIcon(int resId);

    void addLeftText(int resId);

    void addLeftLayout(int layoutResId);

    void addRightIcon(int resId);

    void addRightText(int resId);

    void setTitleLeftDrawable(int resId);

    void showNetError();

    void clearLeftItems();

    void clearRightItems();

    void showTitleBar();

    void addTitleLeft(View left);

    void addTitleRight(View right);

    void addRightLayout(int layoutResId);

    void addLeftIcon(Drawable drawable);

    void setTitleTextColor(int color);

    void setCenteredTitle(String title);

    void hideRightItem(int index);

    /**
     * Right-side text comes either as a resource id or as a String, each with or without a color
     * argument.
     */
    void addRightText(int resId, int color);

    void addRightText(String text, int color);

    void addLeftText(String text);

    void addRightIcon(Drawable drawable);

    void setCenteredTitle(int resId);

    void setTitleText(String title);

    void showLeftItem(int index);

    void addRightText(String text);

    void setBackgroundAlpha(int alpha, boolean animate);

    void hideNetError();

    void setTitleAlpha(int alpha, boolean animate);

    void hideTitleBar();

}
