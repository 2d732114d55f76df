/*
 * Shows a bottom panel in a full-screen PopupWindow where the user attaches up to three
 * screenshots for a task and submits them. Picked images arrive through onActivityResult, which
 * the constructor registers on the activity and dismissal clears; each path becomes a thumbnail in
 * a horizontal strip and a key in selectedImages. Submitting with at least one image either
 * uploads at once when the order's status is 1 or 2, or first calls attendTask and, on success,
 * marks the matching reward claimed and then uploads. Upload success closes the panel and calls
 * the abstract onUploadFinished, while failures re-enable the buttons and show the reason.
 */
package com.privara.fragment.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellezo.activity.imageselector.ImageSelector;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.DataloadAnimPb;
import com.privara.game.order.Order;
import com.privara.game.order.Reward;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.task.ScreenshotUploadScheduler;
import com.privara.module.task.TaskActionScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TaskScreenshotPopup implements PreferenceManager.OnActivityResultListener,
		Animation.AnimationListener, PopupWindow.OnDismissListener {

	private final BaseActivity activity;
	private PopupWindow popupWindow;
	private View decorView;
	private View contentView; // 面板内容的view
	private Animation fadeInAnim = null;
	private Animation fadeOutAnim = null;
	private Animation pushInAnim = null;
	private Animation pushOutAnim = null;
	private View shareBg; // 面板的背景，点击时关闭
	private HorizontalScrollView uploadScroll;
	private LinearLayout iconContainer;
	private DataloadAnimPb progressBar = null;
	private ScreenshotUploadScheduler uploadTask = null;
	private ImageView addButton;
	private TextView submitButton;
	/**
	 * Taken from the order's name and sent as the task id with the screenshots.
	 */
	private String taskId = null;
	private final Order taskInfo;
	private final String taskTitle;
	private UploadListener uploadListener;
	/**
	 * Set true when an attend or upload request starts and back to false in each result callback;
	 * callers read it through isUploading.
	 */
	private boolean uploading = false;
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	private final File imageFile = null;
	/**
	 * Keyed by image path with the path as value, so picking the same path twice keeps one entry.
	 * It is created on the first thumbnail and is null until then.
	 */
	private Map<String, String> selectedImages = null;

	@SuppressWarnings("deprecation")
	public TaskScreenshotPopup(BaseActivity activity, String taskTitle,
			Order order) {
		this.activity = activity;
		this.taskId = order.getName();
		this.taskTitle = taskTitle;
		this.taskInfo = order;
		// Registered here and cleared when the panel is dismissed, so picker results are only
		// handled while the panel is open.
		activity.setActivityResultListener(this);
		// The decor view only serves as the window to anchor showAtLocation to.
		decorView = activity.getWindow().getDecorView();
		fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		pushInAnim = AnimationUtils.loadAnimation(activity,
				R.anim.pushin_frombottom);
		pushOutAnim = AnimationUtils.loadAnimation(activity,
				R.anim.pushout_tobottom);
		// Only the content's push-out animation has a listener; its end schedules the actual
		// dismiss in onAnimationEnd.
		pushOutAnim.setAnimationListener(this);
		pushOutAnim.setFillAfter(true);
		fadeOutAnim.setFillAfter(true);
		initViews(activity);
		initUploadTask();
	}

	private void initViews(Context ctx) {
		View contentView = LayoutInflater.from(ctx).inflate(
				R.layout.pp_task_screenshot, null);
		// The window covers the whole screen, and the background view inside it takes taps outside
		// the panel and closes it through dismissPopup.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		contentView.findViewById(R.id.shared_to_grid);
		// The field holds the inner content layout, not the inflated root, because only that
		// layout slides in and out.
		this.contentView = contentView.findViewById(R.id.ll_content);
		progressBar = (DataloadAnimPb) contentView
				.findViewById(R.id.pb_bar);
		progressBar.setVisibility(View.INVISIBLE);
		shareBg = (View) contentView.findViewById(R.id.iv_sharebg);
		shareBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		uploadScroll = (HorizontalScrollView) contentView
				.findViewById(R.id.my_upload_pic);
		iconContainer = (LinearLayout) contentView
				.findViewById(R.id.add_icon_layout);
		submitButton = (TextView) contentView.findViewById(R.id.tv_submit_btn);
		// The first item in the strip is an item layout reused as the add button, with its delete
		// button hidden and the add icon shown. The lookups below search the popup root and find
		// this item's views because it is the only item inflated so far.
		View uploadBtn = LayoutInflater.from(ctx).inflate(
				R.layout.it_icon_view_item, null);
		iconContainer.addView(uploadBtn);
		View deleteBtn = contentView.findViewById(R.id.btn_icon_item_del);
		deleteBtn.setVisibility(View.GONE);
		addButton = (ImageView) contentView.findViewById(R.id.icon_item_pic);
		addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addButton.setImageResource(R.drawable.ic_addimage_btn);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking is blocked once three images are held (size greater than 2); otherwise
				// the picker is told how many more may be chosen.
				if (selectedImages != null && selectedImages.size() > 2) {
					ToastUtils.showShort("最多上传3截图");
					return;
				}
				pickImage(false);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedImages != null && selectedImages.size() > 0) {
					// Status 1 or 2 skips the attend request and uploads directly. Any other
					// status attends the task first, and does nothing when there is no task title.
					if (1 == taskInfo.getStatus()
							|| 2 == taskInfo.getStatus()) {
						uploadImages();
					} else {
						if (taskTitle == null) {
							return;
						}
						submitTask();
					}
					// The progress bar is shown once a request is sent, and completeWithFade hides
					// it in the success or failure callbacks.
					progressBar.setVisibility(View.VISIBLE);
					progressBar.animateProgress(3 * 1000, 95);
				} else {
					ToastUtils.showShort("请先添加图片");
				}
			}
		});
	}

	private void addImageIcon(final LinearLayout parent, final String imagePath) {
		if (selectedImages == null) {
			selectedImages = new HashMap<String, String>();
		}
		final View itemView = View.inflate(activity,
				R.layout.it_icon_view_item, null);
		// The path is stored as the view's tag so the delete handler can remove the matching map
		// key.
		itemView.setTag(imagePath);
		ImageView iconPic = (ImageView) itemView
				.findViewById(R.id.icon_item_pic);
		TextView button = (TextView) itemView
				.findViewById(R.id.btn_icon_item_del);
		// The thumbnail is decoded at 75 dp square. A null bitmap falls back to a default
		// drawable, but the path is still kept for upload.
		int size = ViewUtils.dp2px(75);
		Bitmap bitmap = BitmapUtils.decodeScaleImage(imagePath, size, size);
		selectedImages.put(imagePath, imagePath);
		if (bitmap != null) {
			iconPic.setImageBitmap(bitmap);
		} else {
			iconPic.setImageResource(R.drawable.ic_game_default);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = (String) itemView.getTag();
				selectedImages.remove(key);
				parent.removeView(itemView);
				if (parent.getChildCount() <= 0) {
					uploadScroll.setVisibility(View.GONE);
				} else {
					uploadScroll.setVisibility(View.VISIBLE);
				}
			}
		});
		// Inserted at index 0, so each new thumbnail appears before the earlier ones and the add
		// button stays last.
		parent.addView(itemView, 0);

	}

	private void pickImage(boolean useSystemPicker) {
		if (useSystemPicker) {
			Intent intent;
			// Below API 19 a generic get-content intent with an image type is used; from 19 on,
			// the media store's pick intent is used.
			if (Build.VERSION.SDK_INT < 19) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} else {
			// Counts the free slots: 3 when nothing is held, or 3 - 2 = 1 when two images are
			// already chosen.
			int limit = 3;
			if (selectedImages != null && selectedImages.size() > 0) {
				limit = 3 - selectedImages.size();
			}
			ImageSelector.startWithLimit(activity, limit);
		}
	}

	private void initUploadTask() {
		// One upload scheduler is created per popup and reused for every upload. Both callbacks
		// clear uploading and re-enable the buttons.
		uploadTask = new ScreenshotUploadScheduler() {
			@Override
			protected void onSuccess(Object data, boolean fromCache) {
				onUploadSuccess((String) data, fromCache);
			}

			@Override
			protected void onFailed(int code, String reason) {
				uploading = false;
				addButton.setEnabled(true);
				submitButton.setEnabled(true);
				progressBar.completeWithFade();
				ToastUtils.showShort(reason);
			}

			protected void onUploadSuccess(String data, boolean fromCache) {
				uploading = false;
				addButton.setEnabled(true);
				submitButton.setEnabled(true);
				// The string returned on success is shown as the toast text.
				ToastUtils.showShort(data);
				progressBar.completeWithFade();
				dismissPopup();
				TaskScreenshotPopup.this.onUploadFinished();
			}
		};
	}

	public void show() {
		// The window fills the screen from the top; only the inner panel slides in while the
		// background fades in.
		popupWindow.showAtLocation(decorView, Gravity.TOP, 0, 0);
		contentView.startAnimation(pushInAnim);
		shareBg.startAnimation(fadeInAnim);
	}

	private void dismissPopup() {
		// The result listener is cleared as soon as closing starts, before the animation ends;
		// onDismiss clears it again for dismissals that bypass this method.
		activity.setActivityResultListener(null);
		contentView.startAnimation(pushOutAnim); // 启动退出动画后的回调见onAnimationEnd
		shareBg.startAnimation(fadeOutAnim);
	}

	public abstract void onUploadFinished();

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	private void submitTask() {
		if (taskTitle != null) {
			if (uploadListener != null) {
				uploadListener.onUploadStart();
			}
			submitButton.setEnabled(false);
			addButton.setEnabled(false);
			new TaskActionScheduler(){

				@Override
				protected void onSuccess(Object data, boolean fromCache) {
					onAttendSuccess((Boolean) data, fromCache);	
				}

				protected void onAttendSuccess(Boolean data, boolean fromCache) {
					// On attend success, each reward whose label equals the task title is marked
					// claimed on the shared order object, and then the screenshots are uploaded.
					// uploading is reset here and set again by uploadImages.
					List<Reward> rewardList = taskInfo.getPrices();
					if(rewardList != null && rewardList.size() > 0){
						for(int i = 0; i < rewardList.size(); i++){
							Reward r = rewardList.get(i);
							if(r.getLabel().equals(taskTitle)){
								r.setClaimed(true);
							}
						}
					}
					uploading = false;
					if (uploadListener != null) {
						uploadListener.onUploadResult(true);
					}
					uploadImages();
				}

				@Override
				protected void onFailed(int code, String reason) {
					uploading = false;
					submitButton.setEnabled(true);
					addButton.setEnabled(true);
					progressBar.completeWithFade();
					// The server's reason is shown only for code 503; any other code gets a fixed
					// message.
					if (503 == code) {
						ToastUtils.showShort(reason);
					} else {
						ToastUtils.showShort("任务参与失败");
					}
					if (uploadListener != null) {
						uploadListener.onUploadResult(false);
					}
				}
				
			}.attendTask(UserCenter.getCurrentUid(), taskInfo.getName(), taskTitle);
			uploading = true;
		}
	}

	private void uploadImages() {
		// Both submit paths check for at least one image before reaching here, so selectedImages
		// is non-null. Only the map keys are sent, so each distinct path goes once.
		uploading = true;
		List<String> images = new ArrayList<String>();
		for (String key : selectedImages.keySet()) {
			images.add(key);
		}
		submitButton.setEnabled(false);
		addButton.setEnabled(false);
		uploadTask.uploadScreenshots(UserCenter.getCurrentUid(), taskId,
				images);
	}

	public boolean isUploading() {
		return uploading;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code, including unknown ones and cancelled results, returns true and is
		// reported as handled.
		if (Activity.RESULT_OK != resultCode) { // 操作没有成功
			return true;
		}
		switch (requestCode) {
		case 1024: { // 多选图片的结果
			ArrayList<String> imgList = data
					.getStringArrayListExtra("images");
			// A missing or empty list shows a toast and adds nothing.
			if (null == imgList || imgList.size() < 1) {
				ToastUtils.showShort("找不到图片");
				break;
			}
			for (String imagePath : imgList) {
				addImageIcon(iconContainer, imagePath);
			}
		}
			break;
		case REQUEST_PICK_IMAGE: {
			if (data != null) {
				Uri uri = data.getData();
				// The picked URI is resolved to a file path through the content resolver. A null
				// path or the literal text "null" is rejected with a toast.
				Cursor cursor = activity.getContentResolver().query(uri,
						null, null, null, null);
				if (cursor != null) {
					String imagePath = CommonUtils.readDataColumn(cursor);
					if (null == imagePath || imagePath.equals("null")) {
						ToastUtils.showShort("找不到图片");
						return true;
					}
					addImageIcon(iconContainer, imagePath);
				}
			}
		}
			break;
		case REQUEST_CAMERA:
			if (imageFile.exists()) {
				String path = imageFile.getAbsolutePath();
				addImageIcon(iconContainer, path);
			}
			break;
		}
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The window is dismissed 100 ms after the push-out animation ends, just as in
		// AwardSelectPopup.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 100);
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, including those not started by dismissPopup, so the activity is
		// left without this result listener.
		activity.setActivityResultListener(null);
	}

	/**
	 * Optional callbacks around the attend request: onUploadStart fires before it is sent, and
	 * onUploadResult reports true or false when it completes. A direct upload calls neither.
	 */
	public interface UploadListener {
		void onUploadStart();

		void onUploadResult(boolean result);
	}

}
