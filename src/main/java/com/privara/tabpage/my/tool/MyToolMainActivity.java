/*
 * Lists the tools for one game and opens a detail screen for the tapped tool. onCreate reads the
 * game id and name from the launching intent, binds the views and titles the page with the game
 * name. It then starts a ToolListLoader on a new thread. Several fields have package access, so
 * helper classes in this package can read or set them. A tap passes the chosen GameInfo to
 * MyToolDetailActivity, and the back key plays a slide animation.
 */
package com.privara.tabpage.my.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.adapter.ToolAdapter;
import com.privara.libs.model.GameInfo;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.util.ImageUtils;

import java.util.List;

public class MyToolMainActivity extends Activity implements AdapterView.OnItemClickListener {


	private final static int MSG_TOOLS_LOADED = 1;
	private final static int MSG_LOAD_FAILED = 2;
	public final static int MSG_UPDATE_LIST = 10;
	public final static int MSG_UPDATE_ICON = 11;
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages sent to
	 * it from any thread, the loader thread included, are handled on the main thread by a
	 * ToolListHandlerCallback.
	 */
	Handler handler = new Handler(new ToolListHandlerCallback(this));
	
	ToolAdapter toolAdapter;
	
	List tools;
	RelativeLayout loadingLayout;

	ImageView headerImage;
	ImageView bannerIcon;
	
	private ImageView backButton;
	private TextView titleText;
	List toolItems;
	CompatiblePinnedHeaderListView toolListView;

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stays -1 when the launching intent has no "gameId" extra.
	 */
	int gameId = -1;
	private int userId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygame_tool_main_layout);
		Intent launchIntent = getIntent();
		gameId = launchIntent.getIntExtra("gameId", -1);
		String gameName = launchIntent.getStringExtra("gameName");
		
		bannerIcon = (ImageView) findViewById(R.id.banner_icon);
		toolListView = (CompatiblePinnedHeaderListView) findViewById(R.id.mygame_tool_pinnedHeadList);
		backButton = (ImageView) this.findViewById(R.id.title_back_button);
		titleText = (TextView) this.findViewById(R.id.title_text);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.tool_loading_layout);
		headerImage = (ImageView) this.findViewById(R.id.tool_top_image);
		ImageUtils.resizeImage(headerImage);

		backButton.setOnClickListener(new ToolListBackListener(this));
		titleText.setText(gameName+"工具");
		// 加载工具数据
		new Thread(new ToolListLoader(this)).start();
		toolListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// position indexes straight into tools, so list rows must map one-to-one onto that list,
		// and tools must already be loaded when a tap arrives.
		GameInfo tool = (GameInfo)tools.get(position);
		Intent intent = new Intent(this,MyToolDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tool", tool);
		bundle.putInt("uid", userId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 返回键：返回上一页并播放切换动画
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.onBackPressed();
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			// Returning true consumes the back key, so the default key handling doesn't run a
			// second time after onBackPressed.
			flag = true;
		}			
		else flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onResume() {
		// Refreshes only once tools holds data; before loading finishes, tools is null and
		// toolAdapter may still be unset.
		if(tools!=null && tools.size()>0)
			toolAdapter.notifyDataSetChanged();
		super.onResume();
	}




}
