/*
 * Manages the image strip of the foot panel: a list of picked file paths and a row of thumbnail
 * views in iconLayout that ends with an add tile. addImage appends a path and inserts its
 * thumbnail before the add tile, each thumbnail's delete button removes its path and view, and
 * clearImages empties both and rebuilds the add tile. The add tile allows picking only while fewer
 * than three paths are held. Picker choices and add-tile taps are reported through the abstract
 * onPanelToggle.
 */
package com.privara.base.widget.input;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.msg.mi.ImagePickerPopup;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

abstract class ImageUploadPanel {

	public abstract void onPanelToggle(boolean isShow);

	private View panelView = null;
	private View uploadView = null;
	private LinearLayout iconLayout = null;
	/**
	 * Returned by getImagePaths without copying, so callers share this live list.
	 */
	private List<String> imagePaths = null;
	private ImagePickerPopup picPicker = null;

	public ImageUploadPanel(View view) {
		panelView = view;
		initViews(view);
	}

	private void initViews(View view) {
		uploadView = view.findViewById(R.id.my_upload_pic);
		iconLayout = (LinearLayout) view.findViewById(R.id.add_icon_layout);
		TextView tv_pickhint = (TextView) view.findViewById(R.id.tv_pickhint);
		tv_pickhint.setText("共可选择3张图片");
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// The add tile reuses the thumbnail layout with its delete button hidden and stays the
		// last child of iconLayout.
		final View addItem = inflater.inflate(R.layout.it_icon_view_item, null);
		iconLayout.addView(addItem);
		addItem.findViewById(R.id.btn_icon_item_del).setVisibility(View.GONE);
		final ImageView addPic = (ImageView) addItem
				.findViewById(R.id.icon_item_pic);
		addPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addPic.setImageResource(R.drawable.ic_addimage_btn);
		imagePaths = new ArrayList<String>();
		picPicker = new ImagePickerPopup(view.getContext(), view);
		picPicker.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Position 0 reports false and position 1 true to onPanelToggle, and both close
				// the popup; position 2 only closes it.
				switch (position) {
				case 0:
					ImageUploadPanel.this.onPanelToggle(false);
					picPicker.hide();
					break;
				case 1:
					ImageUploadPanel.this.onPanelToggle(true);
					picPicker.hide();
				case 2:
					picPicker.hide();
					break;
				default:
					break;
				}
			}
		});

		addPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap of three matches the hint text; at three or more paths a tap only shows
				// a toast.
				if ((imagePaths != null) && (imagePaths.size() >= 3)) {
					ToastUtils.showShort("选择图片已达上限！");
					return;
				}
				ImageUploadPanel.this.onPanelToggle(false);
			}
		});

	}
	public int getImageCount() {
		return (imagePaths != null) ? imagePaths.size() : 0;
	}
	public void addImage(final String imagePath) {
		// A path is rejected as a duplicate when an existing path ends with it, so an identical
		// path is always caught.
		for (int i = 0; i < this.imagePaths.size(); i++) {
			if (this.imagePaths.get(i).endsWith(imagePath)) {
				ToastUtils.showShort("图片不能重复！");
				return;
			}
		}
		final View item = LayoutInflater.from(panelView.getContext()).inflate(
				R.layout.it_icon_view_item, null);
		// The path is kept as the view's tag so the delete handler can find its list entry.
		item.setTag(imagePath);
		ImageView pic = (ImageView) item.findViewById(R.id.icon_item_pic);
		TextView delBtn = (TextView) item.findViewById(R.id.btn_icon_item_del);
		// The thumbnail is requested at 75 dp per side; if decoding gives null a default drawable
		// is shown, and the path is added either way.
		int dp50ToPx = ViewUtils.dp2px(75.0F);
		Bitmap tmpBmp = BitmapUtils.decodeScaleImage(imagePath, dp50ToPx,
				dp50ToPx);
		imagePaths.add(imagePath);
		if (tmpBmp != null) {
			pic.setImageBitmap(tmpBmp);
		} else {
			pic.setImageResource(R.drawable.ic_game_default);
		}

		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) item.getTag();
				// Removes entries equal to the tag before the view itself is removed.
				for (int i = 0; i < imagePaths.size(); i++) {
					String imagePath = imagePaths.get(i);
					if (imagePath.equals(tag)) {
						imagePaths.remove(i);
					}
				}
				iconLayout.removeView(item);
				// 根据子项目的个数决定是否显示upload布局
				if (iconLayout.getChildCount() <= 0) {
					uploadView.setVisibility(View.GONE);
				} else {
					uploadView.setVisibility(View.VISIBLE); // 如果有子元素，upload布局要显示
				}
			}
		});

		// Inserts before the add tile: with the add tile and two thumbnails (3 children) the new
		// view goes to index 2, and with one child or none it goes to index 0.
		int iconMaxCount = iconLayout.getChildCount();
		if (iconLayout != null && iconMaxCount <= 1) {
			iconLayout.addView(item, 0);
		} else {
			iconLayout.addView(item, iconMaxCount - 1);
		}
	}
	public void showUpload() {
		uploadView.setVisibility(View.VISIBLE);
	}
	public void hideUpload() {
		uploadView.setVisibility(View.GONE);
	}
	public List<String> getImagePaths() {
		return imagePaths;
	}
	public void clearImages() {
		// After clearing, the rebuilt add tile opens the picker popup directly on tap instead of
		// calling onPanelToggle.
		if (imagePaths != null) {
			imagePaths.clear();
			iconLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(panelView
					.getContext());
			final View addItem = inflater.inflate(R.layout.it_icon_view_item,
					null);
			iconLayout.addView(addItem);
			addItem.findViewById(R.id.btn_icon_item_del).setVisibility(
					View.GONE);
			final ImageView addPic = (ImageView) addItem
					.findViewById(R.id.icon_item_pic);
			addPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addPic.setImageResource(R.drawable.ic_addimage_btn);
			addPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((imagePaths != null) && (imagePaths.size() >= 3)) {
						ToastUtils.showShort("选择图片已达上限！");
						return;
					}
					picPicker.show();
				}
			});
		}
	}
}
