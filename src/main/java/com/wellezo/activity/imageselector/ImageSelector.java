/*
 * Activity that lets the user pick images from the device's media store, or take a photo, and
 * returns the chosen file paths to the caller in the "images" string-list extra. onCreate wires up
 * the grid and the category panel and starts a first query capped at 30 rows. At most once every
 * 10 seconds, tracked in shared preferences, it also asks the media scanner to rescan Pictures and
 * DCIM and then reloads every image. The image list and its derived categories are kept in static
 * fields. Choosing a category reruns the query filtered by bucket name, and selection counts are
 * checked against the caller's limit.
 */
package com.wellezo.activity.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择器
 */
public class ImageSelector extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageGridAdapter.OnSelectionChangeListener {

    /**
     * Callers match this code in onActivityResult. The camera uses 1124, so the two results do not
     * collide.
     */
    public static final int REQUEST_CODE_SELECT = 1024;
    private static final int REQUEST_CODE_CAMERA = REQUEST_CODE_SELECT + 100;

    /**
     * This field is public and static, so the list outlives the activity instance. Each query
     * replaces it with a new list.
     */
    public static List<ImageItem> images;
    /**
     * buildCategories rebuilds this list from images, with the "all" entry first.
     */
    private static List<ImageCategory> categories;


    private ImageGridAdapter gridAdapter;
    private RelativeLayout categoryContainer;
    private ImageCategoryAdapter categoryAdapter;
    private ListView categoryList;
    private TextView sendButton;
    private ImageView categoryMask;


    private int limit;
    private boolean categoryShown = false;
    /**
     * Set when the browser is opened, so that the next onResume redraws the grid and recounts the
     * selections.
     */
    private boolean pendingRefresh = false;
    private File cameraFile = null;
    /**
     * Millisecond timestamp that names the camera output file. It is saved in the instance state
     * so the path can be rebuilt if the activity is recreated during capture.
     */
    private long photoTime = -1;

    //动画
    private Animation slideInAnim, slideOutAnim, fadeInAnim, fadeOutAnim;

    public static void start(Activity activity) {
        // Integer.MAX_VALUE allows practically unlimited selections.
        startWithLimit(activity, Integer.MAX_VALUE);
    }

    public static void startWithLimit(Activity activity, int limit) {
        // The limit travels as the "limit" extra, and the result comes back to the caller with
        // REQUEST_CODE_SELECT.
        Intent intent = new Intent(activity, ImageSelector.class);
        intent.putExtra("limit", limit);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
        activity.overridePendingTransition(R.anim.fade_scale_in, -1);
    }

