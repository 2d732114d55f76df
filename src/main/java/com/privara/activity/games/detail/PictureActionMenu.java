/*
 * Builds a full-width popup holding one text row; tapping the row closes the popup and passes the
 * image URL to ImageSaver. The constructor does all the setup, so show() only has to place the
 * popup at the bottom of the anchor's window.
 */
package com.privara.activity.games.detail;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.tools.ImageSaver;

/**
 * 长按图片时弹出的菜单：保存图片到本地
 */
public class PictureActionMenu {
    private final View anchor;
    private final PopupWindow popupWindow;

    public PictureActionMenu(Activity activity, View anchor, final String imageUrl) {
        this.anchor = anchor;
        // Padding is in dp: 14 times the screen density, so on a density-3.0 screen it is 14 × 3.0
        // = 42 pixels on each side.
        float density = activity.getResources().getDisplayMetrics().density;
        TextView saveView = new TextView(activity);
        saveView.setText("保存图片");
        saveView.setTextColor(0xFFFFFFFF);
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        saveView.setGravity(Gravity.CENTER);
        saveView.setBackgroundColor(0xCC333333);
        int pad = (int) (14 * density);
        saveView.setPadding(pad, pad, pad, pad);
        popupWindow = new PopupWindow(saveView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set and outside touches allowed, a touch outside the popup
        // dismisses it; color 0 is fully transparent, so only the row's own grey background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the save call so the menu is closed before ImageSaver
                // starts its work.
                popupWindow.dismiss();
                ImageSaver.saveImage(imageUrl);
            }
        });
    }

    /**
     * 显示在屏幕底部
     */
    public void show() {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
