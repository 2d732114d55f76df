/*
 * Fills a fixed about screen. It sets the layout and title, writes hard-coded heading, description
 * and version text into three views, and gives each of two icons a click listener that opens
 * HtmlActivity on a fixed page.
 */
package com.privara.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the findViewById calls below, because those lookups
		// search the layout it sets.
		setContentView(R.layout.at_more_about);
		setTitle("关于我们");

		TextView bottomTitleView = (TextView) findViewById(R.id.more_about_bottom_title);
		bottomTitleView
				.setText("乐玩盒-热门限免礼包、新游评测攻略视频");

		TextView descView = (TextView) findViewById(R.id.more_about_bottom_desc);
		descView.setText("乐玩盒由游戏圈资深编辑团队打造，数百万玩家每日献计献策，是国内游戏资讯内容最全面最权威最专业的手机游戏媒体平台。\n"
				+ "乐玩盒是一款专门为热衷手机游戏用户量身订制的游戏助手，拥有国内最全面最及时的手机游戏信息。第一时间为你提供最潮最新上架的游戏动态，比别人提前尝鲜；最全面的游戏攻略评测让您随处掌握；海量原创的美女游戏视频让您随兴观看；丰富的热门游戏活动礼包让你更畅爽的体验游戏！\n"
				+ "\n" + "还在为找不到最新最热的游戏而被朋友们说笑么？\n"
				+ "还在为游戏过不了通关而苦恼么？\n" + "别犯愁了！\n" + "有了乐玩盒，你就是游戏达人！\n"
				+ "\n" + "用的不爽？\n" + "想要吐槽？\n" + "喜欢我们？\n"
				+ "你可以这样找到我们：\n" + "BUG反馈群：12345678\n" + "微信公共账号：lewanhe\n"
				+ "合作邮箱：hezuo@lewanhe.example\n"
				+ "官方网站：http://www.lewanhe.example\n"
				+ "官方微博：http://e.weibo.com/lewanhe");

		TextView versionView = (TextView) findViewById(R.id.more_about_toptv_version);
		versionView.setText("3.1.2");

		ImageView webIconButton = (ImageView) findViewById(R.id.more_about_web);
		ImageView weiboIconButton = (ImageView) findViewById(R.id.more_about_weibo);

		webIconButton.setOnClickListener(new WebLinkClickListener("官方网站",
				"http://www.lewanhe.example"));
		weiboIconButton.setOnClickListener(new WebLinkClickListener("官方微博",
				"http://e.weibo.com/lewanhe"));
	}

	/**
	 * Holds one display title and one address from construction. Each click builds a new intent
	 * that carries them as the "title" and "url" extras, so HtmlActivity has to read both under
	 * those keys.
	 */
	class WebLinkClickListener implements View.OnClickListener {

		final String title;
		final String url;

		public WebLinkClickListener(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutUsActivity.this, HtmlActivity.class);
			intent.putExtra("title", this.title);
			intent.putExtra("url", this.url);
			startActivity(intent);
		}
	}
}
