/*
 * A short-lived activity that opens the system gallery or camera and hands the chosen image to a
 * static callback. It is started with an int extra "request" (1 for gallery, 2 for camera).
 * onResume launches the request, onActivityResult stores the outcome, and the next onResume
 * delivers it and finishes. The callback and the last picked path are static, so every launch
 * shares them until reset clears them.
 */
package com.privara.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.privara.R;
import com.privara.constant.AppConstants;
import com.privara.service.AppLaunchDetectService;

import java.io.File;

public class FilePickActivity extends Activity {
	public static final int PICK_REQUEST = 1;// 调用系统图库
	public static final int CAMERA_REQUEST = 2;// 调用系统相机

	private static String pickedPath = null;// 已选择的图片路径
	private static FilePickCallback pickCallback = null;// 选择图片回调

	private File captureFile = null;
	/**
	 * Starts at -1, the value of Activity.RESULT_OK, and onActivityResult replaces it with the
	 * real result.
	 */
	private int resultCode = -1;
	/**
	 * Stays -1 until a request starts. A positive value tells onResume that the request is already
	 * out and that this resume should deliver its outcome.
	 */
	private int requestCode = -1;
	private Intent resultData = null;

	public static void reset() {
		pickedPath = null;
		pickCallback = null;
	}

	/**
	 * 请求相应内容
	 * @param type 选择方式【PICK_REQUEST：图库，CAMERA_REQUEST：相机】
	 */
	private void startRequest(int type) {
		resultCode = -1;
		switch (type) {
		case PICK_REQUEST: {//图片选择
			this.requestCode = FilePickActivity.PICK_REQUEST;
			Intent localIntent1;
			if (Build.VERSION.SDK_INT < 19) {
				// 4.4以下
				localIntent1 = new Intent(Intent.ACTION_GET_CONTENT);
				localIntent1.setType("image/*");
			} else {
				// 4.4以上
				localIntent1 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			this.startActivityForResult(localIntent1, PICK_REQUEST);
			break;
		}
		case CAMERA_REQUEST: {//拍照
			this.requestCode = FilePickActivity.CAMERA_REQUEST;
			// The file name is the current time in milliseconds, so each capture gets a new file
			// under PHOTO_DIR. mkdirs creates the folder first so the camera can write into it.
			this.captureFile = new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.PHOTO_DIR,
					String.valueOf(System.currentTimeMillis()) + ".jpg");
			this.captureFile.getParentFile().mkdirs();
			this.startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(this.captureFile)), CAMERA_REQUEST);
			break;
		}
		}
	}

	// 全局回调
	public static void setPickCallback(FilePickCallback paramFileCallback) {
		pickCallback = paramFileCallback;
	}

	public static String getPickedPath() {
		return pickedPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		this.resultCode = resultCode;
		this.requestCode = requestCode;
		if (data != null)
			this.resultData = ((Intent) data.clone());
		else
			resultData = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The capture path is saved in case the activity is recreated while the camera is open.
		// onCreate restores it so the photo can still be found.
		if (captureFile != null)
			outState.putString("captureFile", captureFile.getAbsolutePath());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null)
			this.captureFile = new File(savedInstanceState.getString("captureFile"));
		AppLaunchDetectService.setSuspended(true);// 挂起当前最上层activity检测
														// 后台service
		getWindow().requestFeature(1);
		setContentView(R.layout.filepick_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//有已选择的，我们接收处理后结束该activity
		if (this.requestCode > 0) {
			//开启当前最上层activity检测后台service
			AppLaunchDetectService.setSuspended(false);
			if (-1 == this.resultCode){// 结果正常
				switch (this.requestCode) {
				case 1:
				case 2: {
					if (this.requestCode != 1) {
						// The camera returns no path, so the pre-chosen file is reported only if
						// it exists. The gallery branch reports the returned URI as a string and
						// also keeps it in pickedPath for getPickedPath.
						if (captureFile.exists() && pickCallback != null) {
							pickCallback.onPicked(captureFile.getAbsolutePath());
						}
					}
					else if (this.resultData != null) {
						Uri fileUri = this.resultData.getData();
						if (fileUri != null) {
							pickedPath = fileUri.toString();
							if (pickCallback != null)
								pickCallback.onPicked(pickedPath);
						}
					}
				}
				}
			} 
			// The activity finishes after any result, including a cancelled one, and no callback
			// is made in that case.
			this.finish();//finish当前activity
			return;
		}
		
		Intent intent = this.getIntent();
		if (intent == null) {
			this.finish();//起始参数异常，强制结束该activity
		} else {

			// A missing or non-positive extra ends the activity at once.
			int request = intent.getIntExtra("request", -1);
			if (request > 0) {
				this.startRequest(request);
			} else {
				this.finish();//起始参数异常，强制结束该activity
			}
		}
	}
}
