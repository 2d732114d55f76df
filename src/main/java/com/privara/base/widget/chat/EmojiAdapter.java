/*
 * Supplies the cells of one emoji grid page: each code in the list becomes an image cell, and one
 * extra cell after them shows the delete icon. EmojiGridView hands it a page of codes through
 * setEmojiCodes and reads codes back by position on click; the images come from
 * EmojiManager.getResId.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情界面适配器<br>
 * 表情界面中，表情适配器对表情数据处理
 */
class EmojiAdapter extends BaseAdapter {
    /**
     * Codes of the current page; null until setEmojiCodes runs, and getCount reports 0 while it is
     * null or empty.
     */
    private List<String> emojiCodes = null;
    private LayoutInflater inflater = null;
    private EmojiManager emojiManager = null;

    public EmojiAdapter(Context context, EmojiManager emojiManager) {
        this.inflater = LayoutInflater.from(context);
        this.emojiManager = emojiManager;
    }

    /**
     * 获取指定位置的表情码
     */
    public String getEmojiCode(int position) {
        // Positions past the last code, such as the trailing delete cell, yield null: with 20
        // codes, position 20 returns null.
        return (emojiCodes != null && position <= emojiCodes.size() - 1) ? emojiCodes
                .get(position) : null;
    }

    public void setEmojiCodes(List<String> emojiCodes) {
        this.emojiCodes = emojiCodes;
        // A null list is replaced by an empty one, so the grid shows no cells at all, not even the
        // delete cell.
        if (this.emojiCodes == null) {
            this.emojiCodes = new ArrayList<String>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra slot holds the delete button: 20 codes give 21 cells, positions 0 to 19 for
        // emojis and 20 for delete.
        return (emojiCodes != null && emojiCodes.size() > 0) ? (emojiCodes.size() + 1) : 0;
    }

    @Override
    public Object getItem(int position) {
        return getEmojiCode(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EmojiViewHolder holder = null;
        if (view == null) {
            holder = new EmojiViewHolder();
            view = inflater.inflate(R.layout.emoji_item, null);
            holder.emojiImage = (ImageView) view.findViewById(R.id.emoji_id);
            holder.emojiImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setTag(holder);
        } else {
            holder = (EmojiViewHolder) view.getTag();
        }
        // The last position is the delete cell; other cells skip setting an image when no code
        // exists at that position.
        if (getCount() - 1 == position) {
            holder.emojiImage.setImageResource(R.drawable.sl_emoji_del);
        } else {
            String emojiCode = getEmojiCode(position);
            if (emojiCode != null) {
                int emojiResId = emojiManager.getResId(emojiCode);
                holder.emojiImage.setImageResource(emojiResId);
            }
        }
        return view;
    }

    class EmojiViewHolder {
        public ImageView emojiImage;
    }

}
