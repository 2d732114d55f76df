/*
 * Runs a dialog-style activity for a gift exchange, in a state chosen by the dialogType extra:
 * confirm (cost and balance), success (the code from contentText, with a copy action) or fail
 * (contentText as the message). onCreate reads the gift, type and text extras before initViews,
 * because applyDialogType uses them while the views are wired. Most buttons set RESULT_OK or
 * RESULT_CANCELED for the caller and finish. In the success state with the notice box checked,
 * they instead query the user's reserves through MyReserveScheduler. If no reserve matches the
 * gift's game, GiftReserveScheduler adds one, and both of its callbacks end by finishing the
 * dialog.
 */
package com.privara.activity.gift;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.Choice;
import com.privara.model2.Questionnaire;
import com.privara.module.gift.GiftReserveScheduler;
import com.privara.module.gift.MyReserveScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

public class GiftExchangeAffirmDialog extends Activity implements View.OnClickListener {
	public static final int DIALOG_TYPE_CONFIRM = 0;
	public static final int DIALOG_TYPE_SUCCESS = 1;
	public static final int DIALOG_TYPE_FAIL = 2;
	private static final int DIALOG_TYPE_NOTICE = 3;
	private TextView confirmText;
	private TextView needCurrencyText;
	private TextView myCurrencyText;
	private TextView confirmButton;
	private TextView closeButton;
	private TextView dividerText;
	private ImageView hintImage;
	private TextView cdkeyText;
	private TextView failText;
	private TextView successText;
	private RelativeLayout wholeBgLayout;
	private int dialogType;
	private String contentText;
	private Questionnaire gift = null;
	private MyReserveScheduler exchangeCallback = null;
	private boolean exchanged = false;
	private LinearLayout confirmLayout;
	private LinearLayout successLayout;
	private LinearLayout cardCopyLayout;
	private ImageView noticeSelectImage;
	private boolean noticeChecked = true;
	private GiftReserveScheduler followLoader = null;

	private void initViews() {
		confirmText = (TextView) findViewById(R.id.float_exchange_confirm_text);
		ImageView exchangeCancel = (ImageView) findViewById(R.id.float_exchange_cancel);
		needCurrencyText = (TextView) findViewById(R.id.float_need_currency);
		myCurrencyText = (TextView) findViewById(R.id.float_my_currency);
		confirmButton = (TextView) findViewById(R.id.btn_exchange_confirm);
		cdkeyText = (TextView) findViewById(R.id.exchange_success_cdkey);
		TextView cdkeyCopy = (TextView) findViewById(R.id.exchange_success_cdkey_copy);
		successText = (TextView) findViewById(R.id.exchange_success_text);
		hintImage = (ImageView) findViewById(R.id.hint_img);
		wholeBgLayout = (RelativeLayout) findViewById(R.id.dialog_whole_bg);
		closeButton = (TextView) findViewById(R.id.btn_exchange_close);
		dividerText = (TextView) findViewById(R.id.btn_divider);
		confirmLayout = (LinearLayout) findViewById(R.id.dialog_type_confirm);
		successLayout = (LinearLayout) findViewById(R.id.dialog_type_success);
		failText = (TextView) findViewById(R.id.dialog_type_fail);
		cardCopyLayout = (LinearLayout) findViewById(R.id.exchange_success_card_copy_layout);
		noticeSelectImage = (ImageView) findViewById(R.id.exchange_success_notice_select);
		LinearLayout noticeLayout = (LinearLayout) findViewById(R.id.exchange_success_notice);
		exchangeCancel.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cdkeyCopy.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		// All views must be found before applyDialogType runs, since each state touches several of
		// them; the schedulers are created afterwards, still before any click can reach them.
		applyDialogType(dialogType);
		initExchangeCallback();
		initFollowCallback();
	}

	/**
	 * Only sets the result, with an intent naming GiftDetail; each caller follows it with its own
	 * finish().
	 */
	private void finishWithResult(int result) {
		setResult(result, new Intent(this, GiftDetail.class));
	}

	/**
	 * Each flag controls one container, VISIBLE when true and GONE when false; the fail state uses
	 * a single TextView rather than a layout.
	 */
	private void setDialogTypeVisibility(boolean confirm, boolean success, boolean fail) {
		if (confirm) {
			confirmLayout.setVisibility(View.VISIBLE);
		} else {
			confirmLayout.setVisibility(View.GONE);
		}

		if (success) {
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
		}

		if (fail) {
			failText.setVisibility(View.VISIBLE);
		} else {
			failText.setVisibility(View.GONE);
		}
	}

