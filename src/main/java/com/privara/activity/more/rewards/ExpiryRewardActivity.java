/*
 * Shows a prize-exchange screen with a code input, an exchange button and an underlined link that
 * opens an assistant chat. onCreate binds both text views to this activity as their click
 * listener, and onClick tells them apart by view id. The link looks up the fixed account's
 * nickname before handing off to ChatRoomActivty.startAssistChatNoContent. The exchange button
 * only shows a toast and does not read the input field.
 */
package com.privara.activity.more.rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.base.activity.BaseActivity;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

/**
 * 奖品兑换界面
 */
public class ExpiryRewardActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputText;
    private TextView gotoXmsText;//跳转至小秘书
    private TextView exchangeText;//兑换按钮

    /**
     * Plain startActivity with no extras and no request code, so the caller gets no result back.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExpiryRewardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_expiry);
        showSearchText("奖品兑换");

        inputText = (EditText) findViewById(R.id.et_input);
        gotoXmsText = (TextView) findViewById(R.id.tv_goto_xms);
        exchangeText = (TextView) findViewById(R.id.tv_exchange_btn);

        // Setting the flag through the paint underlines the whole link text without needing a
        // styled string.
        gotoXmsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        gotoXmsText.setClickable(true);
        exchangeText.setClickable(true);
        gotoXmsText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_goto_xms://联系小秘书
                String account = "yxdadmin1";
                // When the lookup returns null, the chat still opens with the fixed label below as
                // its title, so the link works whether or not user data is available.
                User remoteUser = UserCenter.getInstance().getUserByAccountRemote(account);
                if (remoteUser != null) {
                    ChatRoomActivty.startAssistChatNoContent(ExpiryRewardActivity.this, account, remoteUser.getNickName());
                } else {
                    ChatRoomActivty.startAssistChatNoContent(ExpiryRewardActivity.this, account, "小秘书");
                }
                break;
            case R.id.tv_exchange_btn:
                // Only a toast. The text typed in inputText is never read, so nothing is
                // submitted.
                ToastUtils.showShort("兑换中...");
                break;
            default:
                break;
        }
    }
}
