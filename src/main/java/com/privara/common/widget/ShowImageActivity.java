/*
 * A full-screen viewer for one image, given by the "localpath" and "remotepath" extras. An
 * existing local file wins; otherwise a local path is derived from the last segment of the remote
 * path. A local file comes from BitmapCache or is loaded by LoadImageTask sized to the screen. If
 * no file exists, the remote image is fetched on a background thread behind a progress dialog, and
 * with no remote path a placeholder resource is shown.
 */
package com.privara.common.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.PathUtil;
import com.privara.R;
import com.privara.contacts.UserSession;
import com.privara.image.cache.BitmapCache;
import com.privara.service.AppLaunchDetectService;
import com.privara.util.ConfigUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 大尺寸图片浏览类
 */
public class ShowImageActivity extends Activity {

	ImageView imageView;
	String localPath = null;
	private String remotePath = null;
	/**
	 * When true, leaving with back reports RESULT_OK to the caller.
	 */
	boolean imageChanged;
	ProgressDialog progressDialog = null;
	Bitmap bitmap;
	private RelativeLayout container = null;
	int placeholderRes = -1;

	/**
	 * 根据远程路径得到本地图片路径
	 */
	private String resolveLocalPath(String remotePath) {
		String result = null;
		// The folder depends on login state: the chat image directory when logged in, otherwise
		// "chat_imgs" under the configured storage path.
		if (UserSession.getInstance().isLoggedIn())// 有登录
			result = PathUtil.getInstance().getImagePath().getAbsolutePath();
		else
			// 未登录
			result = ConfigUtils.getStoragePath() + "/" + "chat_imgs";

		// Only the last segment is kept, so "files/abc/img1" maps to the folder plus "/img1". A
		// path with no slash is used whole, and two paths ending in the same name share one local
		// file.
		if (remotePath.contains("/")) {
			result = result + "/" + remotePath.substring(remotePath.lastIndexOf("/") + 1);
		} else {
			result = result + "/" + remotePath;
		}

		return result;
	}

	/**
	 * 功能描述：下载图片
	 */
	private void downloadImage(String remoteImageUrl, Map reqHeaders) {
		// 创建下载进度框
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("下载图片: 0%");
		progressDialog.show();

		// 保存本地图片路径
		localPath = resolveLocalPath(remoteImageUrl);

		// 创建下载远程图片对象
		final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig
				.getInstance().getStorageUrl());

		// 创建下载线程
		ActivityCallback callback = new ActivityCallback(ShowImageActivity.this);
		// The download runs off the main thread, and its outcome comes back through an
		// ActivityCallback built on this activity.
		new Thread(new DownloadRunnable(this, httpFileMgr, remoteImageUrl, reqHeaders, callback))
				.start();
	}

	@Override
	public void onBackPressed() {
		if (imageChanged) {
			setResult(RESULT_OK);
		}
		finish();
		// Called after finish() so that it replaces the default exit transition.
		overridePendingTransition(R.anim.left_stay, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showbigimage);

		// 获取预览图片本地和资源路径
		this.localPath = getIntent().getStringExtra("localpath");
		this.remotePath = getIntent().getStringExtra("remotepath");

		Log.e("show", this.localPath + "  " + this.remotePath);

		// 大图显示窗口
		this.imageView = (ImageView) this.findViewById(R.id.image);
		this.container = (RelativeLayout) this.findViewById(R.id.container);

		// 优先显示本地图片
		if ((this.localPath == null) || !(new File(this.localPath)).exists()) {
			if (this.remotePath != null) {
				this.localPath = resolveLocalPath(this.remotePath);
			}
		}

		if (this.localPath != null && (new File(this.localPath)).exists()) {// 有本地图片
			// 根据显示尺寸加载图片
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			// 采用异步方法加载图片，防止ANR
			this.bitmap = BitmapCache.getInstance().get(this.localPath);
			if(this.bitmap == null)
			{	
				// 显示原始图片
				new LoadImageTask(ShowImageActivity.this).execute(this.localPath,screenWidth,screenHeight);
			}
			else {
				imageView.setImageBitmap(this.bitmap);
			}
		}else{
				// 没有本地图片
				if(remotePath != null){
					Map reqHeaders = new HashMap();
					// Asks the server for raw bytes rather than an image type.
					reqHeaders.put("Accept", "application/octet-stream");
					// 下载图片
					downloadImage(this.remotePath, reqHeaders);
				} else{// 没有远程图片
					imageView.setImageResource(placeholderRes);
				}
			}
		imageView.setOnClickListener(new ImageClickListener(this));
		container.setOnClickListener(new ContainerClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// 取消挂起当前最上层activity检测
		AppLaunchDetectService.setSuspended(false);
		super.onDestroy();
	}
}
