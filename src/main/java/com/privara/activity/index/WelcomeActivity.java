/*
 * Welcome pages shown in a ViewPager: three plain pages, then a final page with a start button,
 * held in pages in that order. The button's height and bottom margin are both scaled to the screen
 * height, and its listener receives this activity. gotoMain opens MainActivity, passes on gotoHot
 * when it is set, and finishes this screen. Every touch goes through a GestureDetector first.
 */
package com.privara.activity.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.main.MainActivity;
import com.privara.libs.util.ScreenUtils;

import java.util.ArrayList;

public class WelcomeActivity
  extends Activity
{
  private GestureDetector gestureDetector;
  ArrayList pages;
  private ViewPager viewPager;
  private Button startButton;
  /**
   * A third of the screen width; for example, 360 px on a screen 1080 px wide.
   */
  int pageWidth;
  int currentPage = 0;
  /**
   * Fraction of screen height used for both the start button's height and its bottom margin. On a
   * screen 1920 px tall, each is (int)(1920 * 0.088) = 168 px.
   */
  private double buttonHeightRatio = 0.088D;

  final void gotoMain()
  {
    Intent intent = new Intent(this, MainActivity.class);
    boolean gotoHotTab = getIntent().getBooleanExtra("gotoHot", false);
    // The extra is added only when true; otherwise MainActivity sees no gotoHot extra at all.
    if (gotoHotTab) {
      intent.putExtra("gotoHot", true);
    }
    startActivity(intent);
    finish();
    overridePendingTransition(2130968586, 2130968589);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // cancel the touch once the gesture detector has consumed it
    if (gestureDetector.onTouchEvent(ev)) {
      // 3 is MotionEvent.ACTION_CANCEL. The event still goes on to super, so child views get a
      // cancel in place of the original action.
      ev.setAction(3);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(2130903163);

    gestureDetector = new GestureDetector(new WelcomeGestureListener(this));

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    pageWidth = (dm.widthPixels / 3);

    LayoutInflater factory = getLayoutInflater();

    pages = new ArrayList();
    pages.add(factory.inflate(2130903164, null));
    pages.add(factory.inflate(2130903165, null));
    pages.add(factory.inflate(2130903166, null));

    View lastView = factory.inflate(2130903167, null);

    startButton = ((Button)lastView.findViewById(R.id.button_go));
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startButton.getLayoutParams();
    params.setMargins(0, 0, 0, (int)(ScreenUtils.getScreenHeight(this) * buttonHeightRatio));
    params.height = ((int)(ScreenUtils.getScreenHeight(this) * buttonHeightRatio));
    startButton.setLayoutParams(params);
    startButton.setOnClickListener(new StartButtonListener(this));

    // Added last, so the page with the start button sits at index 3.
    pages.add(lastView);

    viewPager = ((ViewPager)findViewById(R.id.welcome_pager));

    viewPager.setAdapter(new WelcomePagerAdapter(this));
    viewPager.setOnPageChangeListener(new PageChangeListener(this));
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("欢迎引导页面");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("欢迎引导页面");
    MobclickAgent.onResume(this);
  }
}
