/*
 * Shows the pictures in GameContentActivity.pictures as full-screen pages of a ViewPager, opening
 * on the page given by the "position" extra, which defaults to 0. onCreate inflates one page view
 * per picture, starts loading its image into it, and stores the views in pageViews before building
 * the pager's adapter from this activity. The static list must already be filled by the detail
 * screen before this screen opens.
 */
package com.privara.activity.game.detail.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privara.R;
import com.privara.libs.common.GameImage;
import com.privara.libs.image.ImageLoadListener;
import com.privara.libs.image.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class GamePicViewPagerActivity extends Activity {
	private ViewPager pager;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(R.drawable.common_photo_glass);//图片设置
	
	/**
	 * Holds one inflated page view per picture, in the same order as the static pictures list.
	 */
	List pageViews;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.transition_to_pic, R.anim.transition_from_pic);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_picture_pager);
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", 0);
		int pictureCount = GameContentActivity.pictures.size();
		pageViews = new ArrayList();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0 ; i < pictureCount ; i++) {
			View v = inflater.inflate(R.layout.activity_game_picture_pager_item, null);
			ImageView picture = (ImageView) v.findViewById(R.id.pictureView);
			picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every picture gets its own PictureClickListener bound to this activity.
			picture.setOnClickListener(new PictureClickListener(this));
			this.imageLoader.displayImage(((GameImage) GameContentActivity.pictures.get(i)).getImageUrl(), picture, this.imageOptions, new ImageLoadListener());
			pageViews.add(v);
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PicturePagerAdapter(this));
		// Set after the adapter so the requested page exists; GameContentActivity passes the
		// slider position minus one.
		pager.setCurrentItem(position);
	}
}
