/*
 * Supplies list row views through Holder objects: a new row gets a fresh holder from createHolder,
 * stored as the view's tag, and a recycled row reuses that stored holder, so only setItemData runs
 * for it.
 */
package com.privara.libs.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>描述:</br>
 * 基于holder模式的列表适配器抽象类.</br>
 * </p>
 */
public abstract class HolderAdapter<T> extends Adapter<T>{
    public HolderAdapter(Context context) {
        super(context);
    }

    protected abstract Holder createHolder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = createHolder();
            convertView = holder.createItemView(position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setItemData(position);
        return convertView;
    }

}
