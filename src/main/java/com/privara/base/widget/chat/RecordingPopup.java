/*
 * Popup shown while recording voice, with five volume bars, a microphone icon and a hint text that
 * switches to a cancel look. The layout and PopupWindow are built once in the constructor. show
 * and dismiss only open and close that same window, so cancelState and bar visibility carry over
 * between recordings until they are changed again.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;

public class RecordingPopup implements RecordIndicator {
    private Context context = null;
    private PopupWindow popup = null;
    private LinearLayout rhythmsLayout = null;
    private ImageView microphoneIcon = null;
    private ImageView fingerIcon = null;
    private TextView cancelHintText = null;
    private ImageView volumeBar1 = null;
    private ImageView volumeBar2 = null;
    private ImageView volumeBar3 = null;
    private ImageView volumeBar4 = null;
    private ImageView volumeBar5 = null;
    /**
     * Ordered from volumeBar1 to volumeBar5, and setVolume reveals a tail of it.
     */
    private ImageView[] volumeBars = null;
    private RelativeLayout rootLayout = null;
    /**
     * Tracks whether the cancel look is on, so repeated hint calls during MOVE events touch the
     * views only when the state actually changes.
     */
    private boolean cancelState = false;
    /**
     * Original background of the hint text, saved so hideCancelHint can restore it after
     * showCancelHint replaces it with a resource.
     */
    private Drawable hintBackground = null;

    public RecordingPopup(Context ctx) {
        this.context = ctx;

        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.dg_recording, null);
        popup = new PopupWindow(rootLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        rhythmsLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_rhythms);
        microphoneIcon = (ImageView) rootLayout.findViewById(R.id.iv_microphone);
        fingerIcon = (ImageView) rootLayout.findViewById(R.id.iv_fingerback);
        cancelHintText = (TextView) rootLayout.findViewById(R.id.tv_cancelhint);
        hintBackground = cancelHintText.getBackground();

        volumeBar1 = (ImageView) rootLayout.findViewById(R.id.iv_volume1);
        volumeBar2 = (ImageView) rootLayout.findViewById(R.id.iv_volume2);
        volumeBar3 = (ImageView) rootLayout.findViewById(R.id.iv_volume3);
        volumeBar4 = (ImageView) rootLayout.findViewById(R.id.iv_volume4);
        volumeBar5 = (ImageView) rootLayout.findViewById(R.id.iv_volume5);

        volumeBars = new ImageView[]{volumeBar1, volumeBar2, volumeBar3, volumeBar4, volumeBar5};

    }

    @Override
    public void show() {
        popup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public void setVolume(int vol) {
        // Shows the last vol bars of the array, with vol limited to 0 to 5.
        int idx = 5 - Math.max(0, Math.min(vol, 5));
        // All bars are hidden first so that a lower level clears bars left over from a higher one.
        // Example: vol 3 gives idx 2, so indexes 2 to 4 (bars 3 to 5) show. Zero or less shows
        // none, and 5 or more shows all five.
        volumeBar1.setVisibility(View.INVISIBLE);
        volumeBar2.setVisibility(View.INVISIBLE);
        volumeBar3.setVisibility(View.INVISIBLE);
        volumeBar4.setVisibility(View.INVISIBLE);
        volumeBar5.setVisibility(View.INVISIBLE);
        for (int i = idx; i < 5; i++) {
            volumeBars[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void showCancelHint() {
        if (!cancelState) {
            cancelState = true;
            rhythmsLayout.setVisibility(View.INVISIBLE);
            microphoneIcon.setVisibility(View.INVISIBLE);
            fingerIcon.setVisibility(View.VISIBLE);
            cancelHintText.setText(R.string.record_cancelhint2);
            // The cancel look hides the rhythm bars and the microphone, shows the finger icon and
            // swaps the hint text and background.
            cancelHintText.setBackgroundResource(R.drawable.sl_recordcancel_bg);
        }
    }

    @Override
    public void hideCancelHint() {
        if (cancelState) {
            cancelState = false;
            rhythmsLayout.setVisibility(View.VISIBLE);
            microphoneIcon.setVisibility(View.VISIBLE);
            fingerIcon.setVisibility(View.INVISIBLE);
            cancelHintText.setText(R.string.record_cancelhint1);
            cancelHintText.setBackgroundDrawable(hintBackground);
        }
    }

}