	private void initExchangeCallback() {
		exchangeCallback = new MyReserveScheduler() {

			@Override
			protected void onFailed(int errCode, final String errMsg) {

				// A failed reserve lookup only logs the message and closes, without following the
				// game.
				DebugLogger.logError("errMsg:" + errMsg);
				finish();
			}

			@Override
			protected void onSuccess(List<Choice> data, boolean fromCache, boolean hasMore) {
				// Any reserve with the gift's game id marks exchanged. An empty list leads to a
				// follow request.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getGameId() == gift.getGameId()) {
						exchanged = true;
					}
				}
				if (!exchanged) {
					// Both outcomes of the follow callback finish the dialog, so this branch
					// leaves closing to that callback.
					followLoader.addReserve(UserCenter.getCurrentUid(), gift.getGameId());
				} else {
					finish();
				}
			}
		};
	}

	private void applyDialogType(int type) {
		// DIALOG_TYPE_NOTICE and any other value fall to default, which leaves the layout as
		// inflated.
		switch (type) {
			case DIALOG_TYPE_CONFIRM:
				setDialogTypeVisibility(true, false, false);
				hintImage.setBackgroundResource(R.drawable.dialog_confirm_gift);
				confirmText.setText("是否确认兑换？");
				// A non-positive price is shown as 0. For example, a price of -5 displays 0 and a
				// price of 30 displays 30.
				if (gift.getExchangePrice() > 0) {
					needCurrencyText.setText(String.format("%d", gift.getExchangePrice()));
				} else {
					needCurrencyText.setText("0");
				}
				// The balance is read once, at the moment the state is applied.
				myCurrencyText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
				break;
			case DIALOG_TYPE_SUCCESS:
				hintImage.setBackgroundResource(R.drawable.dialog_icon_success);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, ViewUtils.dp2px(15.0f), 0, 0);
				successText.setLayoutParams(lp);
				successText.setText("恭喜您！兑换成功！");
				successText.setTextColor(getResources().getColor(R.color.red_ff6));
				confirmButton.setText("赚游币");
				confirmButton.setBackgroundResource(R.drawable.sp_btn_blue_right_bottom_5dp);
				confirmButton.setTextColor(getResources().getColor(R.color.white));
				closeButton.setText("关闭");
				cdkeyText.setText(contentText);
				// contentText must be non-null here; an empty code hides the copy row, while the
				// success text still shows.
				if (contentText.equals("")) {
					cardCopyLayout.setVisibility(View.GONE);
				}

				setDialogTypeVisibility(false, true, false);
				break;
			case DIALOG_TYPE_FAIL:
				wholeBgLayout.setBackgroundResource(R.drawable.dialog_fail);
				hintImage.setVisibility(View.GONE);
				// If the message contains the insufficient-currency phrase, the button gets the
				// same label that onClick later compares against to decide whether to open
				// CommonActivity before finishing.
				if (contentText.contains("游币不足")) {
					confirmButton.setText("赚游币");
				} else {
					confirmButton.setText("确定");
				}
				dividerText.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				failText.setText(contentText);
				setDialogTypeVisibility(false, false, true);
				break;
			default:
				break;
		}
	}

	private void initFollowCallback() {
		if (followLoader == null) {
			followLoader = new GiftReserveScheduler() {
				@Override
				protected void onFailed(int errCode, String errMsg) {
					ToastUtils.showShort(errMsg);
					finish();
				}

				@Override
				protected void onSuccess() {
					ToastUtils.showShort("关注成功！");
					finish();
				}
			};
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close uses the scale-and-fade exit animation, including closes from the scheduler
		// callbacks.
		overridePendingTransition(0, R.anim.scale_alpha_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.float_exchange_cancel:
				// In the success state a checked notice starts the reserve lookup; after either
				// branch, the dialog is then finished with RESULT_CANCELED.
				if (dialogType == DIALOG_TYPE_SUCCESS) {
					if (noticeChecked) {
						exchangeCallback.loadMyReserves(UserCenter.getCurrentUid());
					} else {
						finishWithResult(RESULT_CANCELED);
						finish();
					}
					finishWithResult(RESULT_CANCELED);
					finish();
				} else {
					finishWithResult(RESULT_CANCELED);
					finish();
				}

				break;

			case R.id.btn_exchange_confirm:
				// Confirming is reported to the caller as RESULT_OK; this method performs no
				// exchange itself.
				if (dialogType == DIALOG_TYPE_CONFIRM) {
					finishWithResult(RESULT_OK);
					finish();
				} else if (dialogType == DIALOG_TYPE_SUCCESS) {
					// In the success state the button opens CommonActivity with code 19. With the
					// notice checked, finishing is left to the reserve and follow callbacks.
					CommonActivity.start(this, 19);
					if (noticeChecked) {
						exchangeCallback.loadMyReserves(UserCenter.getCurrentUid());
					} else {
						finish();
					}
				} else if (dialogType == DIALOG_TYPE_FAIL) {
					// Compares against the label that applyDialogType sets for the
					// insufficient-currency case.
					if (confirmButton.getText().equals("赚游币")) {
						CommonActivity.start(this, 19);
						finish();
					} else {
						finish();
					}
				} else if (dialogType == DIALOG_TYPE_NOTICE) {
					finish();
				}
				break;

			case R.id.btn_exchange_close:
				if (dialogType == DIALOG_TYPE_SUCCESS) {
					if (noticeChecked) {
						exchangeCallback.loadMyReserves(UserCenter.getCurrentUid());
					} else {
						finishWithResult(RESULT_CANCELED);
						finish();
					}
				} else {
					finishWithResult(RESULT_CANCELED);
					finish();
				}

				break;

			case R.id.exchange_success_cdkey_copy:
				// Copies whatever the code TextView currently shows, which is contentText from the
				// success state.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(cdkeyText.getText().toString());
				ToastUtils.showShort("内容已复制");
				break;

			case R.id.exchange_success_notice:
				// Toggles the follow-notice choice, which starts checked; the image is swapped to
				// match the flag.
				if (noticeChecked) {
					noticeChecked = false;
					noticeSelectImage.setBackgroundResource(R.drawable.ic_award_unselect);
				} else {
					noticeChecked = true;
					noticeSelectImage.setBackgroundResource(R.drawable.ic_award_selected);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_gift_exchange_dialog);
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		gift = (Questionnaire) intent.getSerializableExtra("giftData");
		// A missing type defaults to confirm, and that state then requires the gift extra to be
		// present.
		dialogType = intent.getIntExtra("dialogType", DIALOG_TYPE_CONFIRM);
		contentText = intent.getStringExtra("contentText");

		initViews();
	}
}
