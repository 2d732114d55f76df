/*
 * Stores strings as files in the device cache folder, one file per key, with the file name made by
 * passing the key to EncodeUtils.md5. A lazily created single instance holds the folder, and
 * getInstance makes the folder again whenever it has gone missing. Reads and writes move the whole
 * file at once and use the platform default charset. clear and deleteFile remove stored entries.
 */
package com.privara.libs.network;

import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheUtils {

    private static CacheUtils instance;

    private final File cacheDir;// 缓存文件夹

    private CacheUtils() {
        // 获取程序临时目录
        String cacheDataPath = DeviceUtils.getCacheDataPath();
        this.cacheDir = new File(cacheDataPath);
    }

    private File getCacheDir() {
        return cacheDir;
    }

    public static CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        // 检测文件夹是否存在
        try {
            // Runs on every call, not only on first creation, so a folder removed after startup is
            // made again; a failure here is only printed.
            File cacheDir = instance.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void clear() {
        // listFiles returns null when the folder is absent or unreadable, and then nothing is
        // deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void deleteFile(String key) {
        File file = getFile(key);
        if (file.exists()) {
            file.delete();
        }
    }

    public File getFile(String key) {
        String fileName = EncodeUtils.md5(key);
        File file = new File(cacheDir, fileName);
        return file;
    }

    public String readStrFromFile(String key) {
        // Stays null when no file exists for the key or the read fails, so callers get null for
        // both a miss and an error.
        String resultStr = null;
        File file = getFile(key);
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((len = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    // 读取完毕后统一转换成字符串，避免多字节字符被截断
                    resultStr = new String(bos.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    public void writeStrToFile(String cacheStr, String key) {
        File file = getFile(key);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream without append mode truncates the file first, so the new string
            // replaces any earlier content entirely.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] bytes = cacheStr.getBytes();
                fos.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
