/*
 * Shows a three-page guide that StartActivity opens on a first launch. A ViewPager holds three
 * full-screen images, with a square-dot page indicator and a start button that appears only on the
 * last page. The page listener keeps the indicator and the button in step, and the button finishes
 * this screen and opens the main screen. On API 23 and above it also asks for storage read and
 * write permissions when write is not granted, without waiting for the answer.
 */
package com.privara.activity.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.privara.R;
import com.privara.activity.main.MainActivityV3;
import com.privara.libs.base.custom.PagerIndicator;
import com.privara.libs.utils.ViewUtils;

/**
 * 引导页
 */
public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Button startButton;
    private PagerIndicator pageIndicator;
    /**
     * One fade-in animation is reused. It is reset each time the last page is selected, so it
     * replays.
     */
    private Animation buttonAnimation;

    private void enterMain() {
		this.finish();
        Intent in = new Intent(this, MainActivityV3.class);
        startActivity(in);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Returns true when no request is needed: below API 23, or when write access is already
	 * granted. Returns false after the request dialog is shown with request code 1. onCreate
	 * ignores the result.
	 */
	static public boolean requestStoragePermission(Activity activity) {
        boolean flag = true;
		if (Build.VERSION.SDK_INT >= 23) {
            int permission = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (PackageManager.PERMISSION_GRANTED != permission) {
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // 没有写的权限，去申请写的权限，会弹出对话框
                activity.requestPermissions(PERMISSIONS_STORAGE, 1);
                flag = false;
            }
        }
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.at_welcome);

		requestStoragePermission(this);
		ViewPager vp = (ViewPager) findViewById(R.id.vp_images);
		vp.setAdapter(new WelcomePagerAdapter());
		vp.addOnPageChangeListener(this);
		
		pageIndicator = (PagerIndicator) findViewById(R.id.pi);
		// The three pages must match the adapter's count and the last-page index 2 used in
		// onPageSelected.
		pageIndicator.setPageNums(3);
		pageIndicator.setCurrentPage(0);

		startButton = (Button) findViewById(R.id.btn_gouse);
		startButton.setOnClickListener(this);
		
		pageIndicator.setOnDrawIndicator(new IndicatorDrawer());
		
		buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// The 300 ms set here overrides the duration defined in the animation resource.
		buttonAnimation.setDuration(300);
	}

	/* 引导页的滚动监听器 */
	@Override
	public void onPageScrolled(int i, float f, int i1) {}

	@Override
	public void onPageSelected(int i) {
		pageIndicator.setCurrentPage(i);
		
		// Index 2 is the last of the three pages. There the indicator is swapped for the start
		// button.
		if (i == 2) {
			pageIndicator.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);

			buttonAnimation.reset();
			startButton.startAnimation(buttonAnimation);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {}
	
	/* 进入主页 */
	@Override
	public void onClick(View v) {
		// Disabling the button first keeps a second tap from opening the main screen twice.
		startButton.setEnabled(false);
		enterMain();
	}
	
	/**
	 * 指示器绘制器
	 */
	class IndicatorDrawer implements PagerIndicator.OnDrawIndicator {
		
		private Paint fillPaint = null;
		private Paint strokePaint = null;

		public IndicatorDrawer() {
			fillPaint = new Paint();
			fillPaint.setColor(Color.WHITE);
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			
			// The stroke paint copies the white anti-aliased fill paint and then becomes an
			// outline of 0.8 dp, converted to pixels.
			strokePaint = new Paint(fillPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(ViewUtils.dp2px(0.8f));
			strokePaint.setColor(Color.WHITE);
		}
		
		@Override
		public void onDrawDot(Canvas canvas, int cx, int cy, int rw) {
			// rw is half the side of a square centred on cx and cy. For example, with cx 20 and rw
			// 4 the square spans 16 to 24. Unselected pages get an outline, and the selected page
			// gets a filled square.
			canvas.drawRect(cx - rw, cy - rw, cx + rw, cy + rw, this.strokePaint);
		}

		@Override
		public void onDrawSelectedDot(Canvas canvas, int cx, int cy, int rw) {
			canvas.drawRect(cx - rw, cy - rw, cx + rw, cy + rw, this.fillPaint);
		}
	}
	
	/**
	 * 引导页滑动适配器
	 */
	class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions 0 to 2 map to the three guide images. Since getCount is 3, the empty
			// default branch is never reached.
			ImageView iv = new ImageView(getApplication());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			switch (position) {
			case 0:
				iv.setImageResource(R.drawable.bg_welcome1);
				break;
			case 1:
				iv.setImageResource(R.drawable.bg_welcome2);
				break;
			case 2:
				iv.setImageResource(R.drawable.bg_welcome3);
				break;
			default:
				break;
			}
			container.addView(iv, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem added to the container.
			container.removeView((View) object);
		}
	}
}
