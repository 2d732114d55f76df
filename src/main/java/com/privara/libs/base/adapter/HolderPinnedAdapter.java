/*
 * Builds the header and data rows of a PinnedAdapter from two Holder kinds, each new view storing
 * its holder as its tag so a recycled view skips createItemView and is only rebound with
 * setItemData.
 */
package com.privara.libs.base.adapter;

import android.content.Context;
import android.view.View;

/**
 * <p>描述:</br>
 * 基于holder的pinned头部适配器.</br>
 * </p>
 */
public abstract class HolderPinnedAdapter<T> extends PinnedAdapter<TagItem<T>>{
    protected HolderPinnedAdapter(Context context) {
        super(context);
    }

    protected abstract Holder createTagHolder();
    protected abstract Holder createDataHolder();

    @Override
    public View getDataView(int position, View convertView) {
        Holder holer = null;
        if (convertView == null) {
            holer = createDataHolder();
            convertView = holer.createItemView(position);
            convertView.setTag(holer);
        } else {
            holer = (Holder) convertView.getTag();
        }
        holer.setItemData(position);
        return convertView;
    }

    /**
     * The tag string is not passed on; the header holder gets only the position and reads its text
     * from the item there.
     */
    @Override
    public View getTagView(int position, View convertView, String tagStr) {
        Holder holer = null;
        if (convertView == null) {
            holer = createTagHolder();
            convertView = holer.createItemView(position);
            convertView.setTag(holer);
        } else {
            holer = (Holder) convertView.getTag();
        }
        holer.setItemData(position);
        return convertView;
    }
}
