package com.privara.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.more.MoreSetting;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The self-update: the main screen checks silently, settings on request; a newer version on the
 * server opens the update dialog, whose button hands the APK to the system download manager
 * (Robolectric's shadow), and the finished download is installed. A forced update cannot be
 * dismissed, an optional one can.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfUpdateTest.Api23DownloadRequest.class)
public class SelfUpdateTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @After
    public void finish() throws Exception {
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        // back to no newer version than the app's
        driver.call("backend/publish_version", "latestVersion", "3.1.2", "apkurl", "/apk/privara-latest.apk");
    }

    @Test
    public void aNewerVersionOfferedOnTheMainScreenIsDownloadedAndInstalled() throws Exception {
        JSONObject published = driver.call("backend/publish_version", "latestVersion", "3.2.0", "isforce", "0",
                "word", "1 新增活动中心,2 修复已知问题", "apkurl", "/apk/privara-3.2.0.apk");
        assertEquals(0, published.getInt("errorCode"));
        // a device with the system's download provider, whose download list is not empty
        installSystemPackage("com.android.providers.downloads");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(driver.server().getBaseUrl() + "/apk/other.apk")));

        driver.toMain();
        Activity dialog = driver.waitForNext(4000);
        assertNotNull(dialog);
        assertEquals(UpdateDialog.class, dialog.getClass());
        String notes = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertEquals("\n1.新增活动中心,\n2.修复已知问题", notes);

        dialog.findViewById(R.id.tv_btn).performClick();
        assertTrue(dialog.isFinishing());
        long id = PrefsManager.getTmpPrefs().getLong("download_id", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(driver.server().getBaseUrl() + "/apk/privara-3.2.0.apk", request.getUri().toString());
        File target = new File(request.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Privara/files/游戏多.apk"), target);

        // the system downloads the file and announces it
        fetch(request.getUri().toString(), target);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        driver.settle(200);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getAbsolutePath(), install.getData().getPath());
        // the finished download is forgotten, so a repeated announcement installs nothing
        assertEquals("", PrefsManager.getTmpPrefs().getString("download_file", "x"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        driver.settle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAnOptionalOneCan() throws Exception {
        Activity forced = driver.start(dialogIntent(true));
        forced.onBackPressed();
        assertFalse(forced.isFinishing());

        Activity optional = driver.start(dialogIntent(false));
        optional.findViewById(R.id.iv_delete).performClick();
        assertTrue(optional.isFinishing());
        // settings and the Mine tab then show that a new version is there
        assertTrue(PrefsManager.getRecordsPrefs().getBoolean("hasUpdate", false));
        assertTrue(PrefsManager.getRecordsPrefs().getBoolean("hasUpdateHint", false));

        Activity again = driver.start(dialogIntent(false));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withNothingNewerTheSilentCheckSaysNothingAndTheExplicitOneSaysSo() throws Exception {
        Activity settings = driver.start(new Intent(RuntimeEnvironment.getApplication(), MoreSetting.class));
        new UpdateChecker(settings).checkUpdateSilently();
        driver.settle(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_check_version).performClick();
        driver.settle(1500);
        assertEquals("目前是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // once the server has a newer version, the same tap offers it
        driver.call("backend/publish_version", "latestVersion", "3.1.5", "isforce", "1",
                "word", "必须更新", "apkurl", "/apk/privara-3.1.5.apk");
        settings.findViewById(R.id.setting_check_version).performClick();
        Activity dialog = driver.waitForNext(3000);
        assertNotNull(dialog);
        assertEquals(UpdateDialog.class, dialog.getClass());
        assertTrue(dialog.getIntent().getBooleanExtra("isForce", false));
    }

    /** What UpdateChecker sends for an offered update. */
    private static Intent dialogIntent(boolean force) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateDialog.class)
                .putExtra("msg", "\n1.修复已知问题")
                .putExtra("downloadUrl", driver.server().getBaseUrl() + "/apk/privara-3.2.0.apk")
                .putExtra("isForce", force);
    }

    private static void installSystemPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void fetch(String url, File target) throws Exception {
        target.getParentFile().mkdirs();
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
    }

    /**
     * The system's download request as an app targeting API 23 (this one) sees it: any folder
     * under the external storage is allowed as a destination. Robolectric's shadow applies the
     * API 29 rule (standard folders only) whatever the app's target, and puts public folders
     * elsewhere than the external storage's root.
     */
    @Implements(DownloadManager.Request.class)
    public static class Api23DownloadRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // on a device the public folder of a type lies in the external storage's root
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return real;
        }
    }
}
