/*
 * Binds an Alipay account and a real name to the current user. Both fields must be non-empty, and
 * then setAlipay is sent with the user id while a loading indicator is shown. On success,
 * UserCenter is told the account and the name as the promoter title and subtitle, and RESULT_OK is
 * returned to the caller, which started this screen with request code 1235. On failure, the
 * loading indicator is hidden and the form stays open for another try.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.account2.SetAlipayScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

public class PromoterTiedZfb extends DataLoadActivity implements View.OnClickListener {
	public static void launch(Activity launcher) {
		Intent i = new Intent();
		i.setClass(launcher, PromoterTiedZfb.class);
		launcher.startActivityForResult(i, 1235);
	}
	private EditText accountInput;
	private EditText nameInput;
	private SetAlipayScheduler bindCallback;
	/**
	 * Captured on click, so the success callback reports the values that were sent even if the
	 * fields are edited later.
	 */
	private String alipayAccount;
	private String realName;
	private void initViews() {
		accountInput = (EditText)findViewById(R.id.ed_zfbaccount);
		nameInput = (EditText)findViewById(R.id.ed_name);
		findViewById(R.id.btn_next).setOnClickListener(this);
		accountInput.setOnClickListener(this);;
		nameInput.setOnClickListener(this);
		accountInput.requestFocus();

		bindCallback = new SetAlipayScheduler() {
			@Override
			protected void onSuccess() {
				ToastUtils.showShort("绑定成功");
				UserCenter.getInstance().notifyPromoterTitle(alipayAccount);
				UserCenter.getInstance().notifyPromoterSubtitle(realName);
				setResult(RESULT_OK);
				finish();
			}
			@Override
			protected void onFailed(int code, String error) {
				hideLoading();
				ToastUtils.showShort("绑定失败");
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_next:
				alipayAccount = accountInput.getText().toString();
				realName = nameInput.getText().toString();
				// TextUtils.isEmpty rejects only null or zero-length text.
				if (TextUtils.isEmpty(alipayAccount) || TextUtils.isEmpty(realName)){
					ToastUtils.showShort("请填写完整信息");
					break;
				}
				showLoading();
				bindCallback.setAlipay(UserCenter.getCurrentUid(),alipayAccount,realName);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard is shown on entry. The layout is set before initViews, which looks up views
		// in it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.at_promoter_tiedzfb);
		setPageTitle("绑定支付宝账号");
		initViews();
	}
}
