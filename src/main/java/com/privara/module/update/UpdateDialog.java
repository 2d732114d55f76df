/*
 * Activity that shows an update notice: start passes the message, download URL and force flag as
 * extras, and onCreate reads them back into the view and fields. When the update is forced, back
 * presses are ignored and the close button ends the process. Otherwise, closing sets the hasUpdate
 * and hasUpdateHint record flags to true. The download button starts the download service and
 * finishes in both modes.
 */
package com.privara.module.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.utils.CommonUtils;
import com.privara.tools.PrefsManager;

public class UpdateDialog extends Activity implements View.OnClickListener {
    private boolean forceUpdate = false;

    private String downloadUrl;

    /**
     * The show argument is stored as the isForce extra, which onCreate reads into forceUpdate.
     */
    public static void start(Activity context, String msg, String downloadUrl,
                             boolean show) {
        Intent intent = new Intent(context, UpdateDialog.class);
        intent.putExtra("msg", msg);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("isForce", show);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        if (forceUpdate) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(-1, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_delete:
                if (!forceUpdate) {
                    PrefsManager.getRecordsPrefs().edit().putBoolean("hasUpdate", true).putBoolean("hasUpdateHint", true).apply();
                    finish();
                    overridePendingTransition(-1, R.anim.fade_out);
                } else {
                    // System.exit ends the whole process, so a forced update cannot be dismissed
                    // back into the app.
                    System.exit(0);
                }
                break;
            case R.id.tv_btn:
                CommonUtils.startDownloadService(this, downloadUrl, "Privara/files",
                        "游戏多.apk", "正在下载：", "游戏多");
                finish();
                overridePendingTransition(-1, R.anim.fade_out);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_update);
        TextView text = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.tv_btn).setOnClickListener(this);
        String msg = getIntent().getStringExtra("msg");
        downloadUrl = getIntent().getStringExtra("downloadUrl");
        // Defaults to false when the extra is absent, so a launch without it behaves as an
        // optional update.
        forceUpdate = getIntent().getBooleanExtra("isForce", false);
        text.setText(msg);
    }

}
