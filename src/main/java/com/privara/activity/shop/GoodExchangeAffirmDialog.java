/*
 * A dialog-styled activity that shows one of three states: confirm an exchange, success, or
 * failure. The state comes from the "dialogType" extra. onCreate reads the extras, initViews binds
 * the views, and showDialogType shows the matching section and styles its buttons. Each click sets
 * a result code and finishes. When "isSubmit" is true the codes come from the RESULT_* constants
 * defined here. Otherwise they are the platform's RESULT_OK or RESULT_CANCELED. Any result
 * delivered back to this activity also closes it.
 */
package com.privara.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Task;
import com.privara.module.mall2.BalanceManager;

/**
 * 简单的确认、提示框
 * 
 */
public class GoodExchangeAffirmDialog extends Activity implements View.OnClickListener {
	/**
	 * Selects which section showDialogType makes visible; any other value leaves the layout as
	 * inflated.
	 */
	public final static int TYPE_CONFIRM = 0, TYPE_SUCCESS = 1, TYPE_FAIL = 2;
	private TextView confirmText, needCurrencyText, myCurrencyText, confirmButton, closeButton, resultText, failText;
	private ImageView hintImage;
	private LinearLayout confirmLayout, successLayout, cdkeyCopyLayout, noticeLayout;
	private RelativeLayout wholeBgLayout;
	/**
	 * Read only by the TYPE_CONFIRM branch, which calls methods on it, so a confirm dialog needs a
	 * Task passed under "good".
	 */
	private Task good = null;
	private int dialogType;
	private String contentText;
	/**
	 * 前台有提交信息框时使用
	 */
	private boolean isSubmit;

