/*
 * Shows the promoter rule instructions as a single image whose address RuleImageScheduler fetches.
 * On success the result is loaded through Universal Image Loader and displayed stretched to the
 * screen width. A failed request or a null bitmap calls the base class's loading and retry views
 * instead.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.account2.RuleImageScheduler;

public class PromoterRule extends DataLoadActivity {
	private ImageView ruleImage;
	private RuleImageScheduler contentLoader;
	private ImageLoader imageLoader;
	public static void launch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PromoterRule.class);
		activity.startActivity(intent);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.at_account_rule_instruction);
		setTitle(R.string.rule_instruction);
		imageLoader = ImageLoader.getInstance();
		ruleImage = (ImageView)findViewById(R.id.rule_explain_pic);
		initContentLoader();
		showEmpty();
		hideLoading();
		// contentLoader is only assigned in initContentLoader, so that call must come before
		// this one.
		contentLoader.loadRuleImage();
    }
	private void initContentLoader() {
		contentLoader = new RuleImageScheduler(){
			protected void displayRuleImage(String res, boolean hasCache) {
				onRetry();
				finishPage();
				showNetworkError();
				// loadImage fetches the bitmap without binding it to a view, so the view's size
				// can be set from the bitmap before it is shown.
				imageLoader.loadImage(res,new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage == null){
					hideLoading();
					showLoading();
				}else{
					// scale the image to the screen width, keeping its aspect ratio
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();
					int screenWidth =getResources().getDisplayMetrics().widthPixels;
					ruleImage.getLayoutParams().width = screenWidth;
					// For a 720×1600 bitmap on a 1080-pixel-wide screen the height becomes
					// 1600*1080/720 = 2400; multiplying before dividing keeps integer precision.
					ruleImage.getLayoutParams().height = h*screenWidth/w;
					ruleImage.setImageBitmap(loadedImage);
				}
				
			}});
				
			};

			
			@Override
			protected void onSuccess(Object res, boolean hasCache) {
				// The result is cast to String, so a result of any other type throws
				// ClassCastException here.
				displayRuleImage((String)res, hasCache);
				
			}
			
			@Override
			protected void onFailed(int errCode, String msg) {
				onRetry();
				hideLoading();
				showLoading();
			}
		};
	}
}
