/*
 * Fetches the launch-ad list from the "advbanner" request for ad space "3001" and caches it for
 * StartActivity. The count is stored under "lastImageNums", each ad's sort order and link under
 * indexed keys, and each image as the cache file "startimage<i>". A refresh runs at most once per
 * 10 seconds, tracked by "lastImageUpdate", which is written in finally whether the fetch worked
 * or failed. Each image downloads into a temporary "startTmp<i>" file and replaces the cached file
 * only when Android can read image bounds from it. All network and file work runs synchronously on
 * the calling thread.
 */
package com.privara.activity.start;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.utils.DeviceUtils;
import com.privara.model.Banner;
import com.privara.parser.banner.BannerParser;
import com.privara.tools.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动图管理器
 */
public class StartImageLoader {

    private static File getStartImageFile(int index) {
        return new File(DeviceUtils.getCacheFilePath(), "startimage" + index);
    }

    /**
     * Used after a failed download, so index i no longer shows an older image next to newly stored
     * link keys.
     */
    private void deleteStartImage(int index) {
        File f = getStartImageFile(index);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * 下载启动广告图并更新缓存
     */
    public void refreshStartImages() {
        SharedPreferences prefs = PrefsManager.getRecordsPrefs();
        // 检查是否要更新
        long lastImageUpdate = prefs.getLong("lastImageUpdate", -1);
        long current = System.currentTimeMillis();
        if ((current - lastImageUpdate) > 10000) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                HResponse response = HRequest.create("advbanner")
                        .addParam("advSpaceId", "3001")
                        .send();
                if (HttpURLConnection.HTTP_OK == response.getCode()) {
                    JSONObject json = new JSONObject(response.getResp());
                    // Only errorCode 0 with a "result" array is used. Any other reply leaves the
                    // cached ads as they were but still updates the time.
                    if (json.getInt("errorCode") == 0 && json.has("result")) {
                        JSONArray jsonAdv = json.getJSONArray("result");
                        List<Banner> advs = new BannerParser().parse(jsonAdv);
                        if (advs != null && advs.size() > 0) {
                            // The count is stored before any download. StartActivity may therefore
                            // pick an index whose file is missing, and it then treats that case as
                            // no ad.
                            prefs.edit().putInt("lastImageNums", advs.size()).apply();
                            for (int i = 0; i < advs.size(); i++) {
                                Banner bn = advs.get(i);
                                String url = bn.getImageUrl();
                                // StartActivity reads the sort order back as the link type and
                                // passes it on as "linkType".
                                prefs.edit()
                                        .putInt("lastImageLinkType" + i, bn.getSortOrder())
                                        .putString("lastImageLinkId" + i, bn.getLinkUrl())
                                        .apply();

                                try {
                                    URL imgUrl = new URL(url);
                                    conn = (HttpURLConnection) imgUrl.openConnection();
                                    conn.setConnectTimeout(5000);// 设置超时为5秒
                                    conn.setRequestMethod("GET");// 设置请求方式为GET
                                    File tmpFile = new File(DeviceUtils.getCacheFilePath(), "startTmp" + i);
                                    fos = new FileOutputStream(tmpFile);
                                    inputStream = conn.getInputStream();// 通过输入流获取图片数据
                                    byte[] buffer = new byte[2048];// 用来存储每次读取到的字节
                                    int len = 0;
                                    while ((len = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                                        fos.write(buffer, 0, len);
                                    }
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
                                    // inJustDecodeBounds reads only the image header. A positive
                                    // width and height mean the download is a readable image. If
                                    // not, the old startimage file stays in place and the temp
                                    // file is left behind.
                                    if (options.outHeight > 0 && options.outWidth > 0) {
                                        File imageFile = this.getStartImageFile(i);
                                        // The old file is removed first, and then the rename puts
                                        // the new image in its place.
                                        imageFile.delete();
                                        tmpFile.renameTo(imageFile);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure for this ad deletes its cached image, so
                                    // StartActivity falls back to the default for that index.
                                    this.deleteStartImage(i);
                                } finally {
                                    // Errors while closing are only printed and do not stop the
                                    // loop.
                                    try {
                                        if (fos != null) {
                                            fos.close();
                                        }
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // 无效广告，直接清除掉
                            File cacheDir = new File(DeviceUtils.getCacheFilePath());
                            // An empty or null list removes every cache file whose name contains
                            // "startTmp" and sets the count to 0. Existing startimage files stay
                            // on disk but are no longer chosen.
                            if (cacheDir.exists() && cacheDir.isDirectory()) {
                                File files[] = cacheDir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return !TextUtils.isEmpty(filename) && filename.contains("startTmp");
                                    }
                                });
                                if (files != null) {
                                    for (File tmpFile : files) {
                                        tmpFile.delete();
                                    }
                                }
                            }
                            prefs.edit().putInt("lastImageNums", 0).apply();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 更新获取时间
                prefs.edit().putLong("lastImageUpdate", current).apply();
            }
        }
    }
}
