/*
 * Keeps a list of items for a RecyclerView and creates it lazily on the first add or insert. After
 * each change it sends the matching range notification, so only the affected rows update. Binding
 * is handed to each holder's bind with this adapter and the position; subclasses create the
 * holders.
 */
package com.wellezo.base.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private List<T> items;
    private Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called before every add or insert, so those methods work right after construction or after
     * setItems(null).
     */
    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void insertItems(int position, List<T> itemList) {
        ensureItems();
        items.addAll(position, itemList);
        notifyItemRangeInserted(position, itemList.size());
    }

    public void addItem(T item) {
        ensureItems();
        items.add(item);
        notifyItemRangeInserted(items.size() - 1, 1);
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, so changes made to that list from outside are seen
        // without any notification. Null is allowed and reads as empty.
        this.items = items;
        notifyDataSetChanged();
    }

    public void insertItem(int index, T item) {
        ensureItems();
        items.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addItems(List<T> itemList) {
        ensureItems();
        items.addAll(itemList);
        int itemCount = itemList.size();
        // The new items sit at the end: with 3 items and 2 added, size is 5 and the range starts
        // at 5 - 2 = 3.
        notifyItemRangeInserted(items.size() - itemCount, itemCount);
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        // Returns null only while no list exists; a position outside the list still throws from
        // the list.
        return items != null ? items.get(position) : null;
    }

    public void clearItems() {
        // Skips the notification when there is nothing to clear.
        if (items != null && items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(this, position);
    }

    protected RecyclerView.LayoutParams createLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
