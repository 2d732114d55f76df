package com.wellezo.activity.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.community.PostTopicActivity;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The image selector as posting a topic opens it: the device's pictures are listed (a media-store
 * provider over picture files stands for the gallery), up to the caller's limit can be picked and
 * one more is refused, a picture is browsed and unselected there, and the chosen paths return to
 * the caller, which then allows fewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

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
    public void postingPicksUpToItsLimitBrowsesAndGetsThePathsBack() throws Exception {
        Gallery.pictures.clear();
        String a = picture("DCIM/Camera/a.png", "Camera");
        String b = picture("DCIM/Camera/b.png", "Camera");
        String c = picture("Pictures/Screenshots/c.png", "Screenshots");
        String d = picture("Pictures/Screenshots/d.png", "Screenshots");
        Robolectric.setupContentProvider(Gallery.class, "media");

        Activity post = driver.start(new Intent(RuntimeEnvironment.getApplication(), PostTopicActivity.class)
                .putExtra("fid", "1"));
        // the picture button opens the upload row, whose add tile opens the selector
        post.findViewById(R.id.topic_other_btn).performClick();
        addTile(post).performClick();
        Intent open = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelector.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("limit", 0));

        Activity selector = driver.start(open);
        driver.settle(800);
        GridView grid = (GridView) selector.findViewById(R.id.gv);
        // the camera cell, then the pictures newest first
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(a, ((ImageItem) grid.getAdapter().getItem(1)).getPath());
        assertEquals("全部图片", ((TextView) selector.findViewById(R.id.tv_image_num)).getText().toString());
        View send = selector.findViewById(R.id.tv_send_btn);
        assertFalse(send.isEnabled());

        check(grid, 1);
        check(grid, 2);
        check(grid, 3);
        assertTrue(send.isEnabled());
        check(grid, 4);
        assertEquals("不能超过3张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(((ImageItem) grid.getAdapter().getItem(4)).isSelected());
        assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.iv_image_mask).getVisibility());

        // the second picture browsed and unselected there, then sent
        shadowOf(grid).performItemClick(2);
        Intent browse = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(ImageBrowser.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, browse.getIntExtra("pos", -1));
        assertTrue(browse.getBooleanExtra("isSelected", false));
        Activity browser = driver.start(browse);
        // only the selected pictures are paged, the browsed one second of three
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.tv_image_num)).getText().toString());
        browser.findViewById(R.id.ll_checkbox).performClick();
        browser.findViewById(R.id.tv_send_btn).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(selector).receiveResult(browse, Activity.RESULT_OK, null);

        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        List<String> expected = new ArrayList<String>();
        expected.add(a);
        expected.add(c);
        assertEquals(expected, result.getStringArrayListExtra("images"));

        // the topic shows the two before its add tile, so the next pick allows one more
        shadowOf(post).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(3, ((ViewGroup) post.findViewById(R.id.add_icon_layout)).getChildCount());
        addTile(post).performClick();
        Intent again = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(1, again.getIntExtra("limit", 0));
        assertTrue(new File(b).exists() && new File(d).exists());
    }

    @Test
    public void anAlbumSwitchDropsThePicksAndTheBrowserSendsThoseMadeBefore() throws Exception {
        Gallery.pictures.clear();
        picture("DCIM/Camera/a.png", "Camera");
        String c = picture("Pictures/Screenshots/c.png", "Screenshots");
        picture("Pictures/Screenshots/d.png", "Screenshots");
        Robolectric.setupContentProvider(Gallery.class, "media");
        Activity selector = driver.start(new Intent(RuntimeEnvironment.getApplication(), ImageSelector.class)
                .putExtra("limit", 3));
        driver.settle(800);
        GridView grid = (GridView) selector.findViewById(R.id.gv);
        View send = selector.findViewById(R.id.tv_send_btn);
        check(grid, 1);
        assertTrue(send.isEnabled());

        // the other album lists its own pictures, none picked, so there is nothing to send
        selector.findViewById(R.id.ll_category_title).performClick();
        shadowOf((ListView) selector.findViewById(R.id.lv_categorys)).performItemClick(2);
        driver.settle(800);
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(send.isEnabled());

        // one picked there, the other browsed: the browser sends the pick
        check(grid, 0);
        shadowOf(grid).performItemClick(1);
        Intent browse = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertFalse(browse.getBooleanExtra("isSelected", true));
        Activity browser = driver.start(browse);
        assertTrue(browser.findViewById(R.id.tv_send_btn).isEnabled());
        browser.findViewById(R.id.tv_send_btn).performClick();
        shadowOf(selector).receiveResult(browse, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(c), shadowOf(selector).getResultIntent().getStringArrayListExtra("images"));
    }

    private static View addTile(Activity post) {
        ViewGroup icons = (ViewGroup) post.findViewById(R.id.add_icon_layout);
        return icons.getChildAt(icons.getChildCount() - 1).findViewById(R.id.icon_item_pic);
    }

    private void check(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.ll_checkbox).performClick();
        driver.settle(20);
    }

    /** A picture file on the device, listed by the gallery under its album (newest last added). */
    private static String picture(String path, String album) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        InputStream in = new URL(driver.server().getBaseUrl() + "/img/gallery/" + file.getName()).openStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        Gallery.pictures.add(new String[]{file.getAbsolutePath(), album});
        return file.getAbsolutePath();
    }

    /** The device's media store for pictures: path and album, in the order added (newest first). */
    public static class Gallery extends ContentProvider {
        static final List<String[]> pictures = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] picture : pictures) {
                if (selection != null && !picture[1].equals(args[0])) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? picture[0] : picture[1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
