/*
 * Defines a screen's title bar: a centre title area plus left and right rows of items addressed by
 * position, with controls for visibility, hint markers and transparency. TitleBarController is the
 * implementation shown.
 */
package com.wellezo.base;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 标题栏定义
 */
public interface TitleBar
{
	public abstract void addRightText(int resId, int color);

	/**
	 * In TitleBarController the alpha runs from 0 to 255 and applies to the whole bar; with
	 * animate set, it fades from the current value.
	 */
	public abstract void setAlpha(int alpha, boolean animate);

	public abstract void setBackground(Drawable drawable);

	public abstract void addRightText(String text, int color);

	public abstract void setBackgroundColor(int color);

	public abstract void setTitle(String title);

	public abstract void addTitleLeft(View view);

	public abstract void addTitleRight(View view);

	/**
	 * Unlike setAlpha, TitleBarController changes only the background colour's alpha here, so
	 * child views stay opaque.
	 */
	public abstract void setBackgroundAlpha(int alpha, boolean animate);

	/**
	 * TitleBarController leaves this empty.
	 */
	public abstract void resetBackground(Drawable drawable);

	public abstract void addLeftText(String text);

	public abstract void hide();

	public abstract void setCenterIcon(int resId);

	public abstract void addLeftIcon(Drawable drawable);

	public abstract void addRightText(String text);

	public abstract void setBackgroundResource(int resId);

	public abstract void show();

	public abstract void setTitle(int resId);

	public abstract void addRightIcon(Drawable drawable);

	public abstract void clearLeft();

	public abstract void setCenterLayout(int resId);

	public abstract void clearRight();

	/**
	 * Positions count one side's items from 0 in the order they were added; TitleBarController
	 * ignores positions that are out of range.
	 */
	public abstract void hideLeftItem(int position);

	public abstract void hideRightItem(int position);

	public abstract void showLeftItem(int position);

	public abstract void showRightItem(int position);

	/**
	 * A hint is the small marker drawn at the top right of an item; it starts hidden.
	 */
	public abstract void showLeftHint(int position);

	public abstract void hideLeftHint(int position);

	public abstract void showRightHint(int position);

	public abstract void hideRightHint(int position);

	public abstract void addLeftIcon(int resId);

	public abstract void addLeftText(int resId);

	public abstract void addLeftLayout(int resId);

	public abstract void addRightIcon(int resId);

	public abstract void addRightText(int resId);

	public abstract void setTitleCenter(View view);

	public abstract void addRightLayout(int resId);
}
