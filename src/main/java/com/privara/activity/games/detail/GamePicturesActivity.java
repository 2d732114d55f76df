/*
 * Shows a list of image URLs full-screen in a swipeable pager, starting at a given index. onCreate
 * inflates one view per URL up front and starts loading each image, and the adapter only adds and
 * removes those prebuilt views. A tap on an image goes back, and a long press opens an action menu
 * for the page currently shown, which the page listener keeps in currentPosition. A missing or
 * empty list finishes the activity at once.
 */
package com.privara.activity.games.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图页面
 */
public class GamePicturesActivity extends BaseActivity {


    /**
     * Shared loader instance for every page's image.
     */
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private List<String> imageUrls;
    private List<View> pictureViews;
    private int currentPosition;

    public static void startPictures(Activity a, List<String> imgs, int index) {
        Intent i = new Intent(a, GamePicturesActivity.class);
        // The list is cast to ArrayList, so callers must pass one or the cast throws
        // ClassCastException.
        i.putStringArrayListExtra("images", (ArrayList<String>) imgs);
        i.putExtra("position", index);
        a.startActivity(i);
        a.overridePendingTransition(R.anim.fade_in, -1);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void lockPortrait() {
        // Overrides the base class hook so this screen follows the sensor instead of staying
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_game_pic_pager);
        showTitleBar();
        // 读取图片地址列表和初始位置
        Intent intent=getIntent();
        // Defaults to 0 when no position is passed.
        currentPosition=intent.getIntExtra("position", 0);
        imageUrls=intent.getStringArrayListExtra("images");
        // 开始准备图片配置
        com.nostra13.universalimageloader.core.DisplayImageOptions options = ImageLoaderHelper.stubImageSizeOptions(-1, 0, ViewUtils.dp2px(40));
        // Null or empty input skips the pager and finishes in the else branch.
        if ((imageUrls != null) && (imageUrls.size() > 0)) {
            pictureViews = new ArrayList<View>();
            for (int i = 0; i < imageUrls.size(); i++) {
                View picView = View.inflate(this, R.layout.it_game_single_image, null);
                ImageView icon = (ImageView) picView.findViewById(R.id.game_single_image);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every image gets its own listener pair; both act on the activity, not on that
                // image's index.
                icon.setOnClickListener(new BackClickListener());
                icon.setOnLongClickListener(new LongClickListener());
                imageLoader.displayImage(imageUrls.get(i), icon, options, new ImageLoaderHelper.RotateOnLoadListener());
                pictureViews.add(picView);
            }
            ViewPager pager = (ViewPager) findViewById(R.id.game_pic_pager);

            pager.setAdapter(new PicturesAdapter());
            // Must come after setAdapter so the pager has pages to jump to.
            pager.setCurrentItem(currentPosition);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the index that the long-press menu reads.
                    if (currentPosition != i) {
                        currentPosition = i;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // 必须finish
            finish();
        }
    }

    private class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // 长按时弹出当前图片的菜单
            PictureActionMenu saveDialog = new PictureActionMenu(GamePicturesActivity.this, v, imageUrls.get(currentPosition));
            saveDialog.show();
            return true;
        }
    }


    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }

    }

    /**
     * Pages are the prebuilt views, so instantiateItem and destroyItem add and remove the same
     * instance for a position.
     */
    private class PicturesAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pictureViews.get(position));

        }

        @Override
        public int getCount() {
            return pictureViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            container.addView(pictureViews.get(i));
            return pictureViews.get(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The item object is the view itself, so identity is enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to restore.
            return null;
        }

    }

}
