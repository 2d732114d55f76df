/*
 * Security settings screen with two rows. One row opens the change-PIN flow at its identity check
 * in PromoterSetPassword; the other opens the forgot-password screen in PromoterVerify.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privara.R;
import com.privara.base.activity.BaseActivity;

public class PromoterSetting extends BaseActivity implements View.OnClickListener{
	public static void launch(Activity launcher) {
		Intent i = new Intent();
		i.setClass(launcher, PromoterSetting.class);
		launcher.startActivity(i);
	}
	private void setListeners(){
		findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
		findViewById(R.id.rl_forgot_pwd).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_modify_pwd:
				//修改密码
				PromoterSetPassword.launchVerifyIdentity(this);
				break;
			case R.id.rl_forgot_pwd:
				PromoterVerify.launchForgotPassword(this);
				break;
		}
	}
	/**
	 * The layout must be set before setListeners, which looks up both rows in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_promoter_setting);
		setPageTitle("安全设置");
		setListeners();
	}
}
