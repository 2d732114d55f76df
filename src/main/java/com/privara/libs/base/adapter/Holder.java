/*
 * Separates creating a list row's view from binding its data by position.
 */
package com.privara.libs.base.adapter;

import android.view.View;

/**
 * <p>描述:</br>
 * 适配类Holder，分离视图和数据添加.</br>
 * </p>
 */
public interface Holder {
    public View createItemView(int position);
    public void setItemData(int position);
}
