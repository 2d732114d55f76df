/*
 * Edits the personal signature. It prefills the field from the "signature" extra, and when the
 * right title-bar button is tapped it returns the trimmed text under the same key with RESULT_OK
 * and closes.
 */
package com.privara.activity.accout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.privara.R;
import com.privara.base.activity.BaseActivity;

/**
 * 修改个性签名：收到"signature"，保存时以同名extra返回给ModifyUserInfo（REQUEST_SIGNATURE）
 */
public class UserInfoNotifySignature extends BaseActivity {

    private EditText signEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_notyfy_signature);
        showSearchText("个性签名");
        setRightButtonText("保存");

        signEdit = (EditText) findViewById(R.id.et_signature);
        String signature = getIntent().getStringExtra("signature");
        if (!TextUtils.isEmpty(signature)) {
            signEdit.setText(signature);
            // Puts the cursor at the end of the prefilled signature, so editing starts after the
            // existing text.
            signEdit.setSelection(signature.length());
        }
    }

    @Override
    public void onRightItemClick(int viewId) {
        super.onRightItemClick(viewId);
        Intent data = new Intent();
        // Nothing is validated, so a blank entry is returned as an empty string with RESULT_OK.
        data.putExtra("signature", signEdit.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
