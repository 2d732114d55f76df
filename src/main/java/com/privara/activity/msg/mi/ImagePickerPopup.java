/*
 * Shows a full-screen popup with three choices (album, camera, cancel). It slides its content
 * panel up from the bottom, fades in a backdrop, and reports the chosen option to a
 * caller-supplied item-click listener as position 0, 1 or 2. Closing runs the reverse animations
 * first: hide() only starts them, and the window is dismissed 100 ms after the slide-out
 * animation's end callback. The constructor builds the window at once, so show() and hide() work
 * any time after it, and the listener is read at click time, so it may be set before or after
 * show().
 */
package com.privara.activity.msg.mi;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.privara.R;

public class ImagePickerPopup implements OnClickListener, AnimationListener {
    private final Context context;
    private final View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Loaded once in the constructor and reused on every show and hide.
     */
    private Animation slideInAnimation = null;
    private Animation slideOutAnimation = null;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;
    private View shareBackground;
    private AdapterView.OnItemClickListener itemClickListener = null;

    public ImagePickerPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        fadeInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.pushin_frombottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.pushout_tobottom);
        // Only the slide-out animation has this object as listener, so its end callback is what
        // dismisses the window after a hide.
        slideOutAnimation.setAnimationListener(this);
        // Fill-after keeps the panel and backdrop at their hidden end state until the delayed
        // dismiss, so they don't snap back into view first.
        slideOutAnimation.setFillAfter(true);
        fadeOutAnimation.setFillAfter(true);
        initPopup(context);
    }

    private void initPopup(Context context) {
        View parentView = LayoutInflater.from(context).inflate(
                R.layout.pp_pickimage_layout, null);
        popupWindow = new PopupWindow(parentView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Transparent (color 0) window background; the visible backdrop is the iv_sharebg view.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        contentView = parentView.findViewById(R.id.ll_content);
        parentView.findViewById(R.id.tv_from_album).setOnClickListener(this);
        parentView.findViewById(R.id.tv_from_camera).setOnClickListener(this);
        parentView.findViewById(R.id.tv_btn_cancel).setOnClickListener(this);
        shareBackground = parentView.findViewById(R.id.iv_sharebg);
        // Tapping the backdrop view closes the popup like cancel does, but without notifying the
        // item-click listener.
        shareBackground.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        // Top gravity with zero offsets plus the MATCH_PARENT size makes the popup cover the
        // anchor's window.
        popupWindow.showAtLocation(anchorView,
                Gravity.TOP, 0, 0);
        contentView.startAnimation(slideInAnimation);
        shareBackground.startAnimation(fadeInAnimation);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void hide() {
        contentView.startAnimation(slideOutAnimation);
        shareBackground.startAnimation(fadeOutAnimation);
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a view id that matches none of the three buttons, and such a click is then
        // ignored.
        int index = -1;
        switch (v.getId()) {
            case R.id.tv_from_album:
                index = 0;
                break;
            case R.id.tv_from_camera:
                index = 1;
                break;
            case R.id.tv_btn_cancel:
                index = 2;
                break;
        }
        if (index >= 0 && itemClickListener != null) {
            // Parent and view are passed as null, so a listener must rely on the position (0
            // album, 1 camera, 2 cancel); the id argument carries the clicked view id.
            itemClickListener.onItemClick(null, null, index, v.getId());
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 100L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
