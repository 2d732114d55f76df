/*
 * Full-screen viewer for one chat image, started with "localpath" and/or "remotepath" extras.
 * onCreate shows an existing local file, either from BitmapCache or decoded in the background at
 * screen size; otherwise it downloads the remote file into the renderer's image directory behind a
 * progress dialog and decodes it on success. With neither path it sets defaultValue as the image
 * resource. localPath is shared by onCreate, buildLocalPath and the download callbacks. Tapping
 * the image or the layout closes the screen with a fade, and back does too, returning RESULT_OK
 * only after a successful download.
 */
package com.privara.module.chat;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.chat.ChatManager;
import com.privara.chat.client.easemob.BitmapCache;
import com.privara.libs.utils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowImageActivity extends BaseActivity {
	
	private final int defaultValue = -1;
	private String localPath = null;
	private boolean imageLoaded;
    private ProgressDialog progressDialog = null;
	Bitmap bitmap;
	ImageView imageView; 
  
	/**
	 * Params must be the path String, then the width and height Integers, in that order; decoding
	 * runs in the background and the result reaches onPostExecute on the UI thread.
	 */
	class BitmapDecodeTask extends AsyncTask{
		protected Bitmap decodeBitmap(Object... params) {
			return BitmapUtils.decodeScaleImage((String)params[0], (Integer)params[1], (Integer)params[2]);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return decodeBitmap(params);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_show_big_image);
		
		setupWindow();
		
		String localFilePath = getIntent().getStringExtra("localpath");
		String remotePath = getIntent().getStringExtra("remotepath");
        localPath = localFilePath;
        Log.e("show", localFilePath + "  " + remotePath);
        imageView = (ImageView) findViewById(R.id.iv_big_image);
        RelativeLayout long_layout = (RelativeLayout) findViewById(R.id.rl_bigimage_layout);

		// fall back to a previously downloaded copy of the remote image
		if((localPath == null || !new File(localPath).exists()) && remotePath != null){
			localPath = buildLocalPath(remotePath);
		}
			
		if(localPath != null && new File(localPath).exists()){
			DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            
            // Only the download path stores into BitmapCache; a bitmap decoded here is shown but
            // not cached.
            bitmap = BitmapCache.getInstance().get(localPath);
            if(bitmap == null){
            	new BitmapDecodeTask (){
            		@Override
            		protected void onPostExecute(Object result) {
            			showBitmap((Bitmap) result);
            		}
            		protected void showBitmap(Bitmap result){
            			bitmap = result;
						imageView.setImageBitmap(bitmap);
            		}
            	}.execute(localPath, screenWidth, screenHeight);
            }else{
            	imageView.setImageBitmap(bitmap);
            }
		}else if(remotePath != null){
			//下载图片
			Map<String, String> header = new HashMap<String, String>();
			header.put("Accept", "application/octet-stream");
			downloadImage(remotePath, header);
		}else{
			imageView.setImageResource(defaultValue);
		} 
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
        long_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}
	
	private void downloadImage(final String remotePath,final Map<String, String> headers){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("下载图片: 0%");
		progressDialog.show();
		// The file is saved at this path, which onSuccess decodes and onError deletes.
		localPath = buildLocalPath(remotePath);
        final HttpFileManager http = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
		final CloudOperationCallback callback = new CloudOperationCallback() {
			
			@Override
			public void onSuccess(String result) {
				// The callbacks arrive from the download thread, so UI work is posted with
				// runOnUiThread; this decode therefore runs on the UI thread, unlike the
				// BitmapDecodeTask path.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
			            getWindowManager().getDefaultDisplay().getMetrics(metrics);
			            int screenWidth = metrics.widthPixels;
			            int screenHeight = metrics.heightPixels;
			            bitmap = BitmapUtils.decodeScaleImage(localPath, screenWidth, screenHeight);
			            if(bitmap == null){
			            	imageView.setImageResource(defaultValue);
			            }else{
			            	imageView.setImageBitmap(bitmap);
			            	BitmapCache.getInstance().put(localPath, bitmap);
			            	imageLoaded = true;
			            }
			            if(progressDialog != null)
			 	        	progressDialog.dismiss();
						
					}
				});
			}
			
			@Override
			public void onProgress(final int progress) {
				Log.d("ease", "Progress: " + progress);
				final String str = "下载图片: " + progress + "%";
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.setMessage(str);
					}
				});
			}
			
			@Override
			public void onError(String msg) {
				Log.e("###", "offline file transfer error:" + msg);
				// Deleting a partial file keeps onCreate's exists() check from treating it as a
				// finished download next time.
				File file = new File(localPath);
				if (file.exists()) {
					file.delete();
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
			            imageView.setImageResource(defaultValue);
					}
				});
				
			}
		};
		
		// downloadFile is called from a separate thread, and results come back only through the
		// callback above.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				http.downloadFile(remotePath, localPath, 
							EMChatConfig.getInstance().APPKEY, headers, callback);
			}
		}).start();
	}

	/**
	 * For example, remotePath "a/b/c.jpg" and plain "c.jpg" both give basePath + "/c.jpg".
	 */
	private String buildLocalPath(String remotePath){
		String basePath = ChatManager.getInstance().getMessageRenderer().getImageDir();
        String retPath = null;
		if(remotePath.contains("/")){
			String imageName = remotePath.substring(remotePath.lastIndexOf("/") + 1);
			retPath = basePath +"/" + imageName;
		}else{
			retPath = basePath + "/" +remotePath;
		}
        return retPath;
    }
	
	@Override
	public void onBackPressed() {
		// imageLoaded is set only by a successful download here, so images shown from a local file
		// or the cache leave the result unset.
		if(imageLoaded){
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
