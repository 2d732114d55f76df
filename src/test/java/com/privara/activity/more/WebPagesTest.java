package com.privara.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.accout.RegisterPhone;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.toolkit.webview.JavaScriptLocalInterface;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * Web pages served by the replacement server, and what a page's JavaScript can ask of the app
 * through the bridges: HtmlActivity2's yxdpage (login, share, back) and yxdapp:// links (a screen
 * of the app), HtmlActivity's yxdapp (register); an APK link is handed to the download service.
 * The JavaScript calls are made on the bridge objects, as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class WebPagesTest {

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
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void aBannerPageAsksTheAppToLogInShareOpenAGameAndGoBack() throws Exception {
        String page = driver.server().getBaseUrl() + "/page/events/summer";
        // link type 34 of a banner
        Activity web = driver.start(new Intent(RuntimeEnvironment.getApplication(), HtmlActivity2.class)
                .putExtra("title", "网页").putExtra("url", page).putExtra("noTitle", true));
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        Object bridge = shadowOf(view).getJavascriptInterface("yxdpage");
        assertNotNull(bridge);

        // a page action that needs a login
        call(bridge, "transfer", page + "?step=2");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the page's share button, logged in
        driver.logIn("13800000001", "123456");
        // the session goes only to a page on the app's own hosts
        JavaScriptLocalInterface pageBridge = (JavaScriptLocalInterface) bridge;
        shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
        assertEquals("", pageBridge.getProductID());
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://m.gamehub.example/pay", null);
        assertEquals(NetworkUtils.getSession(), pageBridge.getProductID());
        assertFalse(NetworkUtils.getSession().isEmpty());
        call(bridge, "onSharaData", "夏日活动", "来星玩领夏日礼包", page, driver.server().getBaseUrl() + "/img/events/summer.png");
        driver.settle(300);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        GridView targets = (GridView) menu.getContentView().findViewById(R.id.shared_to_grid);
        targets.performItemClick(targets.getChildAt(2), 2, 2);
        driver.settle(300);
        assertEquals("QQ分享成功！", ShadowToast.getTextOfLatestToast());

        // a link into the app: yxdapp://pagejump opens the screen of its link type (1 a game)
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "yxdapp://pagejump?linkType=1&linkid=104"));
        Intent game = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(104, game.getIntExtra("gid", -1));

        call(bridge, "onPageBack");
        driver.settle(100);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageRegistersThePhoneItWasGivenAndAnApkLinkIsNotShown() throws Exception {
        // link type 13 of a banner
        String page = driver.server().getBaseUrl() + "/page/register/invite";
        Activity web = driver.start(new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("title", "网页").putExtra("url", page));
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        call(shadowOf(view).getJavascriptInterface("yxdapp"), "onNewUserRegist", "13900000009");
        Intent register = nextStarted();
        assertEquals(RegisterPhone.class.getName(), register.getComponent().getClassName());
        assertTrue(String.valueOf(register.getExtras()), String.valueOf(register.getExtras()).contains("13900000009"));

        // an APK link is not shown: it goes to the download service and the page closes
        String apk = driver.server().getBaseUrl() + "/apk/com.example.games.speedracer.apk";
        Activity download = driver.start(new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("title", "网页").putExtra("url", apk));
        assertTrue(download.isFinishing());
        assertEquals(null, shadowOf((WebView) download.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return intent;
    }

    /** Calls a bridge method by name, as the page's script does. */
    private static void call(Object bridge, String method, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }
}
