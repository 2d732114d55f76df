/*
 * Robolectric tests of sharing that share one AppDriver and its server across tests. The first
 * test opens the gift centre's share grid with openShareMenu, checks the four targets in order,
 * then taps each target and reads the toast that reports the result. The second test asks the
 * server for a share code with driver.call, puts text holding that code on the clipboard, and
 * starts a screen that reads the clip and opens CopyCheckDialog. That dialog's second button opens
 * the task or activity. finish closes the screens and logs out, so each test starts clean.
 */
package com.privara.module.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.base.widget.dialog.CopyCheckDialog;
import com.privara.module.user.UserCenter;
import com.privara.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing: the share menu of a screen that offers it (the gift centre) with the share text getshare
 * makes, to the WeChat and QQ stand-ins, which report the outcome; and a share code on the
 * clipboard, which a screen resolves (shareurl) into the dialog that opens its task or activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ShareTest {

    /**
     * Shared by all tests; created in startServer and stopped in stopServer.
     */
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
        // Screens are closed before logging out; logout runs only when a user is logged in.
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void theGiftCentreSharedToWeChatAndQqReportsEachOutcome() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity game = driver.start(new Intent(RuntimeEnvironment.getApplication(), GiftCenterActivityNew.class));
        // Gives the gift centre a full second to load before its title bar is used.
        driver.settle(1000);

        // the title bar's share button (search, backpack, share)
        GridView targets = openShareMenu(game);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < targets.getChildCount(); i++) {
            names.add(((TextView) targets.getChildAt(i).findViewById(R.id.shared_to_item_text)).getText().toString());
        }
        // The order is fixed, and the tapped positions 0, 1 and 2 below depend on it.
        assertEquals("[微信, 朋友圈, QQ, QQ空间]", names.toString());

        // WeChat: the stand-in answers through the app's WXEntryActivity
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        // The WeChat reply arrives as the next started activity, waited for up to 3000 ms.
        Activity wx = driver.waitForNext(3000);
        assertTrue(wx instanceof WXEntryActivity);
        driver.settle(200);
        assertEquals("微信分享成功！", ShadowToast.getTextOfLatestToast());

        // Moments, cancelled in WeChat: WeChat answers errCode -2
        targets = openShareMenu(game);
        targets.performItemClick(targets.getChildAt(1), 1, 1);
        Intent answer = null;
        // Polls up to 30 times at 100 ms for the started reply intent; it is caught here rather
        // than run, so an error code can be added first.
        for (int i = 0; i < 30 && answer == null; i++) {
            driver.settle(100);
            answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(answer);
        // Starting the reply with errCode -2 makes the entry screen report a failed share, shown
        // by the toast below.
        answer.putExtra("com.tencent.mm.sdk.openapi.resp.errCode", -2);
        driver.start(answer);
        assertEquals("微信分享失败，请稍后再试...", ShadowToast.getTextOfLatestToast());

        // QQ
        targets = openShareMenu(game);
        targets.performItemClick(targets.getChildAt(2), 2, 2);
        // The QQ result comes back as a toast alone, after a short settle.
        driver.settle(300);
        assertEquals("QQ分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareCodeOnTheClipboardOpensItsTaskOrActivityAndTextWithoutOneNothing() throws Exception {
        // uid 1's share code for task T7001, made as the task screen asks for it (getshare with v3share)
        JSONObject made = driver.call("getshare", "uid", "1", "v3share", "cfg7001", "sharetype", "T7001");
        String code = made.getString("result");
        // The server's share store records the new code with a count of 1.
        assertEquals(1, driver.server().shares().getJSONObject(code).getInt("count"));

        // a friend copies the share text and opens the app
        driver.logIn("13800000003", "abc123");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is wrapped in # marks inside ordinary text.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "星玩任务，一起做吧 #" + code + "#"));
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(),
                com.privara.activity.more.GoodAppsActivity.class));
        // Starting the screen makes it read the clip and open the dialog as its next activity.
        Activity dialog = driver.waitForNext(3000);
        assertTrue(dialog instanceof CopyCheckDialog);
        List<String> texts = AppDriver.visibleTexts(dialog);
        assertTrue(texts.toString(), texts.contains("星玩任务，一起做吧 #" + code + "#"));
        assertTrue(texts.toString(), texts.contains("去完成任务"));
        // the clip is used up
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.tv_btn2).performClick();
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), task.getComponent().getClassName());
        // The task id is checked in the string form of the extras, which does not depend on how
        // the extras are nested.
        assertTrue(String.valueOf(task.getExtras()), String.valueOf(task.getExtras()).contains("T7001"));

        // the data's activity code opens its activity
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "一起参加 #A1B2C3#"));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), com.privara.activity.more.GoodAppsActivity.class));
        dialog = driver.waitForNext(3000);
        assertTrue(AppDriver.visibleTexts(dialog).contains("去参与活动"));
        dialog.findViewById(R.id.tv_btn2).performClick();
        Activity detail = driver.next();
        // The activity detail loads over the network, so the name is read after 1.5 s.
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("星海远航公测狂欢"));

        // text whose code is too short is no share code: no dialog
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "看看这个 #abc12#"));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), com.privara.activity.more.GoodAppsActivity.class));
        driver.settle(800);
        Intent none = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passes when nothing was started, or when something other than the dialog was.
        assertTrue(String.valueOf(none), none == null || !CopyCheckDialog.class.getName().equals(none.getComponent().getClassName()));
    }

    /**
     * The share button is the third child of the title bar's right-hand group; after 800 ms the
     * latest popup must be showing, and its grid lists the targets.
     */
    private GridView openShareMenu(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.ll_title_right)).getChildAt(2).performClick();
        driver.settle(800);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return (GridView) menu.getContentView().findViewById(R.id.shared_to_grid);
    }
}
