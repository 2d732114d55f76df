/*
 * Edits a nickname. It prefills the field from the "nickName" extra, and when the right title-bar
 * button is tapped it returns the trimmed text under the same key with RESULT_OK and closes.
 */
package com.privara.activity.accout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.common.widget.ClearEditText;

/**
 * 修改昵称：收到"nickName"，保存时以同名extra返回给ModifyUserInfo（REQUEST_NICK）
 */
public class UserInfoNotifyName extends BaseActivity {

    private ClearEditText nickEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_notify_nickname);
        showSearchText("修改昵称");
        setRightButtonText("保存");

        nickEdit = (ClearEditText) findViewById(R.id.et_nickname);
        String nick = getIntent().getStringExtra("nickName");
        if (!TextUtils.isEmpty(nick)) {
            nickEdit.setText(nick);
            // Puts the cursor after the prefilled text, so typing continues the old name instead
            // of inserting before it.
            nickEdit.setSelection(nick.length());
        }
    }

    @Override
    public void onRightItemClick(int viewId) {
        super.onRightItemClick(viewId);
        Intent data = new Intent();
        // No check is made here, so a blank or whitespace-only entry comes back as an empty string
        // with RESULT_OK.
        data.putExtra("nickName", nickEdit.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
