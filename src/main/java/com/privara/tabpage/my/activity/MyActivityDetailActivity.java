/*
 * Shows the details of one ActivityInfo passed in through the intent. onCreate reads the activity
 * and uid extras, finds every view, shows the loading overlay, hides the cover image and web view,
 * and only then starts loadTask on a new thread. DetailHandler and DetailLoadRunnable are both
 * given this activity, which is how the loaded data reaches these fields.
 */
package com.privara.tabpage.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagelib.loader.core.CacheHelper;
import com.privara.R;
import com.privara.libs.model.ActivityInfo;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

public class MyActivityDetailActivity extends Activity {

    private static final int MSG_LOAD = 1;

    private static final int MSG_DONE = 2;

    public static boolean isForeground = false;
    ImageView loadingImage;


    RelativeLayout loadingLayout;

    ImageView coverImage;

    ImageView bannerImage;

    private ImageView closeButton;

    RelativeLayout contentLayout;

    TextView titleText;

    TextView timeText;

    TextView locationText;

    private TextView headerTitle;

    VideoEnabledWebView webView;

    /**
     * 图片缓存实例
     */
    CacheHelper imageLoader = null;

    /**
     * 当前活动
     */
    public ActivityInfo activity = null;

    /**
     * Taken from the uid extra; stays -1 when the caller sends none.
     */
    public int userId = -1;

    /**
     * 消息处理句柄
     */
    Handler handler = new DetailHandler(this);

    /**
     * Started only at the end of onCreate, after the extras are read and all views are found, so
     * the task sees them filled in.
     */
    Runnable loadTask = new DetailLoadRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_detail_layout);
        Intent intent = getIntent();
        // Null if the intent carries no activity extra.
        this.activity = (ActivityInfo) intent.getSerializableExtra("activity");
        this.userId = intent.getIntExtra("uid", -1);

        imageLoader = CacheHelper.getInstance();
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        this.bannerImage = (ImageView) findViewById(R.id.activity_banner);
        this.titleText = (TextView) findViewById(R.id.activity_title);
        this.timeText = (TextView) findViewById(R.id.activity_time);
        this.locationText = (TextView) findViewById(R.id.activity_location);
        this.webView = (VideoEnabledWebView) findViewById(R.id.activity_web_view);
        this.coverImage = (ImageView) findViewById(R.id.cover_image);
        this.closeButton = (ImageView) findViewById(R.id.nav_close_icon);
        this.loadingLayout = (RelativeLayout) this
                .findViewById(R.id.loadingLayout);
        this.loadingImage = (ImageView) this.findViewById(R.id.loadingLogo);
        this.headerTitle = (TextView) this.findViewById(R.id.main_title);
        ImageUtils.startLoadingAnimation(this.loadingImage);
        closeButton.setOnClickListener(new CloseClickListener(this));
        webView.reload();
        // Until loading finishes only the overlay shows; the cover image and web view are set to
        // GONE so they take no space.
        this.loadingLayout.setVisibility(View.VISIBLE);
        ImageUtils.startLoadingAnimation(loadingImage);
        this.coverImage.setVisibility(View.GONE);
        this.webView.setVisibility(View.GONE);
        headerTitle.setText("活动详情");
        new Thread(loadTask).start();
    }

}
