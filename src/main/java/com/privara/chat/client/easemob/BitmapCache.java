package com.privara.chat.client.easemob;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.utils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of decoded chat images, keyed by local file path. Files missing on disk are
 * downloaded from the chat storage to that path first.
 */
public class BitmapCache {

	private static BitmapCache instance = null;

	private final LruCache<String, Bitmap> cache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BitmapCache() {
		// An eighth of the heap, counted in kilobytes.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String path) {
		return path == null ? null : cache.get(path);
	}

	public void put(String path, Bitmap bitmap) {
		if (path != null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}

	/**
	 * Downloads url to path on a worker thread. A failed download leaves no partial file.
	 */
	public void download(Context context, String url, String path) {
		download(context, url, path, null);
	}

	private void download(final Context context, final String url, final String path, final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/octet-stream");
				HttpFileManager http = new HttpFileManager(context, EMChatConfig.getInstance().getStorageUrl());
				http.downloadFile(url, path, EMChatConfig.getInstance().APPKEY, headers, new CloudOperationCallback() {
					@Override
					public void onSuccess(String result) {
						if (onDone != null) {
							mainHandler.post(onDone);
						}
					}

					@Override
					public void onError(String message) {
						DebugLogger.logErrorTagged("BitmapCache", "download " + url + " failed: " + message);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}

					@Override
					public void onProgress(int progress) {
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the image at path scaled to reqWidth (the height follows the width:height ratio).
	 * A cached bitmap is shown at once; a file on disk is decoded; otherwise url is downloaded to
	 * path and shown when done.
	 */
	public void loadImage(final ImageView imageView, final String path, String url, int width, int height,
			int reqWidth) {
		if (path == null) {
			return;
		}
		final int scaledWidth = reqWidth > 0 ? reqWidth : width;
		final int scaledHeight = (width > 0 && height > 0) ? scaledWidth * height / width : scaledWidth;
		Bitmap bitmap = get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = BitmapUtils.decodeScaleImage(path, scaledWidth, scaledHeight);
				if (decoded != null) {
					put(path, decoded);
					imageView.setImageBitmap(decoded);
				}
			}
		};
		if (new File(path).exists()) {
			show.run();
		} else if (url != null) {
			download(imageView.getContext(), url, path, show);
		}
	}
}
