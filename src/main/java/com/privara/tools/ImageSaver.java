/*
 * Downloads an image from a URL and saves it to external storage, reporting success or failure
 * with a toast. Each public save method checks for the SD card, then startSave starts a thread
 * that, under the class lock, fills the static request fields and runs downloadTask. downloadTask
 * decodes the bytes and runs saveTask on the same thread; saveTask calls writeBitmap, which uses
 * buildOutputFile for the name and folder, then posts the result text to resultHandler. Because
 * the request fields are shared statics, every read of them must stay inside that locked run.
 */
package com.privara.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.privara.libs.utils.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 把图片保存到本地。
 * 
 */
public class ImageSaver {

	/**
	 * Default folder is DCIM under external storage, fixed at class load.
	 */
	private static final String defaultSavePath = Environment.getExternalStorageDirectory() + "/"
			+ Environment.DIRECTORY_DCIM;
	/**
	 * Request state lives in static fields; saves run one at a time under the class lock, so each
	 * save sets them only for its own run.
	 */
	private static String customDir;
	private static String resultMessage;
	private static String imageUrl;
	private static String fileName;

	private static Bitmap pendingBitmap;

	/**
	 * 异步方法，保存图片的结果
	 */
	private static final Handler resultHandler = new Handler() {
		// The message carries the text that saveTask set in resultMessage before sending.
		public void handleMessage(Message msg) {
			// The handler was built with no looper argument, so it runs on the looper of the
			// thread that first loaded ImageSaver; loading the class first on a thread with no
			// looper makes building the handler throw.
			ToastUtils.showShort((String) msg.obj);
		}
	};

	private static final Runnable saveTask = new Runnable() {

		@Override
		public void run() {
			try {
				writeBitmap(pendingBitmap);
				resultMessage = "图片保存成功！";
			} catch (IOException e) {
				resultMessage = "图片保存失败！";
				e.printStackTrace();
			}
			// The text is passed along as msg.obj here on the worker thread, so the toast shows
			// the value read at this point.
			Message msg = resultHandler.obtainMessage(0, resultMessage);
			resultHandler.sendMessage(msg);
		}
	};

	private static final Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			try {
				byte[] data = downloadBytes(imageUrl);
				if (data != null) {
					// decodeByteArray returns null for bytes it cannot decode, and the save is
					// then skipped.
					pendingBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} else {
					// ToastUtils.showShort may be called from this worker thread, because
					// showToast posts to the main thread itself.
					ToastUtils.showShort("Image error!");
				}
				// The save runs on this thread, under the lock held by startSave, only when a
				// bitmap was decoded.
				if (pendingBitmap != null) {
					saveTask.run();
				}
			} catch (Exception e) {
				// Any other exception from the download, decode or save, such as a malformed URL
				// or a timeout, ends up here with the same network message.
				ToastUtils.showShort("无法连接网络！");
				e.printStackTrace();
			}
		}
	};

	/**
	 * 从图片url保存图片到本地
	 * 
	 * @param url
	 *            图片的url地址
	 */
	public static void saveImage(final String url) {
		
		// No thread is started when the card check fails.
		if (DeviceUtils.isExitsSdcard()) {
			startSave(url, null, null);
		} else {
			ToastUtils.showShort("保存失败，请检查手机是否有SD卡！");
		}

	}

	/**
	 * buildOutputFile appends ".png" to fileName, so the name should be passed without an
	 * extension.
	 */
	public static void saveImageAs(final String url, String fileName) {
		if (DeviceUtils.isExitsSdcard()) {

			startSave(url, fileName, null);

		} else {
			ToastUtils.showShort("保存失败，请检查手机是否有SD卡！");
		}

	}

	/**
	 * Reads to the end in 1 KB chunks and closes the input stream itself.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream outputs = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[1024];

		while ((len = is.read(buffer)) != -1) {
			outputs.write(buffer, 0, len);
		}
		outputs.close();
		is.close();
		return outputs.toByteArray();
	}

	/**
	 * Each call gets its own thread, and the class lock makes them run one after another.
	 * pendingBitmap is reset so that a failed download or decode can't save the previous request's
	 * bitmap.
	 */
	private static void startSave(final String url, final String name, final String dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (ImageSaver.class) {
					imageUrl = url;
					fileName = name;
					customDir = dir;
					pendingBitmap = null;
					// run() is called directly, not as a new thread, so the lock covers the whole
					// download and write.
					downloadTask.run();
				}
			}
		}).start();
	}

	/**
	 * 从图片url保存图片到指定目录
	 * 
	 * @param url
	 *            图片的url地址
	 * @param dir
	 *            目标目录
	 */
	public static void saveImageToDir(final String url, String dir) {

		// writeBitmap creates the folder only with mkdir, one level deep.
		if (DeviceUtils.isExitsSdcard()) {
			startSave(url, null, dir);
		} else {
			ToastUtils.showShort("保存失败，请检查手机是否有SD卡！");
		}

	}

	/**
	 * mkdir creates only the last path element, so if a custom dir's parent is missing, opening
	 * the stream throws IOException and saveTask reports a failed save.
	 */
	private static void writeBitmap(Bitmap bitmap) throws IOException {
		File outputFile = buildOutputFile();
		File dir;
		if (customDir == null) {
			dir = new File(defaultSavePath);
		} else {
			dir = new File(customDir);
		}
		if (!dir.exists()) {
			dir.mkdir();
		}

		BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			// Encodes as JPEG at quality 80 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
			output.flush();
		} finally {
			output.close();
		}
	}

	private static byte[] downloadBytes(String urlStr) throws IOException {

		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect phase is limited, to 5000 ms.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				return readStream(inStream);
			}
		} finally {
			conn.disconnect();
		}

		// Reached for any status other than 200; downloadTask then shows "Image error!" and skips
		// the save.
		return null;
	}

	/**
	 * Returns the live response stream, which the caller must close, or null for any status other
	 * than 200.
	 */
	public InputStream openUrlStream(String urlStr) throws IOException {

		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}

		return null;
	}

	private static File buildOutputFile() {
		String outputName;
		if(fileName==null){
			// This pattern gives one name per second, so two saves within the same second and
			// folder get the same name, and the second write replaces the first.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
			outputName = dateFormat.format(new Date()) + ".png";
		}else{
			outputName = fileName+".png";
		}
		

		if (customDir == null) {
			// An existing Camera subfolder is used in place of the DCIM root.
			if (new File(defaultSavePath + "/Camera").exists()) {
				// 如果已经创建了Camera 的文件夹
				return new File(defaultSavePath + "/Camera", outputName);
			} else {
				return new File(defaultSavePath, outputName);
			}
		} else {
			return new File(customDir, outputName);
		}

	}
}
