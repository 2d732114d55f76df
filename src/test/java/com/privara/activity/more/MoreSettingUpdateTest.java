package com.privara.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.privara.AppDriver;
import com.privara.module.update.UpdateDialog;
import com.privara.server.PrivaraServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The update check in settings against a server that has published a newer version (the data
 * file's update section with latestVersion 3.2.0): it shows the update dialog with the server's
 * notes and download address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class MoreSettingUpdateTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        File given = new File(new File(System.getProperty("user.dir"), "stubs/server"), PrivaraServer.DATA_FILE);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(given.toPath()), StandardCharsets.UTF_8));
        data.getJSONObject("update").put("latestVersion", "3.2.0");
        File newer = File.createTempFile("privara-data-newer", ".json");
        newer.deleteOnExit();
        Files.write(newer.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("privara.server.data", newer.getAbsolutePath());
        try {
            driver = AppDriver.withServer();
        } finally {
            System.clearProperty("privara.server.data");
        }
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @After
    public void finish() {
        driver.finishAll();
    }

    @Test
    public void checkForUpdateShowsTheDialogOfTheNewerVersion() throws Exception {
        // as the 我的 tab opens settings
        Activity settings = driver.start(new Intent(RuntimeEnvironment.getApplication(), MoreSetting.class));
        settings.findViewById(com.privara.R.id.setting_check_version).performClick();
        Activity dialog = driver.waitForNext(3000);
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals(driver.server().getBaseUrl() + "/apk/privara-latest.apk",
                dialog.getIntent().getStringExtra("downloadUrl"));
        assertTrue(AppDriver.visibleTexts(dialog).toString(),
                AppDriver.visibleTexts(dialog).contains("1、修复已知问题,\n2、优化启动速度,"));
    }
}
