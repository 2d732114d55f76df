/*
 * Shows a full-width bottom sheet of award choices with a next-step button and a fading
 * background. The constructor decides which track starts selected, builds an AwardAdapter over the
 * same list and wires the listeners the caller passes in. show slides the content in and fades the
 * background in. hide plays the reverse, and the popup is only dismissed when the slide-out ends,
 * so calling dismiss directly skips the exit animation. A touch released above the content area
 * also goes through hide.
 */
package com.privara.module.share2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.R;
import com.privara.model.Playlist.Track;

import java.util.List;

public class AwardPopup extends PopupWindow implements Animation.AnimationListener {

    private final View anchor;
    private final View contentView;
    private final ListView listView;
    private final AwardAdapter adapter;
    private final TextView nextButton;
    private final LinearLayout contentLayout;
    private final ImageView shareBg;
    private final TextView divider;

    private Animation fadeIn = null;
    private Animation fadeOut = null;
    private Animation slideIn = null;
    private Animation slideOut = null;

    public AwardPopup(List<Track> tracks, Activity activity, View anchor,
                      View.OnClickListener nextStepListener,
                      AdapterView.OnItemClickListener onItemClickListener,
                      boolean canCheckable, int defaultCheckIndex) {
        super(activity);
        this.anchor = anchor;
        contentView = View.inflate(activity, R.layout.pp_select_award, null);

        listView = (ListView) contentView.findViewById(R.id.select_award_list);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        shareBg = (ImageView) contentView.findViewById(R.id.iv_sharebg);
        divider = (TextView) contentView.findViewById(R.id.award_divider);
        // In checkable mode the caller's default index is ignored and the first track starts
        // selected. Otherwise the given index is kept, and an index outside the list leaves every
        // track unselected.
        if (canCheckable) {
            defaultCheckIndex = 0;
        }
        // This overwrites favorite on every track passed in, so any earlier selection flags are
        // lost.
        for (int i = 0; i < tracks.size(); i++) {
            Track data = tracks.get(i);
            if (defaultCheckIndex == i) {
                data.favorite = true;
            } else {
                data.favorite = false;
            }
        }
        adapter = new AwardAdapter(tracks, activity);
        listView.setAdapter(adapter);
        nextButton = (TextView) contentView.findViewById(R.id.select_award_next_step);

        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        slideIn = AnimationUtils.loadAnimation(activity, R.anim.pushin_frombottom);
        slideOut = AnimationUtils.loadAnimation(activity, R.anim.pushout_tobottom);
        // Only slideOut reports its end, and that end triggers dismissal. Fill-after keeps the
        // faded and slid-out state on screen until dismiss runs.
        slideOut.setAnimationListener(this);
        slideOut.setFillAfter(true);
        fadeOut.setFillAfter(true);

        // Without checkable mode, tapping a row does nothing; the next button is wired in both
        // cases.
        if (canCheckable) {
            listView.setOnItemClickListener(onItemClickListener);
        }
        nextButton.setOnClickListener(nextStepListener);
        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch released above the top of ll_content starts hide; for example, y 120 with a top
        // of 400 closes the sheet. Returning true consumes every touch that reaches this view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int top = contentView.findViewById(R.id.ll_content).getTop();
                final int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_UP) && (y < top)) {
                    hide();
                }
                return true;
            }
        });

    }

    /**
     * Places the popup at the top of the anchor's window, then slides in the three content views
     * and fades in the background.
     */
    public void show() {
        showAtLocation(anchor, Gravity.TOP, 0, 0);
        contentLayout.startAnimation(slideIn);
        nextButton.startAnimation(slideIn);
        divider.startAnimation(slideIn);
        shareBg.startAnimation(fadeIn);
    }

    /**
     * This only starts the exit animations. The popup stays showing until onAnimationEnd posts the
     * dismiss.
     */
    public void hide() {
        contentLayout.startAnimation(slideOut);
        nextButton.startAnimation(slideOut);
        divider.startAnimation(slideOut);
        shareBg.startAnimation(fadeOut);
    }

    /**
     * Setting the same adapter again makes the ListView rebuild its rows, which picks up changed
     * favorite flags.
     */
    public void refreshAdapter() {
        listView.setAdapter(adapter);
    }

    /*
     动画监听
     */
    @Override
    public void onAnimationEnd(Animation anim) {
        // The dismiss is posted 100 ms later on the content view rather than run inside the
        // animation callback.
        contentLayout.postDelayed(new Runnable() {
            public void run() {
                dismiss();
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
