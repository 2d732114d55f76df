package com.privara.libs.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述:</br>
 * 列表适配器基类.</br>
 * </p>
 * setData keeps a copy of the given list (callers merge into their own list and hand it back, and
 * the chat list hands over its conversation's list, which grows on its own), so getDataList is
 * never null. With setReverse(true) rows show the data from last to first: index 0
 * of the data is the bottom row.
 */
public abstract class Adapter<T> extends BaseAdapter {
    private Context mContext = null;
    private boolean reverse = false;
    protected List<T> dataList = new ArrayList<T>();

    public Adapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        notifyDataSetChanged();
    }

    private int toIndex(int position) {
        return reverse ? dataList.size() - 1 - position : position;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addData(int index, T item) {
        dataList.add(index, item);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        dataList.remove(toIndex(position));
        notifyDataSetChanged();
    }

    public void clear() {
        dataList = new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(toIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends one item at the end of the data.
     */
    public void addData(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }
}
