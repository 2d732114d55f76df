/*
 * Runs the launch screen. On a first open, or when the stored "last_version" string differs, it
 * records the current version and hands off to the guide screen. Otherwise it shows a cached ad
 * image picked at random, or the default background when there is none. With an ad, a Timer counts
 * down five seconds and updates the skip label; without one, a single step runs after three
 * seconds. Every path ends in navigateNext, which opens the ad's link, restores a recorded page,
 * opens the main screen, or simply finishes when the screen was only meant to be shown. The
 * countdown, skipped and launchingMain fields are shared by the timer thread, the click handler
 * and the lifecycle callbacks.
 */
package com.privara.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.main.MainActivityV3;
import com.privara.fragment.benefits.GameRimFragment;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.init.InitTaskRunner;
import com.privara.tools.Analytics;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper.FadeInDisplayListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class StartActivity extends Activity implements View.OnClickListener {

    /**
     * Set from the "isJustShow" extra. When true, app initialisation is skipped and navigateNext
     * only finishes, which returns the user to the screen that called launch(activity, true).
     */
    private boolean justShow = false;

    // 广告图显示时间
    private int countdown = 5;
    // 是否已点击，停止倒计时
    private boolean skipped = false;
    // 是否正在通过广告链接启动主页，返回时继续跳转
    private boolean launchingMain = false;
    // 是否显示广告图
    private boolean hasAdImage = false;
    /**
     * Index of the ad chosen in onCreate. It selects both the cached file "startimage<index>" and
     * the stored keys "lastImageLinkType<index>" and "lastImageLinkId<index>" written by
     * StartImageLoader.
     */
    private int imageIndex = 0;

    // Views
    private TextView skipTimerText;
    private ImageView adImage;

    /**
     * 检测网络环境
     */
    private void checkNetwork() {
        // Types 1 and -1 show nothing; every other value from checkNetworkType shows the hint
        // toast.
        int type = DeviceUtils.checkNetworkType(this);
        if (1 != type && -1 != type) {
            ToastUtils.showLong("网络切换到wifi更省流量喔！");
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(long period) {
        // Reset to 5 before the first tick. With a 1000 ms period the label reads 4, 3, 2, 1 over
        // four seconds. On the fifth tick the value is 0, so the label hides and navigateNext
        // runs. The sixth tick brings it to -1 and cancels the timer.
        countdown = 5;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown -= 1;
                // A click sets skipped, and onPause or an ad link forces countdown to -1. Either
                // stops both this task and the Timer's thread, so navigation does not run a second
                // time.
                if (skipped || countdown <= -1) {
                    cancel();
                    timer.cancel();
                } else {
                    // View changes and navigation must run on the main thread. The tick posts them
                    // there, and countdown is read again when the posted code runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdown > 0) {
                                skipTimerText.setText(String.format("跳过 %ds", countdown));
                            } else if (countdown <= 0) {
                                skipTimerText.setVisibility(View.GONE);
                                navigateNext(false);
                            }
                        }
                    });
                }
            }
        }, period, period);
    }

    /**
     * 跳转到启动页
     *
     * @param activity 当前界面
     * @param isShow   是否展示
     */
    public static void launch(Activity activity, boolean isShow) {
        // The extra set to true makes the start screen show and then finish back to the caller
        // instead of opening another screen.
        Intent in = new Intent();
        in.setClass(activity, StartActivity.class);
        in.putExtra("isJustShow", isShow);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The checks run in a fixed order: an ad link (only when isFromImage is true, meaning the ad
     * was tapped), then the justShow case, then a recorded last page, then the main screen.
     */
    private void navigateNext(boolean isFromImage) {
        SharedPreferences prefs = PrefsManager.getRecordsPrefs();
        if (isFromImage) {
            // 检查广告图跳转链接
            int linkType = prefs.getInt("lastImageLinkType" + imageIndex, 0);
            String linkId = prefs.getString("lastImageLinkId" + imageIndex, "");
            // An empty or absent link id falls through to the normal routing below.
            if (!TextUtils.isEmpty(linkId)) {
                // 跳转到广告页
                launchingMain = true;
                countdown = -1;
                Intent in = new Intent(this, MainActivityV3.class);
                // The stored link type and id reach the main screen as the "linkType" and "link"
                // extras.
                in.putExtra("linkType", linkType);
                in.putExtra("link", linkId);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                return;
            }
        }

        if (justShow) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // last_page holds a class name stored under the records preferences. An empty value
            // leads to the main screen.
            String key = prefs.getString("last_page", "");
            // Only a stored class name starting with "com.privara" is launched.
            if (!TextUtils.isEmpty(key) && key.startsWith("com.privara")) {
                String lastPageKey = prefs.getString("last_page_key", "");
                String lastPageValue = prefs.getString("last_page_value", "");
                // All three keys are cleared before the launch, so a recorded page is restored
                // only once.
                prefs.edit().putString("last_page", "").putString("last_page_key","").putString("last_page_value","").apply();
                // 有跳转页面的从指定页面恢复
                Intent intent = new Intent();
                intent.putExtra("singletop", true);
                // The single extra is added only when both the stored key and the stored value are
                // non-empty.
                if (!TextUtils.isEmpty(lastPageKey)&&!TextUtils.isEmpty(lastPageValue)) {
                    intent.putExtra(lastPageKey,lastPageValue);
                }
                intent.setClassName(this, key);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                if (!isFromImage) {
                    // 直接进入主界面
                    Intent in = new Intent(StartActivity.this, MainActivityV3.class);
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    // A tap on an ad without a link keeps the ad screen. This loop counts down
                    // every second and navigates at 0, unless onPause has ended the page.
                    adImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdown -= 1;
                            if (countdown > 0) {
                                skipTimerText.setText(String.format("跳过 %ds", countdown));
                                adImage.postDelayed(this, 1000);
                            } else if (!isFinishing()) {
                                skipTimerText.setVisibility(View.GONE);
                                navigateNext(false);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both taps set skipped before navigating, so the Timer task cancels itself instead of
        // navigating again at zero.
        switch (v.getId()) {
            case R.id.tv_timer:
                // 点击跳过
                skipped = true;
                navigateNext(false);
                break;
            case R.id.iv_launch:
                // 点击广告图，跳转到广告链接
                if (hasAdImage) {
                    skipped = true;
                    this.navigateNext(true);
                    Analytics.trackEventWithAttribute(this, "launchAdvClick",
                            "行为", "点击");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameRimFragment.preloadGameRim();

        SharedPreferences prefs = PrefsManager.getRecordsPrefs();
        // isFirstOpen defaults to true, so a fresh install goes to the guide screen.
        boolean isFirst = prefs.getBoolean("isFirstOpen", true);
        int lastImageNums = prefs.getInt("lastImageNums", 0);
        // 如果有新版本，直接转到welcome
        SharedPreferences configPrefs = PrefsManager.getConfigsPrefs();
        // The default "0.0.0" never equals "3.1.2", so a missing entry also counts as a first
        // open.
        String lastVersion = configPrefs.getString("last_version", "0.0.0");
        if (!lastVersion.equals("3.1.2")) {
            isFirst = true;
        }

        // 是否仅展示启动页
        Intent intent = getIntent();
        if (intent != null) {
            justShow = intent.getBooleanExtra("isJustShow", false);
        }

        if (!justShow) {
            // 启动初始化处理
            new InitTaskRunner().startAppInit();
        }

        // The "launchAdvClick" event carries different attribute values for start, display and
        // click. This one is sent on every create, including first opens.
        Analytics.trackEventWithAttribute(this, "launchAdvClick",
                "行为", "启动");

        if (isFirst) {
            // 如果是第一次打开，设置版本号，则进入引导页
            configPrefs.edit().putString("last_version", "3.1.2").apply();
            prefs.edit().putBoolean("isFirstOpen", false).apply();
            Intent in = new Intent(this, WelcomeActivity.class);
            startActivity(in);
            finish();
        } else {
            // The translucent bar flags are added only on API 19 and above. requestFeature must
            // come before setContentView, or Android throws.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.at_start);

            skipTimerText = (TextView) findViewById(R.id.tv_timer);
            skipTimerText.setOnClickListener(this);

            adImage = (ImageView) findViewById(R.id.iv_launch);
            adImage.setOnClickListener(this);

            // Ads are used only when a positive count was stored and ImageLoader is initialised.
            // Otherwise the default background is set directly.
            if (lastImageNums > 0 && ImageLoader.getInstance().isInited()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.bg_start)
                        .showImageOnFail(R.drawable.bg_start)
                        .build();
                // 随机取一张广告图显示
                imageIndex = (int) ((Math.random() * 1000) % lastImageNums);
                ImageLoader imageLoader = ImageLoader.getInstance();
                File f = new File(DeviceUtils.getCacheFilePath() + "/startimage" + imageIndex);
                // The stored count can exceed the files actually downloaded. A missing file is
                // shown as the drawable URI and treated as no ad, so the skip label hides and taps
                // are ignored.
                if (f.exists()) {
                    imageLoader.displayImage("file://" + DeviceUtils.getCacheFilePath() + "/startimage" + imageIndex, adImage, options, new FadeInDisplayListener());
                    Analytics.trackEventWithAttribute(this, "launchAdvClick",
                            "行为", "显示");
                    hasAdImage = true;
                } else {
                    imageLoader.displayImage("drawable://2131165219", adImage, options, new FadeInDisplayListener());
                    hasAdImage = false;
                }
            } else {
                hasAdImage = false;
                // Any exception from setting the resource is printed, and startup continues.
                try {
                    adImage.setImageResource(R.drawable.bg_start);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!hasAdImage) {
                // 隐藏跳过按钮
                skipTimerText.setVisibility(View.GONE);
            } else {
                skipTimerText.setVisibility(View.VISIBLE);
            }

            this.checkNetwork();

            // An ad gets the five-second timer with a skip label. No ad gets one step after 3000
            // ms, with no way to skip.
            if (hasAdImage) {
                // 启动倒计时
                skipped = false;
                startCountdown(1000);
            } else {
                // 无广告图，3秒后进入下一页
                adImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A page left before the 3 seconds are up was ended by onPause.
                        if (!isFinishing()) {
                            navigateNext(false);
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Leaving the page other than through an ad link ends it. countdown -1 stops the timer on
        // its next tick, and the delayed steps see the page finishing and do not navigate.
        if (!launchingMain) {
            // 未跳转广告链接时离开，结束该页面
            countdown = -1;
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before navigating, so a later onPause ends the page as usual.
        if (launchingMain) {
            // 从广告链接页面返回时继续跳转
            launchingMain = false;
            navigateNext(false);
        }
    }
}
