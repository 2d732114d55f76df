/*
 * Provides the shared share-sheet shell: a full-window transparent PopupWindow that holds a target
 * grid, a progress bar and a tappable backdrop. The constructor builds the views, so subclasses
 * can use grid and progressBar as soon as super returns. show slides the content in. hide runs the
 * exit animations, and the popup is dismissed only when the slide-out ends.
 */
package com.privara.module.share2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.privara.R;
import com.privara.base.widget.DataloadAnimPb;

/**
 * 弹起通用分享层
 */
abstract class BaseSharePopup implements Animation.AnimationListener {

    private final View anchor;
    final Context context;
    private PopupWindow popup;
    GridView grid;

    private View shareBg;
    private View contentView;
    private Animation fadeIn = null;
    private Animation fadeOut = null;
    private Animation slideIn = null;
    private Animation slideOut = null;
    DataloadAnimPb progressBar = null;

    BaseSharePopup(final Context context, final View anchor) {
        this.context = context;
        this.anchor = anchor;

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        slideIn = AnimationUtils.loadAnimation(context, R.anim.pushin_frombottom);
        slideOut = AnimationUtils.loadAnimation(context, R.anim.pushout_tobottom);
        // slideOut alone carries the listener, so its end is what closes the popup. Fill-after
        // holds the hidden frame until then.
        slideOut.setAnimationListener(this);
        slideOut.setFillAfter(true);
        fadeOut.setFillAfter(true);
        initViews(this.context);
    }


    private void initViews(final Context context) {
        final View customerView = View.inflate(context, R.layout.pp_share_layout, null);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window. The
        // dimmed backdrop is a view in the layout, not the popup's background.
        popup = new PopupWindow(customerView, -1, -1);
        popup.setFocusable(true);
        final ColorDrawable bg = new ColorDrawable(Color.TRANSPARENT);
        popup.setBackgroundDrawable(bg);

        final View shareLayout = customerView.findViewById(R.id.shared_to_grid);
        contentView = customerView.findViewById(R.id.ll_content);
        grid = (GridView) customerView.findViewById(R.id.shared_to_grid);
        progressBar = (DataloadAnimPb) customerView.findViewById(R.id.pb_bar);
        shareBg = customerView.findViewById(R.id.iv_sharebg);
        // A tap on the backdrop closes the sheet through the animated hide, not through a direct
        // dismiss.
        shareBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    void show() {
        popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
        contentView.startAnimation(slideIn);
        shareBg.startAnimation(fadeIn);

    }

    void hide() {
        contentView.startAnimation(slideOut);
        shareBg.startAnimation(fadeOut);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The 100 ms post keeps popup.dismiss out of the animation-end callback itself.
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                popup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

}
