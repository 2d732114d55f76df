/*
 * Full-screen pager over the images in ImageSelector.images, where the user toggles each image's
 * selection and then finishes with RESULT_OK to send or RESULT_CANCELED. start passes the mode,
 * the starting index and the selection limit as extras. onCreate either builds a list of only the
 * selected items or uses the shared list directly; both hold the same ImageItem objects, so
 * toggles here change the items the selector holds. Page changes keep position, the checkbox and
 * the "n/total" counter in step. Taps on views without a positive id show or hide the title and
 * action bars through four animations, whose listener callbacks set visibility.
 */
package com.wellezo.activity.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览
 */
public class ImageBrowser extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, Animation.AnimationListener {
    /**
     * Request code start passes to startActivityForResult, for the caller to match the result.
     */
    public static final int REQUEST_CODE = 0x800;


    /**
     * pos indexes the full ImageSelector.images list even when browseSelectedOnly is set; onCreate
     * maps it into the filtered list. confimOutOfNum becomes the selection limit.
     */
    public static void start(Activity context, boolean browseSelectedOnly, int pos, int confimOutOfNum) {
        Intent intent = new Intent(context, ImageBrowser.class);
        intent.putExtra("isSelected", browseSelectedOnly);
        intent.putExtra("pos", pos);
        intent.putExtra("limit", confimOutOfNum);

        context.startActivityForResult(intent, REQUEST_CODE);
        context.overridePendingTransition(R.anim.fade_scale_in, -1);
    }

    /**
     * 标题栏
     */
    private RelativeLayout titleBar;
    private RelativeLayout actionBar;
    private TextView countText;
    private TextView sendButton;
    private ImageView checkBox;
    /**
     * All four animations report to this activity, and the callbacks tell them apart by identity.
     */
    private Animation slideInAnim;
    private Animation fadeInAnim;
    private Animation slideOutAnim;
    private Animation fadeOutAnim;

    /**
     * 图片集合
     */
    private List<ImageItem> images;
    /**
     * Index of the current page within images, not within ImageSelector.images.
     */
    private int position;
    /**
     * Flipped before the animations start, so it tells which way the next tap toggles the bars.
     */
    private boolean controlsVisible = true;
    /**
     * Largest number of items that may be selected at once; Integer.MAX_VALUE when the extra is
     * absent.
     */
    private int limit;

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {
        // A bar must be visible when its slide-in or fade-in starts, since an earlier slide-out or
        // fade-out may have hidden it.
        if (animation == slideInAnim) {
            titleBar.setVisibility(View.VISIBLE);
        } else if (animation == slideOutAnim) {
            titleBar.setVisibility(View.VISIBLE);
        } else if (animation == fadeInAnim) {
            actionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {

    }

    /**
     * The bars are hidden only at the end, so the out animations play on a visible view.
     */
    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        if (animation == slideInAnim) {
            titleBar.setVisibility(View.VISIBLE);
        } else if (animation == slideOutAnim) {
            titleBar.setVisibility(View.GONE);
        } else if (animation == fadeOutAnim) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.wellezo_at_imagebrowser);

        titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        titleBar.setBackgroundResource(R.color.image_selector_acionbar_bg);

        boolean browseSelectedOnly = getIntent().getBooleanExtra("isSelected", false);
        position = getIntent().getIntExtra("pos", 0);
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);

        //获取选中的图片
        if (browseSelectedOnly) {
            images = new ArrayList<>();
            int count = ImageSelector.images.size();
            for (int i = 0; i < count; i++) {
                ImageItem item = ImageSelector.images.get(i);
                if (item.isSelected()) {
                    images.add(item); // 获取选中的图片
                    // Example: with items 0 to 4 where 1 and 3 are selected and pos 3, images
                    // becomes [item1, item3] and position becomes 1.
                    if (i == position) { //如果是当前显示的图片，修改下pos值
                        position = images.size() - 1;
                    }
                }
            }
        } else {
            images = ImageSelector.images;
        }

