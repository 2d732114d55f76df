/*
 * Shows a one-time, full-screen image advert over an activity. fetchPopupAd runs at most once per
 * half hour: it requests adverts, keeps the first banner in the ad field and, when that banner's
 * image URL differs from the last one shown, downloads the bitmap and calls showPopup on the UI
 * thread. Tapping the image closes the popup and passes the banner to AdLinkRouter.dispatchAdLink,
 * while the close button only closes it. The showing flag tracks the popup's state and is what
 * isShowing returns.
 */
package com.privara.module.advert;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.Banner;
import com.privara.tools.Analytics;
import com.privara.tools.PrefsManager;
import com.privara.tools.image.RoundedBitmapDrawable;

import java.util.List;

public class PopupAdManager {

    private final Activity activity;

    private PopupWindow popup = null;

    /**
     * Set to true at the start of showPopup and to false at the start of dismissPopup, so it
     * already reads false while the fade-out runs.
     */
    private boolean showing = false;

    public PopupAdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set from the first banner of each successful load; the click handler reads it at tap time,
     * not at the time the popup was built.
     */
    private Banner ad;

    private void showPopup(Bitmap bitmap) {
        showing = true;
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.pp_adv, null);
        ImageView image = (ImageView) container.findViewById(R.id.iv_adv);
        // The image is 80dp narrower than the screen and has a 5:7 width-to-height ratio; e.g. on
        // a 1080px-wide screen where 80dp is 240px, the width is 840 and the height 1176.
        int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(80.0f);
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = (int) (width * 7.0f / 5);
        image.setImageDrawable(new RoundedBitmapDrawable(bitmap, ViewUtils.dp2px(6.0f), 0));
        container.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
                Analytics.trackEventWithAttribute(activity, "newAdsClick", "位置", "12");
                // The banner's sort order serves as the link type and its link URL as the link id.
                AdLinkRouter.dispatchAdLink(activity, ad.getSortOrder(), ad.getLinkUrl());
            }
        });
        popup = new PopupWindow(container, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    private void dismissPopup() {
        showing = false;
        if (popup != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            // Fill-after keeps the faded content invisible until the window itself is dismissed
            // when the animation ends.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popup.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            popup.getContentView().startAnimation(anim);
        }
    }

    /**
     * 每隔半小时检查一次弹窗广告，图片未展示过时加载并弹出
     */
    public void fetchPopupAd() {
        // A missing timestamp reads as -1, so the first call always passes the half-hour check of
        // 1,800,000 ms.
        long lastCheck = PrefsManager.getRecordsPrefs().getLong("last_popadv_check", -1);
        long now = System.currentTimeMillis();
        if (now - lastCheck > 30 * 60 * 1000) {
            // The timestamp is committed before the request, so a failed or empty load still
            // blocks another attempt for 30 minutes.
            PrefsManager.getRecordsPrefs().edit().putLong("last_popadv_check", now).commit();
            new AdvertScheduler() {

                @Override
                protected void onSuccess(List<Banner> result, boolean loadMore, boolean fromCache) {
                    if (result.size() >= 1) {
                        ad = result.get(0);
                        SharedPreferences prefs = PrefsManager.getRecordsPrefs();
                        // Comparing against the last shown image URL means the same image pops up
                        // only once, even across many half-hour checks.
                        if (!prefs.getString("last_popadv", "").equals(ad.getImageUrl())) {
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                    .loadImage(ad.getImageUrl(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                            // The URL is recorded only after the bitmap has
                                            // loaded, so a failed download leaves the same image
                                            // eligible on the next check.
                                            PrefsManager.getRecordsPrefs().edit()
                                                    .putString("last_popadv", imageUri).apply();
                                            // showPopup inflates views and opens a window, so it
                                            // is posted to the UI thread rather than run in the
                                            // loader callback.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showPopup(loadedImage);
                                                }
                                            });

                                        }
                                    });
                        }
                    }
                }
            }.loadAdverts("3022", true);
        }
    }

    public boolean isShowing() {
        return showing;
    }

}
