/*
 * Draws a floating voice-recording panel that is added straight to the WindowManager, not to an
 * activity layout. The constructor sets up the window parameters and inflates the panel once. show
 * and dismiss then attach and detach that same view, and a flag stops a second add or a remove of
 * a view that is not attached. setVolume lights a number of bars, and the cancel-hint pair
 * switches between the recording look and the cancel look, each guarded by its own flag.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;

public class VoiceRecordWindow implements RecordIndicator {

	private Context context = null;

	private WindowManager windowManager = null;

	private LinearLayout rhythmsLayout = null;

	private ImageView microphoneView = null;

	private ImageView fingerView = null;

	private TextView cancelHintText = null;

	private ImageView volume1View = null;

	private ImageView volume2View = null;

	private ImageView volume3View = null;

	private ImageView volume4View = null;

	private ImageView volume5View = null;

	/**
	 * Holds the bars in order so that setVolume can pick them by level.
	 */
	private ImageView[] volumeViews = null;

	private RelativeLayout recordView = null;

	private boolean cancelHinting = false;

	private WindowManager.LayoutParams layoutParams = null;

	private boolean showing = false;

	public VoiceRecordWindow(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE is a system window type, so adding it depends on the app being allowed to
		// draw over other apps.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// With these flags the panel never takes input focus, and touches outside it pass to the
		// windows behind.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		// With CENTER gravity, y offsets from the screen centre, so -25 lifts the panel 25 pixels.
		layoutParams.y = -25;
		layoutParams.alpha = 1.0f;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

		initViews();
	}

	private void initViews() {
		recordView = (RelativeLayout) View.inflate(context,
				R.layout.dg_recording, null);
		rhythmsLayout = (LinearLayout) recordView
				.findViewById(R.id.ll_rhythms);
		microphoneView = (ImageView) recordView
				.findViewById(R.id.iv_microphone);
		fingerView = (ImageView) recordView.findViewById(R.id.iv_fingerback);
		cancelHintText = (TextView) recordView
				.findViewById(R.id.tv_cancelhint);
		volume1View = (ImageView) recordView.findViewById(R.id.iv_volume1);
		volume2View = (ImageView) recordView.findViewById(R.id.iv_volume2);
		volume3View = (ImageView) recordView.findViewById(R.id.iv_volume3);
		volume4View = (ImageView) recordView.findViewById(R.id.iv_volume4);
		volume5View = (ImageView) recordView.findViewById(R.id.iv_volume5);
		volumeViews = new ImageView[] { volume1View, volume2View, volume3View,
				volume4View, volume5View };
	}

	@Override
	public void show() {
		// Adding a view that is already attached to the WindowManager fails, so the flag keeps
		// repeated calls harmless.
		if (!showing) {
			showing = true;
			windowManager.addView(recordView, layoutParams);
		}
	}

	@Override
	public void setVolume(int volume) {
		// Keeps the level in 0..5, so 7 becomes 1. A negative input leaves a negative remainder,
		// the loop never runs, and all bars stay hidden.
		volume = volume % 6;

		volume1View.setVisibility(View.INVISIBLE);
		volume2View.setVisibility(View.INVISIBLE);
		volume3View.setVisibility(View.INVISIBLE);
		volume4View.setVisibility(View.INVISIBLE);
		volume5View.setVisibility(View.INVISIBLE);

		for (int i = 0; i < volume; i++) {
			// Fills from the last bar backwards: a level of 2 shows volume5View and volume4View.
			volumeViews[4 - i].setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void dismiss() {
		if (showing) {
			showing = false;
			// Removing a view that is not attached fails, so only a showing panel is removed.
			windowManager.removeView(recordView);
		}
	}

	@Override
	public void showCancelHint() {
		// The flag makes repeated calls during one drag cheap and idempotent.
		if (!cancelHinting) {
			cancelHinting = true;
			rhythmsLayout.setVisibility(View.INVISIBLE);
			microphoneView.setVisibility(View.INVISIBLE);
			fingerView.setVisibility(View.VISIBLE);
			cancelHintText.setText(R.string.record_cancelhint2);
			cancelHintText.setBackgroundResource(R.drawable.sl_recordcancel_bg);
		}
	}

	@Override
	public void hideCancelHint() {
		if (cancelHinting) {
			cancelHinting = false;
			rhythmsLayout.setVisibility(View.VISIBLE);
			microphoneView.setVisibility(View.VISIBLE);
			fingerView.setVisibility(View.INVISIBLE);
			cancelHintText.setText(R.string.record_cancelhint1);
			// A resource id of 0 removes the background that showCancelHint set.
			cancelHintText.setBackgroundResource(0);
		}
	}

}