	/**
	 * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell submit-flow
	 * outcomes from plain ones.
	 */
	public final static int RESULT_CONFIRM_SUBMIT = 3;
	public final static int RESULT_SUCCESS_CLOSE = 4;
	public final static int RESULT_CANCEL_SUBMIT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_gift_exchange_dialog);
		// Touching outside does nothing, so every exit goes through one of the clickable views and
		// sets a result first.
		setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		good = (Task) intent.getSerializableExtra("good");
		// Missing extra defaults to the confirm dialog.
		dialogType = intent.getIntExtra("dialogType", TYPE_CONFIRM);
		contentText = intent.getStringExtra("contentText");
		isSubmit = intent.getBooleanExtra("isSubmit", false);
		initViews();
	}

	private void initViews() {
		confirmText = (TextView) findViewById(R.id.float_exchange_confirm_text);
		ImageView cancel = (ImageView) findViewById(R.id.float_exchange_cancel);

		needCurrencyText = (TextView) findViewById(R.id.float_need_currency);
		myCurrencyText = (TextView) findViewById(R.id.float_my_currency);

		confirmButton = (TextView) findViewById(R.id.btn_exchange_confirm);
		TextView copyButton = (TextView) findViewById(R.id.exchange_success_cdkey_copy);
		resultText = (TextView) findViewById(R.id.exchange_success_text);
		hintImage = (ImageView) findViewById(R.id.hint_img);
		wholeBgLayout = (RelativeLayout) findViewById(R.id.dialog_whole_bg);
		closeButton = (TextView) findViewById(R.id.btn_exchange_close);
		confirmLayout = (LinearLayout) findViewById(R.id.dialog_type_confirm);
		successLayout = (LinearLayout) findViewById(R.id.dialog_type_success);
		failText = (TextView) findViewById(R.id.dialog_type_fail);
		cdkeyCopyLayout = (LinearLayout) findViewById(R.id.exchange_success_card_copy_layout);
		noticeLayout = (LinearLayout) findViewById(R.id.exchange_success_notice);

		cancel.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);

		showDialogType(dialogType);
	}

	/**
	 * 设置dialog样式
	 * <p/>
	 */
	private void showDialogType(int dialogType) {
		// Only the success branch builds layout params.
		LinearLayout.LayoutParams params = null;
		switch (dialogType) {
		case TYPE_CONFIRM:
			setSectionVisibility(true, false, false);
			hintImage.setBackgroundResource(R.drawable.dialog_confirm_gift);
			confirmText.setText("是否确认兑换？");
			// The cost shown is the Task's progress value; zero or negative values display as "0",
			// for example -5 shows "0".
			if (good.getProgress() > 0) {
				needCurrencyText.setText(String.format("%d", good.getProgress()));
			} else {
				needCurrencyText.setText("0");
			}
			// Shows the current balance next to the cost so the user can compare them.
			myCurrencyText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
			break;

		case TYPE_SUCCESS:
			hintImage.setBackgroundResource(R.drawable.dialog_icon_success);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// Gives the result text 30dp of space above and below, converted to pixels.
			params.setMargins(0, ViewUtils.dp2px(30.0F), 0, ViewUtils.dp2px(30.0F));
			resultText.setLayoutParams(params);
			resultText.setText("您的商品已放入“我的背包”");
			resultText.setTextColor(getResources().getColor(R.color.find_title));
			noticeLayout.setVisibility(View.GONE);
			// contentText must be non-null here because equals is called on it; an empty string
			// hides the code-copy row.
			if (contentText.equals("")) {
				cdkeyCopyLayout.setVisibility(View.GONE);
			}
			
			// onClick checks for this exact label to decide whether to open CommonActivity, so
			// changing the text here changes that behaviour.
			confirmButton.setText("赚游币");
			confirmButton.setBackgroundResource(R.drawable.sp_btn_blue_right_bottom_5dp);
			confirmButton.setTextColor(getResources().getColor(R.color.white));
			closeButton.setText("关闭");
			setSectionVisibility(false, true, false);
			break;

		case TYPE_FAIL:
			wholeBgLayout.setBackgroundResource(R.drawable.dialog_fail);
			hintImage.setVisibility(View.GONE);
			confirmButton.setText("赚游币");
			confirmButton.setBackgroundResource(R.drawable.sp_btn_blue_right_bottom_5dp);
			confirmButton.setTextColor(getResources().getColor(R.color.white));
			closeButton.setText("关闭");
			// In the fail state, contentText supplies the message shown.
			failText.setText(contentText);
			setSectionVisibility(false, false, true);
			break;
		}
	}

	/**
	 * Launches with request code 124 and fade transitions; it puts no "good" extra, so a
	 * TYPE_CONFIRM dialog started this way has no Task to read.
	 */
	public static void start(Activity context, String contentText, int dialogType, boolean isSubmit) {
		Intent intent = new Intent(context, GoodExchangeAffirmDialog.class);
		intent.putExtra("contentText", contentText);
		intent.putExtra("dialogType", dialogType);
		intent.putExtra("isSubmit", isSubmit);
		context.startActivityForResult(intent, 124);
		context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Each caller passes exactly one true flag, so one section is shown and the other two are
	 * GONE.
	 */
	private void setSectionVisibility(boolean isConfirm, boolean isSuccess, boolean isFail) {
		if (isConfirm) {
			confirmLayout.setVisibility(View.VISIBLE);
		} else {
			confirmLayout.setVisibility(View.GONE);
		}

		if (isSuccess) {
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
		}

		if (isFail) {
			failText.setVisibility(View.VISIBLE);
		} else {
			failText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only sets the result, with an Intent naming SubmitInfoActivity; the caller must still call
	 * finish.
	 */
	private void finishWithResult(int resultCode) {
		setResult(resultCode, new Intent(this, SubmitInfoActivity.class));
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish, including those from onActivityResult and the button handlers.
		overridePendingTransition(0, R.anim.scale_alpha_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever activity was started from here, its return closes the dialog as well.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange_close:
			// Closing a success dialog reports RESULT_SUCCESS_CLOSE in the submit flow; closing
			// any other type reports RESULT_CANCEL_SUBMIT, and outside the submit flow both report
			// RESULT_CANCELED.
			if (dialogType == TYPE_SUCCESS) {
				if (isSubmit) {
					setResult(RESULT_SUCCESS_CLOSE, new Intent(this, SubmitInfoActivity.class));
				} else {
					setResult(RESULT_CANCELED, new Intent(this, ShopGoodDetail.class));
				}
				finish();
			} else {
				if (isSubmit) {
					setResult(RESULT_CANCEL_SUBMIT, new Intent(this, SubmitInfoActivity.class));
				} else {
					setResult(RESULT_CANCELED, new Intent(this, ShopGoodDetail.class));
				}
				finish();
			}

			break;

		case R.id.btn_exchange_confirm:
			// Confirming reports RESULT_CONFIRM_SUBMIT (3) in the submit flow and RESULT_OK
			// otherwise.
			if (dialogType == TYPE_CONFIRM) {
				if (isSubmit) {
					finishWithResult(RESULT_CONFIRM_SUBMIT);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			} else if (dialogType == TYPE_SUCCESS) {
				// showDialogType always sets this label for success, so this branch opens
				// CommonActivity with 19 before closing.
				if (confirmButton.getText().equals("赚游币")) {
					CommonActivity.start(this, 19);
					finish();
				} else {
					finish();
				}
			} else if (dialogType == TYPE_FAIL) {
				if (confirmButton.getText().equals("赚游币")) {
					CommonActivity.start(this, 19);
					finish();
				} else {
					finish();
				}
			}
			break;

		// The cancel icon gives the same results as the close button for each dialog type.
		case R.id.float_exchange_cancel:
			if (dialogType == TYPE_SUCCESS) {
				if (isSubmit) {
					setResult(RESULT_SUCCESS_CLOSE, new Intent(this, SubmitInfoActivity.class));
				} else {
					setResult(RESULT_CANCELED, new Intent(this, ShopGoodDetail.class));
				}
				finish();
			} else {
				if (isSubmit) {
					setResult(RESULT_CANCEL_SUBMIT, new Intent(this, SubmitInfoActivity.class));
				} else {
					setResult(RESULT_CANCELED, new Intent(this, ShopGoodDetail.class));
				}
				finish();
			}
			break;

		}
	}

}
