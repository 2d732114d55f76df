package com.privara.fragment.home;

import android.app.Activity;

import com.privara.AppDriver;
import com.privara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class SecondTabTest {

    private Activity toMain(AppDriver driver) throws Exception {
        Activity screen = driver.launch();
        for (int i = 0; i < 4 && screen != null; i++) {
            if (screen.getClass().getSimpleName().equals("MainActivityV3")) {
                return screen;
            }
            Activity next = driver.waitForNext(8000);
            if (next == null && screen.findViewById(R.id.btn_gouse) != null) {
                screen.findViewById(R.id.btn_gouse).performClick();
                next = driver.waitForNext(3000);
            }
            screen = next;
        }
        return screen;
    }

    private static AppDriver withGg(int gg) throws Exception {
        org.json.JSONObject data = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/server/privara-data.json").toPath()), "UTF-8"));
        data.getJSONObject("config").put("gg", gg);
        java.io.File copy = java.io.File.createTempFile("privara-data", ".json");
        copy.deleteOnExit();
        java.nio.file.Files.write(copy.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("privara.server.data", copy.getPath());
        try {
            return AppDriver.withServer();
        } finally {
            System.clearProperty("privara.server.data");
        }
    }

    @Test
    public void explore2() throws Exception {
        AppDriver driver = withGg(1);
        try {
            Activity main = toMain(driver);
            driver.settle(4000);
            for (String t : AppDriver.visibleTexts(main)) System.out.println("   " + t);
            System.out.println(AppDriver.snapshot(main, 21));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void explore() throws Exception {
        AppDriver driver = AppDriver.withServer();
        try {
            Activity main = toMain(driver);
            driver.settle(1500);
            main.findViewById(R.id.main_tab_2).performClick();
            driver.settle(3000);
            for (String t : AppDriver.visibleTexts(main)) System.out.println("   " + t);
            System.out.println(AppDriver.snapshot(main, 20));
        } finally {
            driver.stop();
        }
    }
}
