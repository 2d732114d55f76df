/*
 * Shows a prize-result screen as a dialog-style Activity. start packs a title and a type code into
 * the Intent, and onCreate reads them back. updateInfoText then picks the message for that type.
 * bindListeners must run after updateInfoText, because updateInfoText is where backButton gets
 * assigned.
 */
package com.privara.activity.turntable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.module.mall2.BalanceManager;

/**
 * 领奖dialog
 */
public class LuckyResultDialog extends Activity implements View.OnClickListener {

    /**
     * Stays null when the "title" extra is missing or empty. String.format then writes the word
     * null into the message.
     */
    private String title;
    private int type;

    private ImageView backButton;

    /**
     * 领取奖励提示信息
     */
    private void updateInfoText(){
        TextView infoText = (TextView) findViewById(R.id.text_info);
        // backButton is looked up here and not in onCreate. Any caller of bindListeners has to
        // come after this method.
        backButton = (ImageView) findViewById(R.id.lucky_dialog_back_btn);

        switch (type) {
            // -1 is the default for a missing "type" extra. This value and any other value not
            // listed here leave the layout's own text unchanged.
            case -1: break;
            case 0:infoText.setText(String.format("%s,奖励将在3-5分钟内发放，请耐心等待", title)); break;
            case 1:
            case 2:infoText.setText(String.format("%s,奖励将在3-5分钟内发放，请点击右上角'礼包箱'查看", title)); break;
            case 3:infoText.setText("一次免费抽奖机会");break;
            case 6:
                infoText.setText(String.format("%s,奖励将在3-5分钟内发放，请耐心等待", title));
                // 刷新资产
                BalanceManager.getInstance().refreshPromoterInfo();
                break;
        }
    }

    /**
     * 页面跳转
     */
    public static void start(Activity context, String title, int type) {
        Intent intent = new Intent(context, LuckyResultDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // overridePendingTransition(0,0) runs after finish so the screen closes with no exit
            // animation.
            case R.id.lucky_dialog_back_btn: finish();overridePendingTransition(0,0);break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_lucky_result);

        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            title = getIntent().getStringExtra("title");
        }
        type = getIntent().getIntExtra("type", -1);

        updateInfoText();

        bindListeners();
    }

    /**
     * 绑定监听
     */
    private void bindListeners(){
        backButton.setOnClickListener(this);
    }

}
