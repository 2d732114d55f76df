/*
 * A dialog-styled activity that shows a message with a cancel button and an action button. show
 * packs the message, action label, share id and H5 URL into the launch intent, and onCreate reads
 * them back under the same keys. The action button picks its target by the label: an activity
 * detail, a task screen, or a jump intent built around the H5 URL. In every case it then closes
 * with the fade transition.
 */
package com.privara.base.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.service.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

public class CopyCheckDialog extends Activity implements View.OnClickListener {

	private String shareId;
	private String actionName;
	private String h5Url;

	/**
	 * The extra keys here must match the ones read in onCreate.
	 */
	public static void show(Activity activity, String msg, String actionName,String v3shareid,String h5Url) {
		Intent intent = new Intent(activity, CopyCheckDialog.class);
		intent.putExtra("msg", msg);
		intent.putExtra("action", actionName);
		intent.putExtra("v3share", v3shareid);
		intent.putExtra("h5Url", h5Url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Swaps in a fade-out as the exit transition, to match the fade used when opening.
		overridePendingTransition(-1, R.anim.fade_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1:
			onBackPressed();
			break;
		case R.id.tv_btn2:
			// The literal is the receiver, so this matches when actionName is a suffix of it.
			// actionName must be non-null, or endsWith throws.
			if ("去参与活动".endsWith(actionName)) {
				// Here shareId must be a decimal integer, or parseInt throws
				// NumberFormatException.
				ActivityDetail.start(this, Integer.parseInt(shareId));
			} else if ("去完成任务".endsWith(actionName)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("taskId", shareId);
				CommonActivity.start(this, 16, map);
			} else {
				Intent jumpIntent = NotificationHelper.getInstance().buildJumpIntent(13, h5Url);
				// A null intent launches nothing, but the dialog still closes below.
				if (jumpIntent != null) {
					// NEW_TASK is required because the intent is started from the application
					// context, not from an activity.
					jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                getApplication().startActivity(jumpIntent);
				}

			}

			// Closing through onBackPressed reuses its fade-out transition.
			onBackPressed();
			break;
		}
	}

	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dg_v4_copy);
		Intent it = getIntent();
		String msg = it.getStringExtra("msg");
		actionName = it.getStringExtra("action");
		shareId = it.getStringExtra("v3share");
		h5Url = it.getStringExtra("h5Url");
		TextView tvcontent = (TextView) findViewById(R.id.tv_content);
		TextView tvbtn1 = (TextView) findViewById(R.id.tv_btn1);
		tvbtn1.setText("取消");
		tvbtn1.setOnClickListener(this);
		TextView tvbtn2 = (TextView) findViewById(R.id.tv_btn2);
		tvbtn2.setText(actionName);
		tvbtn2.setOnClickListener(this);
		tvcontent.setText(msg);
	}
}
