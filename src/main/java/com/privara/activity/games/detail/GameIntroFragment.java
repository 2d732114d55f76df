/*
 * Shows a game's introduction text and an image gallery, loaded through GameDetailScheduler once
 * the host activity is created. onActivityCreated makes an inflater and binds the views; binding
 * sets up the collapse toggle for the introduction and sends the game given to setGame along with
 * the current user id. A successful load replaces game, takes its tag list as the gallery's image
 * URLs, writes the version text into the introduction view and adds one image view per URL.
 * Tapping an image opens the picture viewer at that image's index.
 */
package com.privara.activity.games.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privara.R;
import com.privara.game.state.Game;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.game.detail.GameDetailScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class GameIntroFragment extends Fragment implements OnClickListener {

	private View rootView;

	/**
	 * Held per instance; setGame writes this same field.
	 */
	private Game game;
	/**
	 * Set in onActivityCreated from the host activity and used to inflate each gallery item.
	 */
	private LayoutInflater inflater;

	/**
	 * Ends up pointing at the last gallery image added; it is null until a gallery has been built,
	 * which onFailed checks before setting the fallback image.
	 */
	private ImageView thumbnail;
	private LinearLayout galleryLayout;
	private LinearLayout introduceContent;
	/**
	 * Replaced on each successful load and never null, since a missing tag list becomes an empty
	 * list.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private GameDetailScheduler gameDetailCallback = null;

	private TextView introText;
	private TextView unfoldText;
	private ImageView arrowIcon;

	private void initCallback() {
		gameDetailCallback = new GameDetailScheduler() {

			@Override
			protected void onFailed(int ret, String error) {
				if (thumbnail != null) {
					thumbnail.setImageResource(R.drawable.ic_default_gamebg);
				}
			}

			@Override
			protected void onSuccess(Object data, boolean pulltorefresh) {
				onGameLoaded((Game) data, pulltorefresh);
			}

			protected void onGameLoaded(Game data, boolean pulltorefresh) {

				// The loaded game replaces this fragment's one, and its tag list becomes the gallery
				// URL list.
				game = data;
				imageUrls = game.getTagList() != null ? game.getTagList() : new ArrayList<String>();
				setGame(game);
				// A null version hides the introduction text; otherwise the text is the version
				// with three leading spaces.
				if (game.getVersion() != null) {
					introText.setText(String.format("   %s",
							game.getVersion()));
				} else {
					introText.setVisibility(TextView.GONE);
				}
				addGalleryImages();
			}
		};
	}

	private void bindViews(View rootView) {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, 0, ViewUtils.dp2px(20.0F));
		galleryLayout = (LinearLayout) rootView
				.findViewById(R.id.game_detail_gallery);
		introText = (TextView) rootView.findViewById(R.id.game_introduce);
		RelativeLayout introducetop = (RelativeLayout) rootView
				.findViewById(R.id.game_detail_introduce_top);
		introduceContent = (LinearLayout) rootView
				.findViewById(R.id.introduce_content);
		unfoldText = (TextView) rootView.findViewById(R.id.text_unfold_text);
		arrowIcon = (ImageView) rootView.findViewById(R.id.text_unfold_img);
		introducetop.setOnClickListener(new OnClickListener() {

			// true means the next tap collapses the content; each tap flips it and swaps the label
			// text and arrow icon to match.
			boolean showOrhide = true;

			@Override
			public void onClick(View v) {
				if (showOrhide) {
					showOrhide = false;
					introduceContent.setVisibility(LinearLayout.GONE);
					unfoldText.setText("展开");
					arrowIcon
							.setImageResource(R.drawable.icon_unfold);
				} else {
					showOrhide = true;
					introduceContent.setVisibility(LinearLayout.VISIBLE);
					unfoldText.setText("收起");
					arrowIcon
							.setImageResource(R.drawable.icon_pack_up);
				}
			}
		});
		initCallback();
		// Sends the game already set through setGame; this fragment's game is replaced on success.
		gameDetailCallback.requestGameShowWith(game,UserCenter.getCurrentUid());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; the views are bound in onActivityCreated, once an inflater from the
		// activity exists.
		rootView = inflater.inflate(R.layout.at_game_detail_text, null);
		return rootView;
	}

	public Game getGame() {

		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// bindViews sends the request whose success inflates gallery items with this inflater, so
		// it is set first.
		inflater = LayoutInflater.from(getActivity());
		bindViews(rootView);
	}

	/**
	 * 画廊按钮显示
	 */
	private void addGalleryImages() {
		for (int i = 0; i < imageUrls.size(); i++) {
			View view = inflater.inflate(R.layout.game_detail_introduce_image,
					galleryLayout, false);
			thumbnail = (ImageView) view.findViewById(R.id.gallery_item);
			// The index is stored as the tag so onClick can read the position back.
			thumbnail.setTag(i);
			thumbnail.setOnClickListener(this);
			imageLoader.displayImage(imageUrls.get(i), thumbnail,
					displayOptions, new ImageLoadingListener() {

					
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							//针对横屏的图片适配问题
							if(loadedImage.getWidth()>loadedImage.getHeight()){
								view.getLayoutParams().width =(ViewUtils.getScreenWidthPixels()/5*4);
								view.getLayoutParams().height = (int) (ViewUtils.getScreenWidthPixels()/7*3.5);
							}
							//针对高屏的图片适配问题
							if(loadedImage.getWidth()<loadedImage.getHeight()){
								// For a portrait image at 1080 px this gives width (int)(154*3.5)
								// = 539 and height (int)(154*5.3) = 816.
								view.getLayoutParams().width = (int) (ViewUtils.getScreenWidthPixels()/7*3.5);
								view.getLayoutParams().height = (int) (ViewUtils.getScreenWidthPixels()/7*5.3);
								
							}
						

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			galleryLayout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in addGalleryImages gives the index; the viewer gets the game's tag list,
		// the list the gallery URLs were taken from.
		int position = (Integer) v.getTag();
		if (game.getTagList() != null && game.getTagList().size() > 0) {
			GamePicturesActivity.startPictures(getActivity(),
					game.getTagList(), position);
		}
	}
}
