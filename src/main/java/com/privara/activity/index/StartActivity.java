/*
 * Splash screen shown at launch. It displays a cached splash bitmap or a bundled image,
 * initializes the user session, starts an init thread and two services, and reads the push
 * setting. A SplashJumpRunnable is posted with a 1000 ms delay. gotoNextPage opens WelcomeActivity
 * on the very first launch and MainActivity on later ones, forwarding the gotoHot and gotoMsgs
 * extras, and then finishes the splash.
 */
package com.privara.activity.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.a.a.a.ad;
import com.a.a.a.cf;
import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.activity.main.MainActivity;
import com.privara.activity.main.MoreSetting;
import com.privara.contacts.UserSession;
import com.privara.service.AppLaunchDetectService;
import com.privara.service.TaskService;

public class StartActivity
  extends AppBaseActivity
{
  public static final boolean DEBUG_MODE = false;
  public static final String SHOW_KEY = "is_show";
  public static final String OPEN_KEY = "is_open";
  public static final String SERVER_CONFIGS_KEY = "SERVER_CONFIGS";
  private static final int SPLASH_DELAY_MS = 1000;
  private SharedPreferences settings = null;
  private ImageView splashImage = null;

  final void gotoNextPage()
  {
    SharedPreferences sp = getSharedPreferences("com.privara", 0);

    // Defaults to true, so a missing key counts as the first launch.
    boolean isFirstOpen = sp.getBoolean("config_first_open", true);

    boolean gotoHot = getIntent().getBooleanExtra("gotoHot", false);
    boolean gotoMsgs = getIntent().getBooleanExtra("gotoMsgs", false);
    if (isFirstOpen)
    {
      Intent intent = new Intent(this, WelcomeActivity.class);
      intent.putExtra("gotoHot", gotoHot);

      intent.putExtra("gotoMsgs", gotoMsgs);
      // The flag is cleared and committed before the welcome screen starts, so later launches go
      // straight to MainActivity.
      sp.edit().putBoolean("config_first_open", false).commit();
      startActivity(intent);
      finish();
    }
    else
    {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("gotoHot", gotoHot);

      intent.putExtra("gotoMsgs", gotoMsgs);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Returns null when the package lookup fails.
   */
  final String getChannel()
  {
    String channel = null;
    try
    {
      PackageManager pm = getPackageManager();
      // Flag 128 is PackageManager.GET_META_DATA; without it, metaData is not filled in.
      ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 128);
      channel = appInfo.metaData.getString("UMENG_CHANNEL");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return channel;
  }

  @Override
  public String getPageName()
  {
    return "启动页面";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      // hide the navigation bar
      getWindow().getDecorView().setSystemUiVisibility(2);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    setContentView(2130903162);

    splashImage = ((ImageView)findViewById(R.id.image_splash_screen));

    // A cached bitmap from IndexRefresher takes priority. Otherwise the bundled image is used, and
    // any failure to load it is printed and ignored.
    Bitmap cachedSplash = IndexRefresher.getInstance(this).getSplashBitmap();
    if (cachedSplash != null) {
      splashImage.setImageBitmap(cachedSplash);
    } else {
      try
      {
        splashImage.setImageResource(2130837819);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    UserSession.init(getApplicationContext());

    InitThread initThread = new InitThread(this);
    initThread.start();

    Intent intent = new Intent(this, TaskService.class);
    intent.putExtra("action", 2);
    startService(intent);

    startService(new Intent(this, AppLaunchDetectService.class));

    this.settings = getSharedPreferences("settings", 0);
    // Defaults to true when the settings file has no bPushOn entry. The two calls below run only
    // when it is true.
    MoreSetting.pushEnabled = this.settings.getBoolean("bPushOn", true);
    if (MoreSetting.pushEnabled)
    {
      ad.a(this, 0, "YOUR_PUSH_API_KEY");

      cf.a(this, true);
    }
    // Uses the same 1000 ms as SPLASH_DELAY_MS. The Handler is created on the main thread here, so
    // the runnable runs on that thread.
    new Handler().postDelayed(new SplashJumpRunnable(this), 1000L);
  }
}
