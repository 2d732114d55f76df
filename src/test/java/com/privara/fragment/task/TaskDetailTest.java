package com.privara.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.task.TaskDetailActivity;
import com.privara.module.user.UserCenter;
import com.privara.service.service.AppDetectService;
import com.wellezo.activity.imageselector.ImageSelector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Doing a task (the detail pages FG 16 TaskDetailFragment and FG 15 TaskDetailFragment2) against
 * the replacement server's tasks: a trial timed by AppDetectService while the game is in the
 * foreground (Robolectric's running processes stand for the device), a step of a line task that
 * is shared, and a screenshot task whose reward is picked in AwardSelectPopup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class TaskDetailTest {

    private static final String GAME = "com.example.games.starsea";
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
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    /** The page a task row opens: CommonActivity with the fragment id and the task's id. */
    private static Intent taskPage(int fgid, String taskId) {
        return new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("params", "{\"fgid\":" + fgid + ",\"taskId\":\"" + taskId + "\"}");
    }

    @Test
    public void trialCountsOnlyForegroundTimeAndFinishesWhenTheMinuteIsPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // finish_task requests that earlier cases sent to the shared server
        int finishedBefore = driver.server().requests("task/finish_task").size();
        // the app starts the detect service while it starts up (ToolInitTask)
        Intent detector = null;
        for (int wait = 0; wait < 50 && detector == null; wait++) {
            driver.settle(100);
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (AppDetectService.class.getName().equals(i.getComponent().getClassName())) {
                    detector = i;
                }
            }
        }
        assertNotNull("the app starts the detect service", detector);
        driver.logIn("13800000001", "123456");
        installGame(app.getPackageManager());

        Activity detail = driver.start(taskPage(16, "T7001"));
        driver.settle(2000);
        TextView button = (TextView) detail.findViewById(R.id.pbtn);
        // the game is installed, so the button starts the trial
        assertEquals("试玩", button.getText().toString());
        button.performClick();
        driver.settle(1500);
        assertEquals("attended", state("T7001").getString("status"));
        assertEquals("P9001", state("T7001").getString("prizeId"));
        // the app makes room for the game and opens it
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME, launched.getComponent().getPackageName());
        assertTrue(detail.isFinishing());

        AppDetectService service = Robolectric.buildService(AppDetectService.class, detector).create().get();
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = service.getPackageManager();

        // about 20 s in the game, then another app: the time so far is kept, nothing is finished
        foreground(am, pm, GAME, 10123);
        driver.settle(20000);
        foreground(am, pm, "com.example.launcher", 10124);
        driver.settle(2500);
        assertEquals("attended", state("T7001").getString("status"));
        assertEquals(finishedBefore, driver.server().requests("task/finish_task").size());

        // back in the game until the minute is played: finish_task reaches the server, which pays
        foreground(am, pm, GAME, 10123);
        for (int i = 0; i < 70 && !"finished".equals(state("T7001").getString("status")); i++) {
            driver.settle(1000);
        }
        assertEquals("finished", state("T7001").getString("status"));
        assertEquals(finishedBefore + 1, driver.server().requests("task/finish_task").size());
        JSONObject user = account(1);
        assertEquals(1550, user.getInt("balance"));
        JSONArray ops = user.getJSONArray("operations");
        JSONObject last = ops.getJSONObject(ops.length() - 1);
        assertEquals(50, last.getInt("balanceChange"));
        assertEquals("完成任务：试玩星海远航1分钟", last.getString("operationDesc"));
        foreground(am, pm, null, 0);
    }

    @Test
    public void afterAnAccountSwitchTheSecondUsersTrialMinuteIsReported() throws Exception {
        installGame(RuntimeEnvironment.getApplication().getPackageManager());
        // one user takes the trial and logs out, then another takes it in the same run of the app
        for (String[] user : new String[][] {{"13800000005", "555555"}, {"13800000003", "abc123"}}) {
            driver.logIn(user[0], user[1]);
            Activity detail = driver.start(taskPage(16, "T7001"));
            driver.settle(2000);
            detail.findViewById(R.id.pbtn).performClick();
            driver.settle(1500);
            UserCenter.getInstance().logout();
        }
        // the second user comes back later and plays the minute: the trial is still his
        driver.logIn("13800000003", "abc123");
        AppDetectService service = Robolectric.buildService(AppDetectService.class).create().get();
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        foreground(am, service.getPackageManager(), GAME, 10123);
        for (int i = 0; i < 90 && account(3).getInt("balance") == 3200; i++) {
            driver.settle(1000);
        }
        foreground(am, service.getPackageManager(), null, 0);
        assertEquals(3250, account(3).getInt("balance"));
        List<Map<String, String>> finished = driver.server().requests("task/finish_task");
        assertEquals("3", finished.get(finished.size() - 1).get("uid"));
    }

    @Test
    public void stepOfALineTaskIsTakenAndItsShareReported() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity line = driver.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskId", "L7100"));
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(line);
        // the line task (FG 15): its steps in order, the second locked until the first is done
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("龙城守卫新手三步走",
                "第一步：分享龙城守卫", "去完成", "10游币", "第二步：上传城池截图", "未开启")));
        TextView second = AppDriver.findText(line.getWindow().getDecorView(), "未开启");
        assertTrue(!second.isEnabled());

        // the first step opens its page (FG 16), whose button takes the task and shares it
        AppDriver.findText(line.getWindow().getDecorView(), "第一步：分享龙城守卫").performClick();
        View taskInfo = (View) AppDriver.findText(line.getWindow().getDecorView(), "去完成").getParent();
        taskInfo.performClick();
        Activity step = driver.next();
        assertTrue(step instanceof CommonActivity);
        driver.settle(2000);
        TextView button = (TextView) step.findViewById(R.id.pbtn);
        assertEquals("分享", button.getText().toString());
        button.performClick();
        driver.settle(2000);
        assertEquals("attended", state("T7101").getString("status"));
        // the share is reported with the task's share link and id (ShareTest checks the share itself)
        List<Map<String, String>> reports = driver.server().requests("getshare");
        Map<String, String> report = reports.get(reports.size() - 1);
        assertEquals("T7101", report.get("sharetype"));
        assertEquals("1", report.get("uid"));
        assertEquals(driver.server().getBaseUrl() + "/page/share/T7101", report.get("v3share"));
    }

    @Test
    public void screenshotTaskTakesThePickedRewardAndUploadsTheShots() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity detail = driver.start(taskPage(16, "T7003"));
        driver.settle(2000);
        TextView button = (TextView) detail.findViewById(R.id.pbtn);
        assertEquals("截图", button.getText().toString());

        // two rewards: the user picks one in the sheet
        button.performClick();
        driver.settle(500);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> texts = AppDriver.visibleTexts(sheet.getContentView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("30游币", "幻境法师坐骑卡", "下一步")));
        ListView rewards = (ListView) sheet.getContentView().findViewById(R.id.select_award_list);
        rewards.performItemClick(rewards.getChildAt(1), 1, 1);
        sheet.getContentView().findViewById(R.id.select_award_next_step).performClick();
        driver.settle(500);

        // the screenshot panel: one shot picked and submitted
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.icon_item_pic).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageSelector.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> shots = new ArrayList<String>(Collections.singletonList(screenshot(detail)));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", shots));
        panel.getContentView().findViewById(R.id.tv_submit_btn).performClick();
        driver.settle(2500);

        // taken with the picked reward, one shot uploaded: it waits for review (待发奖)
        JSONObject state = state("T7003");
        assertEquals("reviewing", state.getString("status"));
        assertEquals("P7003B", state.getString("prizeId"));
        assertEquals(1, state.getInt("screenshots"));
        assertEquals("待发奖", button.getText().toString());
    }

    private static JSONObject state(String taskId) throws Exception {
        JSONObject mine = ((JSONObject) driver.server().section("taskStates")).optJSONObject("1");
        JSONObject state = mine == null ? null : mine.optJSONObject(taskId);
        return state == null ? new JSONObject().put("status", "") : state;
    }

    private static JSONObject account(int uid) throws Exception {
        JSONArray accounts = (JSONArray) driver.server().section("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("uid") == uid) {
                return accounts.getJSONObject(i);
            }
        }
        throw new AssertionError("no account " + uid);
    }

    /** The trial's game installed on the device, with a launcher activity. */
    private static void installGame(PackageManager pm) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "星海远航";
        info.applicationInfo.uid = 10123;
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
    }

    /** The app the device shows in front (null: none). */
    private static void foreground(ActivityManager am, PackageManager pm, String pkg, int uid) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        if (pkg != null) {
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(pkg, 4000 + uid % 1000, new String[] {pkg});
            process.uid = uid;
            processes.add(process);
            shadowOf(pm).setPackagesForUid(uid, pkg);
        }
        shadowOf(am).setProcesses(processes);
    }

    /** A small picture in the app's files, as the picker hands back. */
    private static String screenshot(Activity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "shot1.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
