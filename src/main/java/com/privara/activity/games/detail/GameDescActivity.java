/*
 * Shows a Game's details, read from the launching intent's "game" extra, as a labelled block and
 * an indented summary.
 */
package com.privara.activity.games.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.game.state.Game;

/**
 * 游戏详细描述
 */
public class GameDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_game_desc);
        setPageTitle("信息介绍");

        TextView descView = (TextView) findViewById(R.id.game_desc_desc);
        TextView summaryView = (TextView) findViewById(R.id.game_desc_summary);

        // With no "game" extra, g is null and the first getter call throws.
        Game g = (Game) getIntent().getSerializableExtra("game");

        // The labels are filled in order by getDescription, getSize, getDeveloper, getUpdateTime
        // and getReleaseDate.
        descView.setText(String.format("类\u3000别：%s\n版本号：%s\n大\u3000小：%s\n开发商：%s\n系统兼容要求：\n%s", g.getDescription(), g.getSize(), g.getDeveloper(), g.getUpdateTime(), g
                .getReleaseDate()));
        summaryView.setText(String.format("\u3000\u3000%s", g.getVersion()));
    }

}