        // A null or empty list closes at once with RESULT_CANCELED, before any view is wired up.
        if (images == null || images.size() < 1) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(-1, R.anim.fade_scale_out);
            return;
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp);
        countText = (TextView) findViewById(R.id.tv_image_num);
        sendButton = (TextView) findViewById(R.id.tv_send_btn);
        View categoryTitle = findViewById(R.id.ll_category_title);
        categoryTitle.setVisibility(View.GONE);
        LinearLayout checkBoxLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        checkBoxLayout.setVisibility(View.VISIBLE);
        checkBox = (ImageView) findViewById(R.id.iv_checkbox);

        checkBoxLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
        adapter.setClickListener(this);
        mViewPager.setAdapter(adapter);
        // position must already be remapped here, because both the first page and the counter
        // below use it.
        mViewPager.setCurrentItem(position);
        mViewPager.setOnPageChangeListener(this);

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.pushin_fromtop);
        slideInAnim.setAnimationListener(this);

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);//fadein
        fadeInAnim.setAnimationListener(this);

        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.pushout_totop);
        slideOutAnim.setAnimationListener(this);
        // Fill-after keeps the out animations' end state so the bars stay off screen until the end
        // callback hides them.
        slideOutAnim.setFillAfter(true);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnim.setAnimationListener(this);
        fadeOutAnim.setFillAfter(true);


        // In selected-only mode every shown item starts selected, so the checkbox starts checked
        // and send is enabled.
        if (browseSelectedOnly) {
            sendButton.setEnabled(true);
            checkBox.setImageResource(R.drawable.wellezo_ic_box_selected);
        } else {
            // The selector opens a selected image in selected-only mode, so the image shown first
            // here is unselected; send follows the selections made in the selector.
            int selectedCount = 0;
            for (ImageItem imageItem : images) {
                if (imageItem.isSelected()) {
                    selectedCount++;
                }
            }
            sendButton.setEnabled(selectedCount > 0);
            checkBox.setImageResource(R.drawable.wellezo_ic_box_unselected);
        }

        // The counter is 1-based: position 0 of 5 images shows "1/5".
        countText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, images.size()));
    }

    /**
     * Same result and exit animation as the back button.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(-1, R.anim.fade_scale_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The checkbox shows only the current item's state, so it is refreshed from the item on every
     * page change.
     */
    @Override
    public void onPageSelected(int position) {
        ImageItem item = images.get(position);
        if (item.isSelected()) {
            checkBox.setImageResource(R.drawable.wellezo_ic_box_selected);
        } else {
            checkBox.setImageResource(R.drawable.wellezo_ic_box_unselected);
        }
        this.position = position;
        countText.setText(String.format(Locale.CHINA, "%d/%d", this.position + 1, images.size()));
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checkbox, send and back views all have positive resource ids, so an id of 0 or below
        // is treated as a tap on the image and toggles the bars.
        if (id <= 0) {
            if (controlsVisible) {
                controlsVisible = false;
                titleBar.startAnimation(slideOutAnim);
                actionBar.startAnimation(fadeOutAnim);
            } else {
                controlsVisible = true;
                titleBar.startAnimation(slideInAnim);
                actionBar.startAnimation(fadeInAnim);
            }
            return;
        }

        if (id == R.id.tv_send_btn) {
            // No intent is attached; the selection itself lives in the ImageItem flags changed on
            // this screen.
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(-1, R.anim.fade_scale_out);
            return;
        }
        if (id == R.id.iv_back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(-1, R.anim.fade_scale_out);
            return;
        }
        // The toggle happens first; then every item in images is recounted, and a count over limit
        // undoes it. Example: with limit 3 and 3 selected, selecting a fourth counts 4, shows the
        // toast, unselects it and leaves the count at 3. Only a new selection can pass the limit,
        // since unselecting lowers the count.
        if (id == R.id.ll_checkbox) {
            ImageItem item = images.get(position);
            boolean isSelected = item.isSelected();
            if (isSelected) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }
            int selectedCount = 0;
            for (int i = 0; i < images.size(); i++) {
                ImageItem imageItem = images.get(i);
                if (imageItem.isSelected()) {
                    selectedCount++;
                }
            }
            if (selectedCount > limit) {
                Toast.makeText(ImageBrowser.this, "不能超过" + limit + "张图片", Toast.LENGTH_SHORT).show();
                item.setSelected(false);
                selectedCount--;
            }

            if (item.isSelected()) {
                checkBox.setImageResource(R.drawable.wellezo_ic_box_selected);
            } else {
                checkBox.setImageResource(R.drawable.wellezo_ic_box_unselected);
            }
            // Send stays enabled while at least one item in images is selected.
            if (selectedCount > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    }

}
