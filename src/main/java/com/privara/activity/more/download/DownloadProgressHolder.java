/*
 * Updates one downloading row's progress bar, state text and percent text, clamping the percent to
 * 100 first and doing nothing if any of the three views is null.
 */
package com.privara.activity.more.download;

import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressHolder {

    private final ProgressBar progressBar;
    private final TextView stateText;
    private final TextView percentText;

    public DownloadProgressHolder(ProgressBar progressBar, TextView stateText, TextView precentageText) {

        this.progressBar = progressBar;
        this.stateText = stateText;
        this.percentText = precentageText;
    }

    /**
     * For example, 104.7 becomes 100, so the bar fills and the text reads "100.0%". 37.5 sets the
     * bar to 37 and shows "37.5%". strSpeed goes into the state line.
     */
    public void updateProgress(float percent, String strSpeed) {

        if (percent > 100)
            percent = 100;

        if (progressBar == null || stateText == null || percentText == null)
            return;

        progressBar.setProgress((int) percent);
        stateText.setText(strSpeed);
        percentText.setText(String.format("%s%%", percent));
    }
}
