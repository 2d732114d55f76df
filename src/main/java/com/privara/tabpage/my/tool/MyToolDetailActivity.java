/*
 * Shows the details of one tool. onCreate takes the GameInfo passed under the "tool" extra and
 * binds the layout's views. It sets a fixed title and hands the back button to a
 * ToolDetailBackListener built with this activity. It then starts loading the tool image through
 * the shared ImageLoader. Finally it fills the name, version, author and description from the same
 * object.
 */
package com.privara.tabpage.my.tool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.image.ImageLoadListener;
import com.privara.libs.model.GameInfo;
import com.privara.util.session.AppSession;

public class MyToolDetailActivity extends Activity{

	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ImageView backButton;
	private TextView titleText;
	private TextView descriptionText;
	private TextView nameText;
	private TextView versionText;
	private TextView authorText;
	private ImageView toolImage;
	
	private GameInfo tool = null;
	
	public static AppSession appSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygame_tool_detail_layout);
		// The launching intent must carry a GameInfo under "tool"; without it, tool is null and
		// the first getter call below throws a NullPointerException.
		tool = (GameInfo) this.getIntent().getSerializableExtra("tool");
		imageLoader = ImageLoader.getInstance();
		descriptionText = (TextView) findViewById(R.id.tool_detail_description_text);
		toolImage = (ImageView) findViewById(R.id.mytool_detail_image);
		nameText = (TextView) findViewById(R.id.tool_detail_name);
		versionText = (TextView) findViewById(R.id.tool_detail_version);
		authorText = (TextView) findViewById(R.id.tool_detail_author);
		backButton = (ImageView) findViewById(R.id.title_back_button);
		titleText = (TextView) findViewById(R.id.title_text);
		backButton.setOnClickListener(new ToolDetailBackListener(this));
		titleText.setText("工具详情");
		// 加载工具详情图片
		imageLoader.displayImage(tool.getImageUrl(),
				toolImage,
				null,
				new ImageLoadListener());
		nameText.setText(tool.getName());
		versionText.setText(tool.getVersion());
		authorText.setText(tool.getAuthor());
		// Two full-width spaces are put in front of the description so that its first line shows
		// indented.
		descriptionText.setText("　　"+tool.getDescription());

	}
	


}
