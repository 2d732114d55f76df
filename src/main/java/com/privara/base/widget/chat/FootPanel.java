/*
 * Drives the panel beneath the chat input bar, which shows either pages of emoji grids in a
 * CCPFlipper with a dot indicator, or a photo picker popup with a strip of chosen image
 * thumbnails. InputBar creates it once the panel's ViewStub is inflated and calls showTab, hideTab
 * and clearPanel. panelState records which tab is open, and InputBar reads it to choose the
 * window's soft input mode. Emoji grids are built on the first emoji display and then kept in
 * emojiGrids, and they are re-added to the flipper each time the emoji tab opens.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;
import com.privara.activity.msg.mi.ImagePickerPopup;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * IM输入条下面板控件<br>
 * 该子面板控件包括：表情页面，图片页面
 */

public class FootPanel  implements AdapterView.OnItemClickListener,CCPFlipper.OnFlipperListener, CCPFlipper.OnCCPFlipperMeasureListener{
	/**
	 * Values of panelState; isPanelOpen treats anything other than STATE_HIDDEN, 0, as open.
	 */
	public static final int STATE_HIDDEN = 0;
	private static final int STATE_EMOJI = 1;
	public static final int STATE_PHOTO = 2;
	private static final String TAB_EMOJI = "emoji";
	private static final String TAB_PHOTO = "photo";
	/**
	 * Height in dp of the emoji display area, chosen in setupFlipper by screen orientation.
	 */
	private static final int LANDSCAPE_PANEL_HEIGHT = 175;
	private static final int PORTRAIT_PANEL_HEIGHT = 280;

	private final Context context;
	private CCPFlipper flipper;
	private CCPDotView dotView;
	private ArrayList<EmojiGridView> emojiGrids;
	private EmojiGridView.EmojiClickListener emojiClickListener;

	private LinearLayout displayLayout = null;// 表情的布局
	private LinearLayout uploadPicLayout = null;// 上传图片的布局
	private LinearLayout addIconLayout = null;// 选择图片的布局

	private ImagePickerPopup photoPanel = null;
	private View footPanelView = null;
	private int panelState = STATE_HIDDEN;
	private WindowManager windowManager;
	/**
	 * Set only by the two-argument constructor; the photo picker's click handler reads it to reach
	 * the input listener.
	 */
	private InputBar inputBar;

	public FootPanel(View parent) {
		this.context = parent.getContext();
		initViews(parent);
	}

	public FootPanel(View parent, InputBar inputBar) {
		this.context = parent.getContext();
		initViews(parent);
		this.inputBar = inputBar;
	}

	private void initViews(View parent) {
		footPanelView = parent.findViewById(R.id.vs_foot_panel);
		flipper = (CCPFlipper) parent.findViewById(R.id.chat_footpanel_flipper);
		dotView = (CCPDotView) parent.findViewById(R.id.chat_footpanel_dot);
		flipper.setOnFlipperListner(this);

		displayLayout = (LinearLayout) parent
				.findViewById(R.id.chat_footpanel_display_view);

		uploadPicLayout = (LinearLayout) parent.findViewById(R.id.my_upload_pic);
		addIconLayout = (LinearLayout) parent.findViewById(R.id.add_icon_layout);
		// 初始化表情显示界面
		emojiGrids = new ArrayList<EmojiGridView>();
		photoPanel = new ImagePickerPopup(context, parent);
		photoPanel.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 asks for a gallery image, 1 for a camera shot, and 2 only closes the
				// popup.
				switch (position) {
				case 0:
					if (inputBar.getInputListener() != null) {
						inputBar.getInputListener().onPickImage(false);
					}
					photoPanel.hide();
					break;
				case 1:
						// Without external storage the camera is not started and the popup stays
						// open.
						if (!DeviceUtils.isExitsSdcard()) {
							Toast.makeText(context, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (inputBar.getInputListener() != null) {
							inputBar.getInputListener().onPickImage(true);
						}
						photoPanel.hide();
				case 2:
					photoPanel.hide();
					break;
				default:
					break;
				}
			}
		});

