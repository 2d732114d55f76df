/*
 * Keeps a flat list in which each run of items sharing a tag string is preceded by a header item
 * made by getListTag, and routes each position to getTagView or getDataView. setData rebuilds the
 * list, addData appends to it, and both share lastTag so grouping carries over between calls.
 */
package com.privara.libs.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述:</br>
 * 适配器基类.</br>
 * </p>
 */
public abstract class PinnedAdapter<T extends ListTag> extends BaseAdapter {
    public static final int TYPE_DATA = 1;
    protected static final int TYPE_TAG = 0;
    private Context mContext = null;
    /**
     * Tag of the most recently inserted header; reset by setData and clear, kept across addData
     * calls.
     */
    private String lastTag = null;
    private List<T> dataList = null;

    protected abstract View getDataView(int position, View convertView);

    protected abstract View getTagView(int position, View convertView, String tagStr);

    protected abstract T getListTag(String tagStr);

    protected PinnedAdapter(Context context) {
        mContext = context;
    }

    /**
     * Headers use view type 0 and data rows type 1, within the count of 2 from getViewTypeCount,
     * so list recycling never hands a header view to a data row.
     */
    @Override
    public int getItemViewType(int position) {
        T listTag = getItem(position);
        return listTag.isTag() ? TYPE_TAG : TYPE_DATA;
    }

    public int getItemType(int position) {
        return TYPE_DATA;
    }

    private int getItemTypeCount() {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return getItemTypeCount() + 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        return t.isTag() ?
                getTagView(position, convertView, t.getTagStr()) :
                getDataView(position, convertView);
    }


    protected Context getContext() {
        return mContext;
    }

    private String getTagString(T listTag) {
        return listTag.getTagStr();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            lastTag = null;
            notifyDataSetChanged();
        }
    }

    public void setData(List<T> list) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }
        lastTag = null;
        if (list != null && list.size() > 0) {
            List<T> listTags = list;
            for (int i = 0; i < listTags.size(); i++) {
                T listTag = listTags.get(i);
                String tagString = getTagString(listTag);
                // Example: tags A, A, B give [header A, A, A, header B, B]. An item with a null
                // tag is added without a header and leaves lastTag unchanged, so a later item
                // tagged like the last header joins that group.
                if (lastTag != null && lastTag.equals(tagString)) {
                    dataList.add(listTag);
                } else if (tagString != null) {
                    lastTag = tagString;
                    dataList.add(getListTag(tagString));
                    dataList.add(listTag);
                } else {
                    dataList.add(listTag);
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Continues from lastTag: with lastTag B, adding items tagged B and C yields [B, header C, C]
     * with no repeated header for B; a null or empty list changes nothing and sends no
     * notification.
     */
    public void addData(List<T> list) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                T listTag = list.get(i);
                String tagString = getTagString(listTag);
                if (lastTag != null && lastTag.equals(tagString)) {
                    dataList.add(listTag);
                } else if (tagString != null) {
                    lastTag = tagString;
                    dataList.add(getListTag(tagString));
                    dataList.add(listTag);
                } else {
                    dataList.add(listTag);
                }

            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null before any setData or addData, while getCount is 0.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
