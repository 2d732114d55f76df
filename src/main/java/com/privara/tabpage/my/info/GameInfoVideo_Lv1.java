/*
 * Lists up to three videos of one game series. onCreate reads "gid", "series" and "title" from the
 * intent and sets up the views. If the game id or the series name is missing, it shows the empty
 * image and stops; otherwise it runs loadRunnable on a new thread. showVideoItems fills three
 * fixed rows from videoList and gives each row a ListTouchHandler holding its ArticleItem.
 * addVideoExtras writes the keys that GameInfoVideo_Lv2 reads.
 */
package com.privara.tabpage.my.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.model.ArticleItem;

import java.util.List;

public class GameInfoVideo_Lv1 extends Activity {
	private static final int TYPE_VIDEO_A = 10, TYPE_VIDEO_B = 11;

	/**
	 * -1 means no game id; onCreate checks for it before starting the load.
	 */
	int gameId = -1;
	List videoList;

	String gameName;
	private ImageView backImage;
	LinearLayout listLayout;
	ImageView emptyImage;
	private TextView pageTitleView;
	/** 页面标题 */
	private String pageTitle, seriesName;
	/** 播放列表项容器栏 */
	private RelativeLayout itemLayout1, itemLayout2, itemLayout3;
	/** 播放列表项标题 */
	private TextView titleView1, titleView2, titleView3;

	Handler uiHandler = new Handler(new VideoUiCallback(this));

	private Runnable loadRunnable = new VideoLoadRunnable(this);

	private void initViews() {
		itemLayout1 = (RelativeLayout) findViewById(R.id.sub_video_list_item_1);
		itemLayout2 = (RelativeLayout) findViewById(R.id.sub_video_list_item_2);
		itemLayout3 = (RelativeLayout) findViewById(R.id.sub_video_list_item_3);
		titleView1 = (TextView) findViewById(R.id.txt_video_title);
		titleView2 = (TextView) findViewById(R.id.sub_video_list_txt_item_2);
		titleView3 = (TextView) findViewById(R.id.sub_video_list_txt_item_3);
		listLayout = (LinearLayout) findViewById(R.id.video_item_container);

		backImage = (ImageView) findViewById(R.id.subpage_title_img_second);
		emptyImage = (ImageView) findViewById(R.id.list_img_empty);
		pageTitleView = (TextView) findViewById(R.id.subpage_title_txt_main);

		// The list container starts out visible; onCreate's guard or showVideoItems hides it when
		// there is nothing to show.
		listLayout.setVisibility(View.VISIBLE);

		pageTitleView.setText(pageTitle);
		backImage.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * "video_id" and "gid" match the keys GameInfoVideo_Lv2.onCreate reads; it treats -1 or a
	 * missing value as no video.
	 */
	final void addVideoExtras(Intent intent, int videoId, int gid) {
		intent.putExtra("video_id", videoId);
		intent.putExtra("gid", gid);
	}

	/**
	 * Each of the three fixed rows is shown only when count reaches its position; with 2 videos,
	 * rows 1 and 2 are filled and row 3 keeps its layout state, and videos past the third are
	 * never shown.
	 */
	final void showVideoItems() {
		if (videoList == null || videoList.size() <= 0) {
			listLayout.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			// count is at least 1 on this branch, so the first row is always filled.
			int count = videoList.size();
			if (count >= 1) {
				itemLayout1.setVisibility(View.VISIBLE);
				titleView1.setText(((ArticleItem) videoList.get(0)).getTitle());
				itemLayout1.setOnClickListener(new ListTouchHandler(this,
						(ArticleItem) videoList.get(0)));
			}
			if (count >= 2) {
				itemLayout2.setVisibility(View.VISIBLE);
				titleView2.setText(((ArticleItem) videoList.get(1)).getTitle());
				itemLayout2.setOnClickListener(new ListTouchHandler(this,
						(ArticleItem) videoList.get(1)));
			}
			if (count >= 3) {
				itemLayout3.setVisibility(View.VISIBLE);
				titleView3.setText(((ArticleItem) videoList.get(2)).getTitle());
				itemLayout3.setOnClickListener(new ListTouchHandler(this,
						(ArticleItem) videoList.get(2)));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// finish() closes the activity directly and then applies the same slide-right exit
		// animation as the other pages.
		finish();
		overridePendingTransition(R.anim.keep_in, R.anim.trans_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info_video1);

		Intent intent = getIntent();
		gameId = intent.getIntExtra("gid", -1);
		seriesName = intent.getStringExtra("series");
		pageTitle = intent.getStringExtra("title");

		initViews();

		// TextUtils.isEmpty treats both null and "" as empty; returning here means no load thread
		// starts.
		if (gameId == -1 || TextUtils.isEmpty(seriesName)) {
			emptyImage.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			return;
		}

		Thread thread = new Thread(loadRunnable);
		thread.start();
	}
}
