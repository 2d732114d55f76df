/*
 * Inflates a guide layout into a full-screen, focusable PopupWindow over an activity and closes it
 * when its close or I-know view is touched. The constructor does all the setup, so show only has
 * to display the popup anchored to the activity's decor view.
 */
package com.privara.module.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.privara.R;
import com.privara.model.GuideStep;

import java.util.List;

/**
 * 新手引导弹窗
 * 
 */
class GuidePopup implements View.OnTouchListener {

    private final Activity activity;

    private final View decorView;

    private PopupWindow popup;

    private View view;

    protected List<GuideStep> items;

    public GuidePopup(Activity context, int layoutId) {
        activity = context;
        decorView = context.getWindow().getDecorView();
        setup(activity, layoutId);
    }

    private void setup(final Context context, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent ignores the layout root's own size; the PopupWindow makes it
        // fill the parent instead.
        view = inflater.inflate(layoutId, null);
        
        popup = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popup.setFocusable(true);
        
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        
        popup.setAnimationStyle(R.style.popup_anim);
        // The transparent background lets the activity show through wherever the layout does not
        // paint.
        popup.setBackgroundDrawable(dw);

        bindListeners();
    }

    private void dismiss() {
        popup.dismiss();
    }

    private void bindListeners() {
        // 关闭
        View ivClose = view.findViewById(R.id.iv1);
        // A given layout may lack either view, so each listener is bound only when the view is
        // found.
        if (ivClose != null) {
            ivClose.setOnTouchListener(this);
        }
        View ivIknow = view.findViewById(R.id.iv_iknow);
        if (ivIknow != null) {
            ivIknow.setOnTouchListener(this);
        }

    }

    public void show() {
        popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        // The first event, the down, already dismisses; returning true consumes it.
        return true;
    }

}
