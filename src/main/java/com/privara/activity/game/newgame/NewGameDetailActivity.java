/*
 * Shows one game's detail page in a video-capable WebView, with a loading animation running while
 * content is fetched. The game id arrives in the "agnid" extra set by start. onCreate reads it,
 * and share also uses it. A fresh launch runs loadRunnable on a new thread, while a recreated
 * activity restores the WebView from the saved bundle instead of loading again. The lifecycle
 * methods forward pause and resume to the WebView and report page timing to analytics.
 */
package com.privara.activity.game.newgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.more.ShareActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.config.AppConstants;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewGameDetailActivity
  extends BaseActivity
{
  private final int stateLoading = 1;
  private final int stateLoaded = 2;
  int gameId;
  Handler handler = new Handler(new DetailHandlerCallback(this));
  Runnable loadRunnable = new DetailLoadRunnable(this);
  VideoEnabledWebView webView;
  RelativeLayout progressLayout;
  ImageView loadingImage;
  String gameTitle;
  private FrameLayout fullscreenContainer;

  /**
   * Does nothing when the activity is null. The transition is applied only when neither animation
   * id is -1, so pass -1 to keep the default animation.
   */
  public static void start(Activity ac, int gameid, int enterAnim, int exitAnim)
  {
    if (ac != null)
    {
      Intent intent = new Intent(ac, NewGameDetailActivity.class);
      intent.putExtra("agnid", gameid);
      ac.startActivity(intent);
      if ((enterAnim != -1) && (exitAnim != -1)) {
        ac.overridePendingTransition(enterAnim, exitAnim);
      }
    }
  }

  @Override
  public void share()
  {
    Intent intent = new Intent(this, ShareActivity.class);
    // The share screen receives type 1 and this game's id as linkid. gameId is 0 if the launching
    // intent had no agnid extra.
    intent.putExtra("share_type", 1);
    intent.putExtra("linkid", gameId);
    startActivity(intent);
    overridePendingTransition(2130968586, 2130968589);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903188);
    setTitleText(AppConstants.TITLE_NEW_GAME_DETAIL);
    titleBar.setRightButton(2131099896);

    webView = ((VideoEnabledWebView)findViewById(R.id.webView));
    fullscreenContainer = ((FrameLayout)findViewById(R.id.fullscreen_custom_content));

    progressLayout = ((RelativeLayout)findViewById(R.id.layout_progress));
    loadingImage = ((ImageView)findViewById(R.id.image_loading));
    ImageUtils.startLoadingAnimation(loadingImage);

    // VideoChromeClient takes a list of web views; here the list holds only this one. It also gets
    // the container used for full-screen video.
    List webViewsList = new ArrayList();
    webViewsList.add(webView);

    webView.setWebChromeClient(new VideoChromeClient(webViewsList, fullscreenContainer, null, webView));

    webView.setWebViewClient(new DetailWebViewClient(this));
    // Read before the load thread starts, so any use of gameId from that thread sees the value. It
    // defaults to 0 when the extra is missing.
    gameId = getIntent().getIntExtra("agnid", 0);
    // When the activity is recreated, the WebView state saved in onSaveInstanceState is restored
    // and no new load thread is started.
    if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      new Thread(loadRunnable).start();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("新游预告详情");
    MobclickAgent.onPause(this);
    // Any failure of the reflective call is printed and ignored, so pausing the activity does not
    // fail because of the WebView.
    try
    {
      // WebView.onPause is called by reflection
      webView.getClass().getMethod("onPause").invoke(webView, new Object[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("新游预告详情");
    MobclickAgent.onResume(this);
    try
    {
      webView.getClass().getMethod("onResume").invoke(webView, new Object[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    webView.saveState(outState);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Stops any page load still running once the activity is no longer visible.
    webView.stopLoading();
  }
}
