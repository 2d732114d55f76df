/*
 * Shows a popup that displays a title taken from the launching intent's "title" extra and the
 * current account balance from BalanceManager. The balance is formatted into the text view once,
 * when the activity is created. Six label views act as quick picks: each one fills the input field
 * with a fixed amount. The close icon finishes the activity with a fade-scale exit animation.
 */
package com.privara.activity.community.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.module.mall2.BalanceManager;

import java.util.Locale;

public class GuessPopupActivity extends Activity implements View.OnClickListener{

	/**
	 * Amount field that the quick-pick labels overwrite. It is assigned in onCreate before any
	 * click listener is attached, so onClick can use it.
	 */
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_guess_popup);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		TextView mMoney = (TextView) findViewById(R.id.tv_my_money);
		String title = getIntent().getStringExtra("title");
		mTitle.setText(title);
		// The balance string uses Locale.CHINA so that %d is rendered with that locale's digits.
		String money = String.format(Locale.CHINA, "账户余额：%d游币", BalanceManager.getInstance().getMoney());
		mMoney.setText(money);

		inputEdit = (EditText) findViewById(R.id.et_input);
		// One listener, this activity, serves every clickable view. onClick tells them apart by
		// view id.
		findViewById(R.id.tv_btn).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_labal1).setOnClickListener(this);
		findViewById(R.id.tv_labal2).setOnClickListener(this);
		findViewById(R.id.tv_labal3).setOnClickListener(this);
		findViewById(R.id.tv_labal4).setOnClickListener(this);
		findViewById(R.id.tv_labal5).setOnClickListener(this);
		findViewById(R.id.tv_labal6).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				// The exit animation is set right after finish() so it applies to this activity's
				// closing transition.
				finish();
				overridePendingTransition(-1, R.anim.fade_scale_out);
				break;
			case R.id.tv_labal1:
				// Each label replaces the whole input text rather than adding to it. Tapping 10
				// and then 50 leaves "50".
				inputEdit.setText("10");
				break;
			case R.id.tv_labal2:
				inputEdit.setText("20");
				break;
			case R.id.tv_labal3:
				inputEdit.setText("50");
				break;
			case R.id.tv_labal4:
				inputEdit.setText("100");
				break;
			case R.id.tv_labal5:
				inputEdit.setText("500");
				break;
			case R.id.tv_labal6:
				inputEdit.setText("1000");
				break;
			default:
				break;
		}
	}
}
