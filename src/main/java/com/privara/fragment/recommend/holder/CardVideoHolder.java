/*
 * Builds and fills a recommendation card row that shows a profile's nickname, hometown and avatar
 * image, taking the item from the ContentAdapter by position. createItemView stores the child
 * views in fields and setItemData writes into them, so setItemData must follow createItemView on
 * the same instance.
 */
package com.privara.fragment.recommend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.UserProfile;
import com.privara.model2.RecommendItem;
import com.privara.tools.image.ImageLoaderHelper;

public class CardVideoHolder implements Holder {
	private final ContentAdapter fragment;
	private TextView title;
	private TextView time;
	private ImageView image;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions imageOptions;

	public CardVideoHolder(ContentAdapter fragment) {
		this.fragment = fragment;
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageLoaderHelper.defaultOptions();
	}

	@Override
	public View createItemView(int position) {
		View v = View.inflate(fragment.getContext(), R.layout.it_recommend_video, null);
		title = (TextView)v.findViewById(R.id.act_title_txt);
		time = (TextView)v.findViewById(R.id.video_item_time);
		image = (ImageView)v.findViewById(R.id.act_content_img);
		// The image height is 45% of the screen width less 20dp. On a 1080-pixel screen at density
		// 3, that is (1080 - 60) * 45 / 100 = 459.
		image.getLayoutParams().height = (ViewUtils.getScreenWidthPixels() - ViewUtils.dp2px(20))* 45 /100 ;
		return v;
	}

	@Override
	public void setItemData(int position) {
		RecommendItem item = fragment.getItem(position);
		// The item's data must be a UserProfile here, or the cast throws.
		UserProfile profile = (UserProfile)item.getData();
		title.setText(profile.getNickname());
		time.setText(profile.getHometown());
		imageLoader.displayImage(profile.getAvatarUrl(), image, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
	}
}
