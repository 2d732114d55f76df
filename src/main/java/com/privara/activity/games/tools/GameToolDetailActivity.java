/*
 * Shows one tool's details, reading the Game passed as the "tool" extra by
 * GameToolsActivity.onItemClick and filling the icon, name, version, size and description views
 * from its getters. The "uid" extra sent alongside is not read here.
 */
package com.privara.activity.games.tools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.game.state.Game;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 工具详情
 */
public class GameToolDetailActivity extends BaseActivity {


	public static DownloadTask downloadTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_tool_details);
		Intent intent = getIntent();

		// Expects a Serializable Game under "tool"; without it, tools is null and the first getter
		// call below throws.
		Game tools = (Game) intent.getSerializableExtra("tool");

		ImageLoader imageLoader = ImageLoader.getInstance();

		TextView toolDesText = (TextView) this
				.findViewById(R.id.game_desc_summary);
		ImageView iconImage=(ImageView)findViewById(R.id.tools_icon);
		TextView toolName = (TextView) findViewById(R.id.tools_name);
		TextView toolVersion = (TextView) findViewById(R.id.tools_version_info);
		TextView toolSize = (TextView) findViewById(R.id.tools_bytes_info);

		this.showSearchText("工具详情");
		// Passing null options makes the loader use its default display options; the listener
		// fades the icon in on first load.
		imageLoader.displayImage(tools.getIconUrl(),iconImage, null,
				new ImageLoaderHelper.FirstLoadFadeListener());
		toolName.setText(tools.getTitle());
		toolVersion.setText(tools.getSize());
		toolSize.setText(tools.getDeveloper());
		// Two full-width spaces are prefixed to indent the first line of the text.
		toolDesText.setText(String.format("　　%s", tools.getVersion()));



	}

}
