/*
 * Shows a read-only info page for the GameInfo passed as the "game" intent extra: one block with
 * category, version, size, developer and compatibility requirements, and the introduction below
 * it. Visits are reported to the analytics agent under a fixed page name, starting in onResume and
 * ending in onPause.
 */
package com.privara.activity.game.detail.content;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.config.AppConstants;
import com.privara.libs.common.GameInfo;

public class GameDescActivity extends BaseActivity{
	
	private TextView infoText;
	private TextView introText;
	private GameInfo game;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_desc);
        
        setHeaderTitle(AppConstants.GAME_INFO_TITLE);
        infoText = (TextView) findViewById(R.id.infoText);
        introText = (TextView) findViewById(R.id.introText);
        Intent intent = getIntent();
        // The extra must hold a GameInfo; if it is absent, game is null and the next line throws.
        game = (GameInfo) intent.getSerializableExtra("game");
        
        // The two-character labels are padded with a full-width space so they line up with the
        // three-character ones.
        infoText.setText("类　别：" +game.getCategory() +
        		"\n版本号：" +game.getVersion() +
        		"\n大　小：" +game.getSize() +
        		"\n开发商：" +game.getDeveloper() +
        		"\n系统兼容要求：\n" +game.getCompatibility()
        		);
        
        // The two leading full-width spaces indent the introduction's first line.
        introText.setText("　　" +game.getIntroduction());
    }
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：信息介绍页");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：信息介绍页");
		MobclickAgent.onResume(this);
	}
}
