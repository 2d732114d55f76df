/*
 * A grid page of the emoji panel: it slices one page of codes out of EmojiManager's full list,
 * feeds them to an EmojiAdapter and turns cell clicks into EmojiClickListener calls. FootPanel
 * creates one grid per page and calls configurePage before showing it; until then the adapter
 * holds no codes and the grid is empty. The last cell of each filled page is the delete button.
 */
package com.privara.base.widget.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privara.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情表格界面<br>
 * 表情界面用到GridView，表情删除按钮，表情点击响应事件
 */

public class EmojiGridView extends GridView implements AdapterView.OnItemClickListener {
    private EmojiAdapter adapter = null;
    private EmojiClickListener clickListener;
    /**
     * Codes per page; init picks the column width from it, and configurePage replaces it before
     * slicing a page.
     */
    private int pageSize = 20;
    private int columnWidth;
    private EmojiManager emojiManager = null;

    public EmojiGridView(Context context) {
        super(context);
        init(context);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private List<String> getPageEmojis(int page) {
        // Page indices count from 0: with 45 codes and pageSize 20, page 2 has start 40 and end
        // 60, clamped to 45, giving 5 codes.
        int start = page * pageSize;
        int end = start + pageSize;
        List<String> emojiCodes = EmojiManager.getInstance(getContext()).getEmojiCodes();
        List<String> pageCodes = null;
        if (emojiCodes != null) {
            end = ((end > emojiCodes.size()) ? emojiCodes.size() : end);
            // Copies the slice into a new list, so the adapter's list does not share storage with
            // EmojiManager's list.
            pageCodes = new ArrayList<String>();
            pageCodes.addAll(emojiCodes.subList(start, end));
        }
        return pageCodes;
    }

    private void init(Context context) {
        emojiManager = EmojiManager.getInstance(context);
        adapter = new EmojiAdapter(context, emojiManager);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(0);
        this.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.setGravity(Gravity.CENTER);
        this.setVerticalSpacing(20);
        // When init runs from a constructor, pageSize still holds its initial 20, so the 80dp case
        // applies; configurePage later sets its own width.
        switch (pageSize) {
            case 20:
                columnWidth = ViewUtils.dp2px(80);
                break;
            case 21:
                columnWidth = ViewUtils.dp2px(43);
                break;
        }
        this.setColumnWidth(columnWidth);
        this.setAdapter(adapter);
        this.setOnItemClickListener(this);
        this.setPadding(ViewUtils.dp2px(6),ViewUtils.dp2px(6),ViewUtils.dp2px(6),0);
    }

    public void release() {
        clickListener = null;
        adapter = null;
    }


    /**
     * 设置表情显示页的格式
     *
     * @param pageSize 页的大小
     * @param index    页索引
     * @param columns  每行的表情个数
     * @param width    整个面板的宽度
     */
    public void configurePage(int pageSize, int index, int columns, int width) {
        this.pageSize = pageSize;
        // Seven columns split the panel width into sevenths, so 700px gives 100px columns; any
        // other column count uses fourteenths.
        if (columns == 7) {
            setColumnWidth(width / 7);
        } else {
            setColumnWidth(width / 14);
        }
        setNumColumns(columns);
        // Slicing uses the pageSize just assigned, so that assignment must come before this call.
        adapter.setEmojiCodes(getPageEmojis(index));
    }

    public final EmojiClickListener getOnEmojiItemClickListener() {
        return this.clickListener;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored after release, which clears both the adapter and the listener.
        if (adapter != null && clickListener != null) {
            // The last cell is the delete button, matching EmojiAdapter's extra slot.
            if (position == adapter.getCount() - 1) {
                clickListener.onDeleteClick();
            } else {
                String emojiCode = adapter.getEmojiCode(position);
                int emojiResId = emojiManager.getResId(emojiCode);
                clickListener.onEmojiSelected(emojiResId, emojiCode);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnEmojiItemClickListener(EmojiClickListener listener) {
        clickListener = listener;
    }

    public static interface EmojiClickListener {

        void onDeleteClick();

        void onEmojiSelected(int emojiResId, String emojiCode);
    }

}
