/*
 * Shows a small prompt screen with a fixed title and a message asking the user not to leave while
 * a draw is running, and closes itself when its back button is tapped. start launches it, and
 * onCreate inflates the layout, fills the texts and wires the button listener, in that order.
 */
package com.privara.activity.turntable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;

public class LuckyBack extends Activity implements View.OnClickListener {
    // --- 控件引用 ---
    private ImageView wheelCloseButton;   // 关闭按钮

    // --- 启动方法：静态方法，便于外部调用 ---
    public static void start(Activity context) {
        Intent intent = new Intent(context, LuckyBack.class);
        context.startActivity(intent);
    }

    // --- 生命周期方法：onCreate ---
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_lucky_result);

        bindViews();
        bindListeners();
    }

    // --- 初始化控件 ---
    private void bindViews() {
        TextView titleView = (TextView) findViewById(R.id.draw_dialog_title);
        TextView infoView = (TextView) findViewById(R.id.text_info);
        wheelCloseButton = (ImageView) findViewById(R.id.lucky_dialog_back_btn);

        titleView.setText("温馨提示");
        infoView.setText("您正在抽奖中，请不要退出页面");
    }

    // --- 绑定监听器 ---
    private void bindListeners() {
        wheelCloseButton.setOnClickListener(this);
    }

    // --- 点击事件处理 ---
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lucky_dialog_back_btn:
                finish();
                // Zero resources turn off the closing transition, so the prompt disappears at
                // once.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }
}
