/*
 * Adapts the shared WebviewHelper base to this app. It supplies the channel, session, a fixed
 * version string, logging and a debug switch, and maps page requests onto app screens: login, the
 * share menu, ad-link routing and closing the page. A case-insensitive domain match decides which
 * hosts get extra request parameters. Those parameters are built fresh on each call.
 */
package com.privara.tools;

import android.app.Activity;
import android.webkit.WebView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.toolkit.webview.WebviewHelper;
import com.privara.model.ShareInfo;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.share2.SimpleShareMenu;
import com.wellezo.activity.debug.DebugLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppWebviewHelper extends WebviewHelper {


    public AppWebviewHelper(WebView webview, Activity activity) {
        super( webview,  activity);
    }

    public AppWebviewHelper(WebView webview, Activity activity, boolean ios) {
        super( webview,  activity,  ios);
    }

    @Override
    public String getChannel() {
        return NetworkUtils.getChannel();
    }

    @Override
    public String getUserSession() {
        return NetworkUtils.getSession();
    }

    @Override
    public String getVersion() {
        return "3.1.2";
    }

    @Override
    protected Map<String, String> getWrapParams() {
        // Returns a new two-entry map on each call, so callers may change it without side effects:
        // the session under "productid" and a fixed platform tag.
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("productid", NetworkUtils.getSession());
        map.put("platform", "android");
        return map;
    }

    @Override
    public boolean gotoLogin(String callback) {
        // Opens the login screen from the hosting activity and returns true to report the request
        // as handled.
        LoginActivity.start2(getActivity());
        return true;
    }

    @Override
    protected boolean isHostNeedWrap(String host) {
        // Lowercasing with Locale.US keeps the match independent of the device locale. A null host
        // throws NullPointerException here.
        String h = host.toLowerCase(Locale.US);
        return isDomainOrSubdomain(h, "gamehub.example") || isDomainOrSubdomain(h, "livestream.example") || isDomainOrSubdomain(h, "videocast.example");
    }

    private static boolean isDomainOrSubdomain(String host, String domain) {
        // The leading dot in the suffix check rejects look-alike hosts: "m.gamehub.example"
        // matches, but "xgamehub.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    protected boolean isTest() {
        return DebugLogger.isLogcatEnabled();
    }

    @Override
    public void onAppSharaData(String title, String content, String shareLink, String imgUrl) {
        SimpleShareMenu menu = new SimpleShareMenu(getActivity());
        menu.setShareItem(new ShareInfo(
                title, content, shareLink ,shareLink ,imgUrl));
        menu.show();
    }

    @Override
    protected void onJump(Activity activity, int type, String id) {
        AdLinkRouter.dispatchAdLink(activity, type, id);
    }

    @Override
    public void pageBack() {
        // Posted to the UI thread so this works when called from another thread. The exit
        // animation is set right after finish(), which is where the platform applies it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                getActivity().overridePendingTransition(-1, R.anim.pushout_tobottom);
            }
        });
    }

    @Override
    protected void saveLog(String tag, String content) {
        DebugLogger.logDebugTagged(tag, content);
    }
}
