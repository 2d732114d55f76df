/*
 * Initializes app-wide tools at startup: chat, sort behavior, memory detection, the image loader,
 * toasts, the user session, fragments, push, the app detect service, analytics and downloads.
 * execute always returns true, so only a thrown exception reaches onFail. Both callbacks shut the
 * executor down, which ends the chain begun by startToolsInit.
 */
package com.privara.module.init;

import android.content.Intent;
import android.graphics.Bitmap;

import com.umeng.analytics.MobclickAgent;
import com.privara.App;
import com.privara.activity.more.MoreSetting;
import com.privara.chat.ChatManager;
import com.privara.config.PerformanceConfig;
import com.privara.fragment.FragmentFactory;
import com.privara.module.push.PushUtils;
import com.privara.module.user.UserCenter;
import com.privara.service.service.AppDetectService;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.image.PlaceholderDrawable;
import com.privara.tools.image.SafeBitmapDecoder;
import com.wellezo.activity.debug.DebugLogger;

import java.util.concurrent.ExecutorService;

public class ToolInitTask extends InitTask {

    public ToolInitTask(ExecutorService executor) {
        super(executor);
    }
    
    // 初始化图片加载器
    private void initImageLoader() {
        final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Skipped once the loader is initialized, so a repeated run keeps the first configuration.
        if (!imageLoader.isInited()) {
            PlaceholderDrawable.loadPlaceholders(App.getInstance().getResources());

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optsBuilder.cacheInMemory(true).cacheOnDisk(true);
            optsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
            optsBuilder.considerExifParams(true);
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. This halves bitmap memory
            // on low-memory devices but loses alpha.
            if (PerformanceConfig.lowMemory) {
                optsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            } else {
                optsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            }
            
            // The memory cache gets 5 percent of the app's maximum heap. Load threads run at
            // priority 3, NORM_PRIORITY 5 minus 2, and only one size per image is kept in memory.
            // Disk files are named by the MD5 of the URI, and the most recently queued image loads
            // first.
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(App.getInstance())
                .memoryCacheSizePercentage(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                .imageDecoder(new SafeBitmapDecoder(false))
                .defaultDisplayImageOptions(optsBuilder.build())
                .build();
            imageLoader.init(config);
        }
    }
    
    @Override
    protected String getName() {
        return "InitTools";
    }

    @Override
    protected boolean execute(String taskName) {
        ChatManager.getInstance();
        
        // 强制使用原始的mergeSort方法
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // 低内存检测
        PerformanceConfig.detectLowMemory();
        
        // This runs after detectLowMemory, so PerformanceConfig.lowMemory is already set when the
        // bitmap config is chosen.
        initImageLoader();
        
        ToastUtils.initHandler();
        UserCenter.ensureSession();
        UserCenter.getInstance().loadUid();
        UserCenter.getInstance().getCurrentUser();
        // 预注册全部Fragment
        FragmentFactory.registerFragments();
        // 初始化推送
        PushUtils.initPush(App.getInstance());

        // 配置开启推送功能
        MoreSetting.pushEnabled = PrefsManager.getSettingsPrefs().getBoolean("setting_push", true);
        // Push defaults to on when the setting was never saved. When it is off, push is
        // initialized but not turned on.
        if (MoreSetting.pushEnabled) {
            PushUtils.turnOnPush(App.getInstance());
        }

        // 启动检测应用启动器
        App.getInstance().startService(new Intent(App.getInstance(), AppDetectService.class));

        // 禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);
        // 关闭调试模式
        MobclickAgent.setDebugMode(false);
        
        // 初始化多任务下载
        DownloadManager2.getInstance();
        
        return true;
    }

    @Override
    protected void onSuccess(String taskName) {
        DebugLogger.logDebugTagged(taskName, "onSuccess");
        shutdown();
    }

    @Override
    protected void onFail(String taskName) {
        DebugLogger.logErrorTagged(taskName, "onFail");
        shutdown();
    }

}
