/*
 * Shows an OAuth 2 authorize page from open.t.qq.com in a full-window WebView and keeps the token
 * it hands back, with one set of preference entries per signed-in user. onCreate reads the user
 * id, the preferences and the launch type. It then either shows the network-error dialog, or
 * builds the authorize URL and calls buildLayout, which puts a header with a cancel button above
 * the WebView and starts loading. parseAuthResult turns the redirect URL's fragment into a stored
 * token, expiry, auth time and openid, then either closes the screen or starts userInfoTask on a
 * worker thread behind a progress dialog. handler, userInfoTask, dialog and finished are
 * package-visible, so the helper classes built with this activity can reach them.
 */
package com.privara.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.contacts.UserSession;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public class TencentAuthorizeActivity extends Activity
{
    /**
     * Dialog ids handled by onCreateDialog; onCreate shows DIALOG_NETWORK_ERROR through the
     * managed showDialog path.
     */
    public static final int DIALOG_LOADING = 3;
    public static final int DIALOG_NETWORK_ERROR = 4;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_OK = 0;
    /**
     * Launch types read from the "type" extra. 0, which is also the default, finishes right after
     * the token is saved; any other value goes on to fetch user info.
     */
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_SELF = 0;
    private final int actionAuth = 1;
    private final int actionUser = 2;
    String authUrl;
    Dialog dialog;
    boolean finished;
    Handler handler;
    String lastError;
    String lastResult;
    ProgressDialog loadingDialog;
    private LinearLayout rootLayout;
    private int type;
    SharedPreferences prefs;
    int retryCount;
    public static int sLoginState = 0;
    ProgressDialog userInfoDialog;
    int userId;
    WebView webView;
    /**
     * Built once per activity with a reference back to it; parseAuthResult runs it on a new
     * Thread, so its work is off the UI thread.
     */
    Runnable userInfoTask = new TencentUserInfoTask(this);
    
    /**
     * A null fromActivity does nothing. The transition is overridden only when neither animation
     * id is -1; passing -1 for either keeps the default.
     */
    public static void launch(Activity fromActivity, int type, int animationIn, int animationOut)
    {
        if(fromActivity != null)
        {
            Intent tencentIntent = new Intent(fromActivity, TencentAuthorizeActivity.class);
            tencentIntent.putExtra("type", type);
            fromActivity.startActivity(tencentIntent);
            if(animationIn != -1 && animationOut != -1)
                fromActivity.overridePendingTransition(animationIn, animationOut);
        }
    }
    
    public TencentAuthorizeActivity()
    {
        retryCount = 0;
        rootLayout = null;
        finished = false;
        type = 0;
        // The Handler is given no Looper, so it binds to the thread that constructs the activity
        // and delivers its messages to ActivityCallback there.
        handler = new Handler(new ActivityCallback(this));
    }
    
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) public void buildLayout()
    {
        android.widget.RelativeLayout.LayoutParams fillLayoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        android.widget.RelativeLayout.LayoutParams layLayoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        android.widget.RelativeLayout.LayoutParams wrapLayoutParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // The non-cancelable progress dialog is shown before any view exists, so it covers the
        // screen while the layout and the first page load are set up.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(0);
        loadingDialog.requestWindowFeature(1);
        loadingDialog.setMessage("\u8bf7\u7a0d\u540e...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        this.rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(fillLayoutParams);
        rootLayout.setOrientation(1);
        RelativeLayout headerLay = new RelativeLayout(this);
        headerLay.setLayoutParams(layLayoutParams);
        headerLay.setBackgroundDrawable(com.tencent.a.a.a.a.b.a_2.a("up_bg2x", getApplication()));
        headerLay.setGravity(0);
        Button cancelBtn = new Button(this);
        cancelBtn.setBackgroundDrawable(com.tencent.a.a.a.a.b.a_2.a(new String[] {"quxiao_btn2x", "quxiao_btn_hover"}, getApplication()));
        cancelBtn.setText("取消");
        wrapLayoutParams.addRule(9, -1);
        wrapLayoutParams.addRule(15, -1);
        // These margins are raw pixels, so the button's spacing does not scale with screen
        // density.
        wrapLayoutParams.leftMargin = 10;
        wrapLayoutParams.topMargin = 10;
        wrapLayoutParams.bottomMargin = 10;
        cancelBtn.setLayoutParams(wrapLayoutParams);
        cancelBtn.setOnClickListener(new TencentCancelClickListener(this));
        headerLay.addView(cancelBtn);
        TextView text = new TextView(this);
        text.setText("授权");
        text.setTextColor(-16777216);
        text.setTextSize(24.0f);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
        textParams.addRule(13, -1);
        text.setLayoutParams(textParams);
        headerLay.addView(text);
        this.rootLayout.addView(headerLay);
        webView = new WebView(this);
        if(Build.VERSION.SDK_INT >= 11)
        {
            // Remove the searchBoxJavaBridge_ interface that the system WebView exposes
            try
            {
                // getDeclaredMethod only finds methods declared on the runtime class itself. If
                // the lookup or the call fails, the exception is printed and the layout is still
                // built with the interface left in place.
                Class cls = webView.getClass();
                Class[] argTyps = new Class[] {String.class};
                Method removeMethod = cls.getDeclaredMethod("removeJavascriptInterface", argTyps);
                Object[] values = new Object[] {"searchBoxJavaBridge_"};
                removeMethod.invoke(webView, values);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-2, -2);
        webView.setLayoutParams(webParams);
        WebSettings webSetting = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(false);
        // authUrl comes from onCreate, which assigns it just before calling buildLayout; any other
        // caller of buildLayout must set authUrl first.
        webView.loadUrl(authUrl);
        webView.setWebChromeClient(new TencentWebChromeClient(this));
        webView.setWebViewClient(new TencentWebViewClient(this));
        this.rootLayout.addView(this.webView);
        setContentView(this.rootLayout);
    }
    
   // Reads token, expiry and openid from the fragment of the redirect URL
   public void parseAuthResult(String paramString)
  {
    // Expects a URL like cb#t=abc&e=3600&o=XYZ. Pairs are taken by position, not by key, so the
    // first three must be token, expiry and openid in that order; here that gives "abc", "3600"
    // and "XYZ". A URL without '#' or with fewer than three pairs throws
    // ArrayIndexOutOfBoundsException.
    String[] arrayOfString1 = paramString.split("#");
    paramString = arrayOfString1[1];
    arrayOfString1 = paramString.split("&");
    paramString = arrayOfString1[0].split("=")[1];
    String str = arrayOfString1[1].split("=")[1];
    String openId = arrayOfString1[2].split("=")[1];
    // An empty token returns before anything is written, which leaves earlier stored values
    // unchanged.
    if (paramString == null)
      return;
    if ("".equals(paramString))
      return;
    // Every key ends with the user id, so user 42's token goes under
    // "config_tencent_accesstoken42". Each edit is committed separately and synchronously.
    this.prefs.edit().putBoolean("config_tencent_hasauth" + this.userId, true).commit();
    this.prefs.edit().putString("config_tencent_accesstoken" + this.userId, paramString).commit();
    // Auth time is stored in whole seconds. The Long.parseLong on the next line throws
    // NumberFormatException for a non-integer expiry, and by then the first three entries are
    // already committed.
    this.prefs.edit().putLong("config_tencent_auth_time" + this.userId, System.currentTimeMillis() / 1000L).commit();
    this.prefs.edit().putLong("config_tencent_expire" + this.userId, Long.parseLong(str)).commit();
    this.prefs.edit().putString("config_tencent_openid" + this.userId, openId).commit();
    Toast.makeText(this, "授权成功！", 0).show();
    if (this.type == 0)
    {
      finish();
      this.finished = true;
      return;
    }
    // While the user-info dialog is still showing the method returns here, so repeated calls do
    // not start a second thread.
    if ((this.userInfoDialog != null) && (this.userInfoDialog.isShowing()))
      return;
    this.userInfoDialog = ProgressDialog.show(this, "正在获取用户信息", "登录成功，正在获取用户信息");
    new Thread(this.userInfoTask).start();
  }
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // userId and prefs must be set before parseAuthResult can run, because every write there
        // is keyed by userId into prefs.
        userId = UserSession.getUserId();
        prefs = this.getSharedPreferences("com.privara", 0);
        type = getIntent().getIntExtra("type", 0);
        // When this check returns false, the network-error dialog appears and buildLayout is never
        // reached, so authUrl, webView and loadingDialog stay null.
        if(!com.tencent.a.a.a.a.b.j.a(this))
        {
            this.showDialog(DIALOG_NETWORK_ERROR);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080 by 1920 display gives "1080x1920".
        String screenSize = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        com.tencent.a.a.a.a.b.a_2.a(screenSize);
        try
        {
            // Window flags and requestWindowFeature must come before setContentView, which
            // buildLayout calls. Requesting a feature after content is set throws, and the catch
            // below would only print that.
            getWindow().setFlags(1024, 1024);
            requestWindowFeature(1);
            // The state parameter is a fresh random int from 0 to Integer.MAX_VALUE - 1 on each
            // creation.
            authUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=http://www.gamesite.example&state=" + new SecureRandom().nextInt(Integer.MAX_VALUE);
            buildLayout();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The managed-dialog API calls this once per id and reuses the returned dialog for later
        // showDialog calls with that id.
        switch(id)
        {
            case DIALOG_LOADING:
                this.dialog = new ProgressDialog(this);
                ((ProgressDialog)(this.dialog)).setMessage("加载中...");
                break;
            case DIALOG_NETWORK_ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("网络连接异常，是否重新连接？");
                // The positive button is handled by DownloadRunnable and the negative by
                // NetworkErrorCancelListener, each given this activity.
                builder.setPositiveButton("是", new DownloadRunnable(this));
                builder.setNegativeButton("否", new NetworkErrorCancelListener(this));
                this.dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }
}