		// Makes sure the emoji table is loaded before any grid page is built.
		EmojiManager.getInstance(footPanelView.getContext());
		setupFlipper(parent);
	}

	/**
	 * 显示表情
	 * 
	 * @param emojiGrids
	 */
	private void showGrids(ArrayList<EmojiGridView> emojiGrids) {
		// Grids are re-added on each show because clearPanel detaches them from the flipper while
		// emojiGrids keeps them; reattaching the listener also picks up one set after the grids
		// were made.
		flipper.removeAllViews();
		if (emojiGrids != null && emojiGrids.size() > 0) {
			for (EmojiGridView grid : emojiGrids) {
				flipper.addView(grid, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				grid.setOnEmojiItemClickListener(this.emojiClickListener);
			}
			// 处理表情指示点
			if (emojiGrids.size() <= 1) {
				dotView.setVisibility(View.INVISIBLE);
			} else {
				dotView.setVisibility(View.VISIBLE);
				dotView.setDotCount(emojiGrids.size());
				// The selected dot comes from the flipper's getVisiableIndex, so the indicator
				// matches the flipper when the tab reopens.
				dotView.setSelectedDot(flipper.getVisiableIndex());
			}
		} else {
			createEmojiGrids();// 创建表情
		}
	}

	private void setupFlipper(View paramView) {
		this.flipper.removeAllViews();
		this.flipper.setOnFlipperListner(this);
		this.flipper.setOnCCPFlipperMeasureListener(this);
		View displayView = paramView.findViewById(R.id.chat_footpanel_display_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) displayView
				.getLayoutParams();
		// getOrientation reports 2 for landscape or square screens, giving 175dp; portrait gives
		// 280dp.
		if (getOrientation() == 2) {
			layoutParams.height = ViewUtils.dp2px(LANDSCAPE_PANEL_HEIGHT);
		} else {
			layoutParams.height = ViewUtils.dp2px(PORTRAIT_PANEL_HEIGHT);
		}
		displayView.setLayoutParams(layoutParams);
		// Any grids left from an earlier setup are released and dropped, so the next emoji display
		// builds fresh ones.
		if (this.emojiGrids != null && this.emojiGrids.size() > 0) {
			for (EmojiGridView grid : emojiGrids) {
				if (grid != null) {
					grid.release();
				}
			}
			this.emojiGrids.clear();
		}
		footPanelView.setVisibility(View.GONE);
	}

	private void showPhotoPanel() {
		// The photo state is set before the popup shows, so InputBar's following soft input update
		// sees the panel as open.
		panelState = STATE_PHOTO;
		displayLayout.setVisibility(View.GONE);
		photoPanel.show();
	}

	private void createEmojiGrids() {
		flipper.removeAllViews();
		// pageCount rounds up: 40 codes give 2 pages of 20, 45 codes give 3 pages.
		int pageEmojiCount = 20;
		int emojiCount = EmojiManager.getInstance(footPanelView.getContext())
				.getEmojiCount();
		int pageCount = (emojiCount + pageEmojiCount - 1) / pageEmojiCount;

		for (int i = 0; i < pageCount; ++i) {
			EmojiGridView grid = new EmojiGridView(footPanelView.getContext());
			// The page width is read from the panel view when the grids are built, with seven
			// columns and twenty codes per page.
			grid.configurePage(pageEmojiCount, i, 7, footPanelView.getWidth());
			grid.setOnEmojiItemClickListener(emojiClickListener);
			flipper.addView(grid, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			flipper.setInterceptTouchEvent(true);
			emojiGrids.add(grid);
		}
		// 处理表情指示点
		if (emojiGrids.size() <= 1) {
			dotView.setVisibility(View.INVISIBLE);
		} else {
			dotView.setVisibility(View.VISIBLE);
			dotView.setDotCount(pageCount);
			dotView.setSelectedDot(0);
		}
	}

	/**
	 * 隐藏子面板
	 */
	private void hideFootPanel() {
		panelState = STATE_HIDDEN;
		footPanelView.setVisibility(View.GONE);
	}

	/***
	 * 得到当前手机的方向
	 * 
	 * @return
	 */
	private int getOrientation() {
		// The window manager is looked up once and cached for later calls.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		if (screenWidth < screenHeight) {
			return 1;
		} else {
			return 2;
		}
	}

	public int getPanelState() {
		return this.panelState;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onFlipperPageSelected(int from, int to) {
		if (dotView != null) {
			int i = to;
			// Clamps the target index to the dot count before selecting it.
			if (to > dotView.getDotCount()) {
				i = dotView.getDotCount();
			}
			dotView.setSelectedDot(i);
		}
	}

	@Override
	public void onFlipperMeasured(int width, int height) {
	}

	public void setUploadPicVisible(int visibility, boolean upLoadPicTabNecessary) {
		if (upLoadPicTabNecessary) {
			uploadPicLayout.setVisibility(visibility);
		}
	}

	public void addIconView(Context context, final Map<String, View> iconViewMap, String path) {
		// The map belongs to the caller and is keyed by image path, so a path already shown is not
		// added twice.
		if (iconViewMap.containsKey(path)) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		final View iconItemView = inflater.inflate(R.layout.it_icon_view_item, null);
		iconItemView.setTag(path);
		ImageView iconItemImage = (ImageView) iconItemView.findViewById(R.id.icon_item_pic);
		TextView iconItemDelBtn = (TextView) iconItemView.findViewById(R.id.btn_icon_item_del);
		// 150px wide and as tall as the parent, since -1 is MATCH_PARENT.
		iconItemView.setLayoutParams(new ViewGroup.LayoutParams(150, -1));
		int decodeTempWidth = ViewUtils.dp2px(75);
		int decodeTempHeight = ViewUtils.dp2px(75);
		// Decoded to fit a 75dp square; a failed decode falls back to a default drawable.
		Bitmap bitmap = BitmapUtils.decodeScaleImage(path, decodeTempWidth, decodeTempHeight);
		iconViewMap.put(path, iconItemView);

		if (bitmap != null) {
			iconItemImage.setImageBitmap(bitmap);
		} else {
			iconItemImage.setImageResource(R.drawable.ic_game_default);
		}
		iconItemDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path comes from the view's tag, so the delete button removes the same map
				// entry that was added for this view.
				String iconPath = (String) iconItemView.getTag();
				iconViewMap.remove(iconPath);
				addIconLayout.removeView(iconItemView);
			}
		});
		addIconLayout.addView(iconItemView);
	}

	public void setEmojiClickListener(EmojiGridView.EmojiClickListener listener) {
		this.emojiClickListener = listener;
	}

	public void showTab(String tabId) {
		footPanelView.setVisibility(View.VISIBLE);
		// An empty or unknown tab id only makes the panel visible and leaves panelState unchanged.
		if (!TextUtils.isEmpty(tabId)) {
			if (FootPanel.TAB_EMOJI.equals(tabId)) {
				this.panelState = FootPanel.STATE_EMOJI;
				displayLayout.setVisibility(View.VISIBLE);
				photoPanel.hide();
				uploadPicLayout.setVisibility(View.GONE);
				showGrids(emojiGrids);// 显示表情
			} else if (FootPanel.TAB_PHOTO.equals(tabId)) {//这里tabId是photo 显示图片
				uploadPicLayout.setVisibility(View.VISIBLE);
				showPhotoPanel();
			}
		}
	}

	public void showEmojiPanel() {
		this.panelState = FootPanel.STATE_EMOJI;
		displayLayout.setVisibility(View.VISIBLE);
		photoPanel.hide();
	}

	public void hideTab(String tabId) {
		// Hides the panel view. The emoji tab is marked hidden; the photo tab still opens the
		// photo picker popup and sets the photo state, as the more button relies on.
		footPanelView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(tabId)) {
			if (FootPanel.TAB_EMOJI.equals(tabId)) {
				this.panelState = FootPanel.STATE_HIDDEN;
				displayLayout.setVisibility(View.VISIBLE);
				photoPanel.hide();
				uploadPicLayout.setVisibility(View.GONE);
				showGrids(emojiGrids);
			} else if (FootPanel.TAB_PHOTO.equals(tabId)) {
				uploadPicLayout.setVisibility(View.VISIBLE);
				showPhotoPanel();
			}
		}
	}

	public boolean isPanelOpen() {
		// Open means any state but STATE_HIDDEN, including the photo state that hideTab sets.
		return this.panelState != 0;
	}

	public void clearPanel() {
		// Only the views are detached; emojiGrids keeps the grids so the next emoji display
		// re-adds them.
		flipper.removeAllViews();
		dotView.removeAllViews();
		hideFootPanel();
	}

	public void release() {
		clearPanel();
		this.flipper.setOnFlipperListner(null);
		this.flipper.setOnCCPFlipperMeasureListener(null);
		if (this.emojiGrids != null && this.emojiGrids.size() > 0) {
			for (EmojiGridView grid : emojiGrids) {
				if (grid != null) {
					grid.release();
				}
			}
			emojiGrids.clear();
		}
		// Must be the last call on this panel: flipper and dotView are dropped here, and other
		// methods use them.
		this.flipper = null;
		this.dotView = null;
	}

	public final EmojiGridView.EmojiClickListener getEmojiClickListener() {
		return this.emojiClickListener;
	}

	/**
	 * 清除底部Tab当中的所有item图片
	 */
	public void clearIconItems() {
		// Removes the thumbnail views only; the caller's path map is left as it is.
		addIconLayout.removeAllViews();
	}

}
