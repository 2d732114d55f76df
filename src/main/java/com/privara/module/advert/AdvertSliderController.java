/*
 * Drives a looping image slider. It finds the pager and page indicator under a root view, sizes
 * the pager, loads slides through an anonymous SlideScheduler and fills the pager when they
 * arrive. Callers construct it, optionally set a Callback, call load, then use start and stop to
 * control auto-scroll. The Callback fires after every load attempt, on success and on failure
 * alike. Taps on a slide are routed to AdLinkRouter and tracked in Analytics.
 */
package com.privara.module.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privara.R;
import com.privara.base.widget.CircleViewPager;
import com.privara.base.widget.PagerIndicatorIII;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.DefaultAdvertSlider;
import com.privara.model.ListItem;
import com.privara.model.RequestParams;
import com.privara.tools.Analytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdvertSliderController implements DefaultAdvertSlider.OnClickDefaultAdvertSliderItemListener {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    private DefaultAdvertSlider slider = null;
    private PagerIndicatorIII indicator = null;
    private SlideScheduler slideScheduler = null;
    private Activity activity = null;
    private int spaceId = -1;
    private Callback callback = null;
    private final View rootView;

    /**
     * Auto-scroll waits 3 seconds, then advances every 3 seconds.
     */
    private static final int SCHEDULE_DELAY = 3;
    private static final int SCHEDULE_PERIOD = 3;
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    public AdvertSliderController(Activity activity, int spaceId){
        this.spaceId = spaceId;
        this.activity = activity;
        // This constructor searches the whole window's decor view and passes -1 so the height is
        // computed from screen width.
        this.rootView = activity.getWindow().getDecorView();
        // applyHeight must run first because it assigns slider and indicator, which every later
        // method uses.
        applyHeight(-1);
        initScheduler();
    }

    public AdvertSliderController(Activity activity, View rootView, int spaceId, int height){
        this.spaceId = spaceId;
        this.activity = activity;
        this.rootView = rootView;
        applyHeight(height);
        initScheduler();
    }

    private void applyHeight(int height){
        slider = (DefaultAdvertSlider)findViewById(R.id.ads_pager);
        indicator = (PagerIndicatorIII)findViewById(R.id.pgv_indicator);
        ViewGroup.LayoutParams params = slider.getLayoutParams();
        // A negative height selects a 640:330 aspect ratio plus 4 px; on a 1080 px wide screen
        // that is 1080*330/640 = 556 (integer division) + 4 = 560 px.
        params.height = height < 0 ? ViewUtils.getScreenWidthPixels() * 330 / 640 + 4 : height;
        slider.setLayoutParams(params);
    }

    private View findViewById(int id){
        return rootView == null ? null : rootView.findViewById(id);
    }

    private void initScheduler(){
        // The anonymous scheduler updates this controller's slider. Because callback is read only
        // when a result arrives, setCallback can still be called after load as long as it happens
        // before the response.
        slideScheduler = new SlideScheduler(){
            @Override
            protected void onFailed(int errorCode, String errorMsg) {
                if(callback != null) callback.onDataLoaded();
            }

            @Override
            protected void onSuccess(List<ListItem> listData, boolean more, boolean cached) {
                setSlides(listData);
                if(callback != null) callback.onDataLoaded();
            }

        };
    }

    public void load(){
        slideScheduler.loadSlides(spaceId);
    }

    public void setAutoScrollListener(CircleViewPager.AutoScrollListener listener){
        slider.setAutoScrollListener(listener);
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public void stop(){
        slider.shutDownScheduledExecutorService();
    }

    public void start(){
        // Auto-scroll restarts only when the pager already holds slides, so calling start before
        // data arrives does nothing; setSlides starts it for lists of two or more.
        if(slider.getViewPagerListData() != null && slider.getViewPagerListData().size() > 0)
            slider.startScheduledExecutorService(SCHEDULE_DELAY, SCHEDULE_PERIOD, timeUnit);
    }

    private void setSlides(List<ListItem> items){
        // A null or empty list leaves the slider as it was.
        if(items == null || items.size() < 1) return;

        if(items.size() > 1) {
            // Pad both ends with copies so the pager can loop around
            ListItem head = ListItem.copy(items.get(items.size() - 1));
            ListItem tail = ListItem.copy(items.get(0));

            // For slides A,B,C the list becomes C,A,B,C,A, and the indicator counts 5 - 2 = 3 real
            // pages. The caller's list is modified in place.
            items.add(0, head);
            items.add(tail);
            slider.startScheduledExecutorService(SCHEDULE_DELAY, SCHEDULE_PERIOD, timeUnit);
            indicator.setPageNums(items.size() - 2);
        }else{
            // A single slide gets no padding and no auto-scroll.
            indicator.setPageNums(items.size());
        }

        slider.initSlider(this, items, indicator, ImageView.ScaleType.FIT_END);
    }

    @Override
    public void clickDefaultAdvertSliderItem(int position, int subPosition, int type, String name, String title, String description, RequestParams params, String extension) {
        // Taps are ignored without an activity. The item's description carries the link, or the
        // download URL for download ads (see SlideScheduler), and the router receives it together
        // with the position.
        if (activity != null){
            AdLinkRouter.dispatchAdLink(activity, position, description);
            Analytics.trackEventWithAttribute(activity, "newAdsClick", "位置", "10");
        }
    }


    public interface Callback{
        void onDataLoaded();
    }

    /**
     * Asks for confirmation before downloading. The file is saved as name plus ".apk" under
     * "Privara/files", and cancel only dismisses the dialog.
     */
    public static void showDownloadDialog(final Context context, final String name, final String url){
        new AlertDialog.Builder(context).setMessage("您确定要下载"+name+"吗？").setTitle("请确认")
                .setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                CommonUtils.startDownloadService(context, url, "Privara/files", name + ".apk", name, name);
            }
        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
            }
        })
                .create().show();
    }
}