    //加载图片
    private void loadImages(int defLimit) {
        // A null first argument makes queryImages skip the selection, so all images are loaded, up
        // to defLimit.
        String[] args = {null};
        new ImageQueryTask(this) {
            protected void onImagesLoaded(List<ImageItem> result) {
                //query images
                images = result;
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // adapter updates immediately, after the categories are rebuilt.
                buildCategories();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridAdapter.setData(images);
                        categoryAdapter.setData(categories);
                    }
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                onImagesLoaded((List<ImageItem>) result);
            }
        }.setLimit(defLimit).execute(args);
    }

    /**
     * Finishes with a one-element list in the same extra that returnSelected uses, so callers
     * handle a camera shot and a grid pick the same way.
     */
    private void returnImage(String path) {
        List<String> imageSelection = new ArrayList<>();
        imageSelection.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra("images", (ArrayList<String>) imageSelection);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(-1, R.anim.fade_scale_out);
    }

    private void bindListeners() {
        // The panel is hidden only when the slide-out ends, so the animation stays visible.
        // Opening the panel makes it visible before slide-in starts.
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //all
                for (int i = 0; i < categories.size(); i++)
                    categories.get(i).setSelected(false);
                ImageCategory nowSelected = categories.get(position);
                nowSelected.setSelected(true);
                categoryAdapter.notifyDataSetChanged();
                //animation
                categoryShown = false;
                categoryList.startAnimation(slideOutAnim);
                categoryMask.startAnimation(fadeOutAnim);
                //query
                String[] args = null;
                // Position 0 is the "all" entry: it restores the camera tile and queries with null
                // args, which means no filter and no row cap. Any other position hides the tile
                // and filters by bucket name. The tile changes before the new data arrives.
                if (position == 0) {
                    gridAdapter.setShowCamera(true);
                } else {
                    gridAdapter.setShowCamera(false);
                    args = new String[]{"bucket_display_name=?", nowSelected.getName()};
                }
                new ImageQueryTask(ImageSelector.this) {
                    protected void onImagesLoaded(List<ImageItem> result) {
                        //query images
                        images = result;
                        gridAdapter.setData(result);
                        // Items from a fresh query start unselected, so sending is disabled until
                        // something is checked again.
                        sendButton.setEnabled(false);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void onPostExecute(Object result) {
                        onImagesLoaded((List<ImageItem>) result);
                    }
                }.execute(args);
            }
        });
    }

    /**
     * Entry 0 covers every image and uses the newest image as its cover, because the queries sort
     * by date taken, descending. Each distinct bucket then adds one entry, in order of first
     * appearance, with its newest image as cover. For example, buckets [Camera, Screenshots,
     * Camera] give All, Camera, Screenshots. A null bucket becomes its own entry, since HashMap
     * accepts a null key.
     */
    private void buildCategories() {
        categories.clear();
        if (images == null || images.size() <= 0)
            return;
        ImageCategory all = new ImageCategory("全部图片", images.get(0).getPath());
        categories.add(all);
        //categories
        Map<String, String> exists = new HashMap<>();
        for (ImageItem item : images) {
            String bucket = item.getBucket();
            if (!exists.containsKey(bucket)) {
                exists.put(bucket, bucket);
                categories.add(new ImageCategory(bucket, item.getPath()));
            }
        }
        // Marks "all" as chosen, which matches the unfiltered load that calls this method.
        categories.get(0).setSelected(true);
    }

    /**
     * Returns true when a category other than "all" is chosen or any loaded image is checked. The
     * scan callback uses this to skip a reload that would replace the list and lose those choices.
     */
    private boolean hasUserChoice() {
        if (!categories.isEmpty() && !categories.get(0).isSelected())
            return true;
        if (images != null)
            for (ImageItem item : images)
                if (item.isSelected())
                    return true;
        return false;
    }

    private void initImageLoader() {
        // The global loader is configured only once per process, and later instances reuse it.
        // LIFO order loads the most recently requested thumbnails first, and the memory cache gets
        // 10% of the app's available memory.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCacheSizePercentage(10)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                    .build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        }
    }

    private void openCamera() {
        //open camera
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoTime = System.currentTimeMillis();
        // The photo is written to the root of external storage as <photoTime>.jpg. photoTime is
        // kept so the same path can be rebuilt after the activity is recreated.
        cameraFile = new File(Environment.getExternalStorageDirectory() + "/", photoTime + ".jpg");
        cameraFile.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void returnSelected() {
        List<String> imageSelection = new ArrayList<>();
        int count = gridAdapter.getCount();
        // Starting at the offset skips the camera tile, whose getImageItem value is null. Only the
        // list currently loaded in the grid, possibly a single category, is scanned.
        for (int i = gridAdapter.getItemOffset(); i < count; i++) {
            ImageItem item = gridAdapter.getImageItem(i);
            if (item.isSelected()) {
                imageSelection.add(item.getPath());
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("images", (ArrayList<String>) imageSelection);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(-1, R.anim.fade_scale_out);
    }

    private void handleBack() {
        // Back first closes an open category panel. Only the next press cancels the activity.
        if (categoryShown) {
            categoryShown = false;
            categoryList.startAnimation(slideOutAnim);
            categoryMask.startAnimation(fadeOutAnim);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            overridePendingTransition(-1, R.anim.fade_scale_out);
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean isSelect) {
        // Counts every checked item after the change. If the count exceeds the limit, the item
        // just checked is unchecked and the grid is redrawn to clear its mask. For example, with a
        // limit of 3, a fourth check gives 4, which is reverted to 3. The send button stays
        // enabled while at least one image is checked.
        int count = gridAdapter.getCount();
        int total = 0;
        for (int i = gridAdapter.getItemOffset(); i < count; i++) {
            ImageItem item = gridAdapter.getImageItem(i);
            if (item.isSelected()) {
                total++;
            }
        }
        if (total > limit) { //exceed the limit
            Toast.makeText(this, "不能超过" + limit + "张图片", Toast.LENGTH_SHORT).show();
            gridAdapter.getImageItem(position).setSelected(false);
            total--;
            gridAdapter.notifyDataSetChanged();
        }
        if (total > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // cameraFile is null when the activity was recreated during capture. It is
                    // then rebuilt from the photoTime restored in onRestoreInstanceState.
                    if (cameraFile == null) {
                        cameraFile = new File(Environment.getExternalStorageDirectory(), photoTime + ".jpg");
                    }
                    // If the camera wrote no file, nothing is returned and the selector stays
                    // open.
                    if (cameraFile.exists()) {
                        returnImage(cameraFile.getAbsolutePath());
                    }
                    break;
                case 2048: //returned from the image browser
                    // Returns whatever is checked in the current grid, as the send button does.
                    returnSelected();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title toggles the category panel, while tapping the dimmed mask only closes it.
        if (id == R.id.ll_category_title) {
            if (categoryShown) {
                categoryShown = false;
                categoryList.startAnimation(slideOutAnim);
                categoryMask.startAnimation(fadeOutAnim);
            } else {
                categoryShown = true;
                categoryContainer.setVisibility(View.VISIBLE);
                categoryList.startAnimation(slideInAnim);
                categoryMask.startAnimation(fadeInAnim);
            }
        } else if (id == R.id.tv_send_btn) {
            returnSelected();
        } else if (id == R.id.iv_back) {
            handleBack();
        } else if (id == R.id.iv_categorymask) {
            categoryShown = false;
            categoryList.startAnimation(slideOutAnim);
            categoryMask.startAnimation(fadeOutAnim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.wellezo_at_imageselector);
        //初始化视图
        initImageLoader();
        TextView numView = (TextView) findViewById(R.id.tv_image_num);
        sendButton = (TextView) findViewById(R.id.tv_send_btn);
        findViewById(R.id.iv_back).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        numView.setText("全部图片");
        sendButton.setEnabled(false);
        GridView grid = (GridView) findViewById(R.id.gv);
        gridAdapter = new ImageGridAdapter(ImageSelector.this);
        gridAdapter.setOnSelectionChangeListener(this);
        grid.setAdapter(gridAdapter);
        categoryContainer = (RelativeLayout) findViewById(R.id.ll_categorys);
        categoryList = (ListView) findViewById(R.id.lv_categorys);
        categoryMask = (ImageView) findViewById(R.id.iv_categorymask);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_category_title);
        categoryAdapter = new ImageCategoryAdapter(ImageSelector.this);
        categoryList.setAdapter(categoryAdapter);
        categoryMask.setOnClickListener(ImageSelector.this);
        layout.setOnClickListener(ImageSelector.this);
        slideInAnim = AnimationUtils.loadAnimation(ImageSelector.this, R.anim.pushin_frombottom_alpha);
        slideOutAnim = AnimationUtils.loadAnimation(ImageSelector.this, R.anim.pushout_tobottom_alpha);
        fadeInAnim = AnimationUtils.loadAnimation(ImageSelector.this, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(ImageSelector.this, R.anim.fade_out);
        bindListeners();
        SharedPreferences preferences = getSharedPreferences("imageSelector", MODE_PRIVATE);
        //initialize
        categories = new ArrayList<>();
        // categories must exist before loadImages, whose callback clears and refills it. This
        // first load reads at most 30 rows, and a scan-triggered reload or a category pick later
        // fetches the rest.
        loadImages(30);
        // Defaults to no practical cap when the caller passed no limit.
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        grid.setOnItemClickListener(this);
        File rootFile = Environment.getExternalStorageDirectory();
        final String imagesRoot = rootFile.getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES;
        //scan dcim
        final String dcimRoot = rootFile.getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
        // The default of -1 means a first launch always scans.
        final long lastScan = preferences.getLong("lastImageScan", -1);
        long currentTime = System.currentTimeMillis();
        // rescan the media store at most once every 10 seconds, then reload all images
        if (currentTime - lastScan > 10000L) {
            // The timestamp is stored before the scan starts, so relaunches within 10 seconds skip
            // the scan even if it has not finished.
            preferences.edit().putLong("lastImageScan", currentTime).apply();
            // The listener is called once per scanned path, so up to two full reloads follow; a
            // reload is skipped once the user has selected images or picked a category. It may run
            // off the UI thread, hence runOnUiThread.
            MediaScannerConnection.scanFile(this, new String[]{imagesRoot, dcimRoot}, new String[]{"image"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasUserChoice())
                                loadImages(Integer.MAX_VALUE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the camera tile only while the adapter shows it.
        if (position == 0 && gridAdapter.isShowCamera()) {
            openCamera();
        } else {
            // Positions are converted to image indexes for the browser: with the camera tile
            // shown, grid position 5 becomes index 4. The item's current selected flag and the
            // limit are passed along.
            pendingRefresh = true;
            ImageItem image = gridAdapter.getImageItem(position);
            if (gridAdapter.isShowCamera()) {
                //跳过摄像头位置
                ImageBrowser.start(this, image.isSelected(),
                        position - 1, limit);
            } else {
                ImageBrowser.start(this, image.isSelected(), position, limit);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the timestamp so that onActivityResult can rebuild the camera file path.
        photoTime = savedInstanceState.getLong("lastPhotoTime", -1);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // After a return from the browser, the grid is redrawn and the send button is re-derived
        // from the selection flags.
        if (pendingRefresh && gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
            int count = gridAdapter.getCount();
            int total = 0;
            for (int i = gridAdapter.getItemOffset(); i < count; i++) {
                ImageItem item = gridAdapter.getImageItem(i);
                if (item.isSelected()) {
                    total++;
                }
            }
            if (total > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
        // Cleared in every case, so later resumes, such as after the camera, skip the recount.
        pendingRefresh = false;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera file's timestamp across activity recreation, which can happen while the
        // camera app is in front.
        outState.putLong("lastPhotoTime", photoTime);
        super.onSaveInstanceState(outState);
    }
}
