/*
 * Runs a dialog-style activity for drawing a gift code, in a confirm, success or fail state chosen
 * by the dialogType extra. Confirming calls DrawPlaceScheduler with the gift's end text and closes
 * at once. A non-empty place result is passed to DrawPayScheduler, whose decrypted card either
 * opens a new success instance of this activity through the private start(), or, once exchanged is
 * set, replaces the shown code in place. A failure at either step opens a new fail instance. In
 * the success state the close button retries the draw, and the notice box decides whether a
 * reserve lookup and a follow run before the dialog closes.
 */
package com.privara.activity.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.privara.module.mall2.DrawPayScheduler;
import com.privara.module.mall2.DrawPlaceScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

@SuppressLint("NewApi")
public class GiftForNumDialog extends Activity implements View.OnClickListener {
	public static final int DIALOG_TYPE_SUCCESS = 1;
	public static final int DIALOG_TYPE_FAIL = 2;
	private static final int DIALOG_TYPE_CONFIRM = 0;
	private TextView needCurrencyText;
	private TextView myCurrencyText;
	private TextView confirmButton;
	private TextView closeButton;
	private TextView dividerText;// 分割线（确定和暂不兑换按钮）
	private TextView cdkeyText;
	private TextView failText;
	private TextView successText;
	private RelativeLayout bgLayout;// 背景
	private LinearLayout confirmLayout;
	private LinearLayout successLayout;
	private LinearLayout cardCopyLayout;
	private ImageView noticeSelectImage;
	private int dialogType;
	private String contentText;
	private DrawPlaceScheduler taobaoCallback = null;
	private MyReserveScheduler exchangeCallback = null;
	private GiftReserveScheduler followLoader = null;
	private Questionnaire gift = null;
	private DrawPayScheduler taobaoCouponCallback = null;
	private boolean noticeChecked = true;
	private boolean exchanged = false;
	private boolean exchangeStarted = false;

	private void initViews() {
		// Extras are read here, before applyDialogType uses them. A missing type gives -1, which
		// matches no case and leaves the layout as inflated.
		Intent intent = getIntent();
		gift = (Questionnaire) intent.getSerializableExtra("gift");
		dialogType = intent.getIntExtra("dialogType", -1);
		contentText = intent.getStringExtra("contentText");
		ImageView exchangeCancel = (ImageView) findViewById(R.id.float_exchange_cancel);
		needCurrencyText = (TextView) findViewById(R.id.float_need_currency);
		myCurrencyText = (TextView) findViewById(R.id.float_my_currency);
		confirmButton = (TextView) findViewById(R.id.btn_exchange_confirm);
		cdkeyText = (TextView) findViewById(R.id.exchange_success_cdkey);
		TextView cdkeyCopy = (TextView) findViewById(R.id.exchange_success_cdkey_copy);
		successText = (TextView) findViewById(R.id.exchange_success_text);
		successLayout = (LinearLayout) findViewById(R.id.dialog_type_success);
		failText = (TextView) findViewById(R.id.dialog_type_fail);
		cardCopyLayout = (LinearLayout) findViewById(R.id.exchange_success_card_copy_layout);
		confirmLayout = (LinearLayout) findViewById(R.id.dialog_type_confirm);
		bgLayout = (RelativeLayout) findViewById(R.id.gift_for_no_bg);
		closeButton = (TextView) findViewById(R.id.btn_exchange_close);
		dividerText = (TextView) findViewById(R.id.btn_divider);
		LinearLayout noticeLayout = (LinearLayout) findViewById(R.id.exchange_success_notice);
		noticeSelectImage = (ImageView) findViewById(R.id.exchange_success_notice_select);
		// setFlags replaces all of the paint's existing flags with the underline flag, and the
		// next line turns anti-aliasing back on.
		closeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		closeButton.getPaint().setAntiAlias(true);// 抗锯齿

		closeButton.setOnClickListener(this);
		exchangeCancel.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cdkeyCopy.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);

		// The schedulers are built after the state is applied but before any click can use them.
		// The pay scheduler must exist before the place callback forwards a result to it.
		applyDialogType(dialogType);
		initTaobaoCallback();
		initTaobaoCouponCallback();
		initExchangeCallback();
		initFollowCallback();
	}

	/**
	 * 根据传入的类型显示对应的提示框
	 */
	private void applyDialogType(int type) {
		switch (type) {
			case DIALOG_TYPE_CONFIRM:
				setDialogTypeVisibility(true, false, false);
				// This background is replaced a few lines below by the balance check.
				bgLayout.setBackgroundResource(R.drawable.dialog_icon_success);
				// 设置兑换所需游币值
				if (gift.getMaxChoices() > 0) {
					needCurrencyText.setText(String.format("%d", gift.getMaxChoices()));
				} else {
					needCurrencyText.setText("0");
				}

				// 设置用户游币值
				myCurrencyText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
                // Picks the background by balance. For example, a balance of 50 against a
                // requirement of 30 gives the exchange title, while a balance of 20 gives the fail
                // background.
                if(BalanceManager.getInstance().getMoney()>=gift.getMaxChoices()){
                	bgLayout.setBackgroundResource(R.drawable.dialog_exchange_title);
                }else{
                	bgLayout.setBackgroundResource(R.drawable.dialog_fail);
                }
				break;

			case DIALOG_TYPE_SUCCESS:
				bgLayout.setBackgroundResource(R.drawable.dialog_title_success);
				setDialogTypeVisibility(false, true, false);
				confirmButton.setText("赚游币");
				confirmButton.setBackgroundResource(R.drawable.sp_btn_blue_right_bottom_5dp);
				confirmButton.setTextColor(getResources().getColor(R.color.white));
				closeButton.setText("换一个试试");
				// Marking exchanged in the success state makes later decrypted cards update this
				// dialog's code instead of opening another dialog.
				exchanged = true;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, ViewUtils.dp2px(15.0f), 0, 0);
				successText.setLayoutParams(lp);
				successText.setText("恭喜您！淘号成功！");
				successText.setTextColor(getResources().getColor(R.color.gold));
				cdkeyText.setText(contentText);
				// contentText must be non-null here; an empty code hides the copy row.
				if (contentText.equals("")) {
					cardCopyLayout.setVisibility(View.GONE);
				}
				break;

			case DIALOG_TYPE_FAIL:
				bgLayout.setBackgroundResource(R.drawable.dialog_fail);
				confirmButton.setText("确定");
				dividerText.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				failText.setText(contentText);
				setDialogTypeVisibility(false, false, true);
				break;

			default:
				break;
		}
	}

	private void setDialogTypeVisibility(boolean showConfirm, boolean showSuccess, boolean showFail) {
		if (showConfirm) {
			confirmLayout.setVisibility(View.VISIBLE);
		} else {
			confirmLayout.setVisibility(View.GONE);
		}
		if (showSuccess) {
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
		}
		if (showFail) {
			failText.setVisibility(View.VISIBLE);
		} else {
			failText.setVisibility(View.GONE);
		}
	}

	private void setResultOk() {
		setResult(RESULT_OK, new Intent(this, GiftDetail.class));
	}

	/**
	 * Opens a new instance carrying only the text and type, so that instance has no gift extra and
	 * its gift is null.
	 */
	private static void start(Activity a, String content, int type) {
		Intent i = new Intent(a, GiftForNumDialog.class);
		i.putExtra("contentText", content);
		i.putExtra("dialogType", type);
		a.startActivity(i);
		a.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void initTaobaoCallback() {
		taobaoCallback = new DrawPlaceScheduler() {
			protected void handleResult(String result, boolean fromCache) {
				// An empty result opens the fail dialog; a non-empty one is handed to the pay
				// step.
				if (!result.isEmpty()) {
					taobaoCouponCallback.pay(result);
				} else {
					// Every place or pay outcome re-enables the close button that a retry
					// disables.
					closeButton.setEnabled(true);
					start(GiftForNumDialog.this, "淘号失败，请稍后再试", DIALOG_TYPE_FAIL);
				}
			}

			@Override
			protected void onPlaceFailed(int errCode, final String errMsg) {
				closeButton.setEnabled(true);
				start(GiftForNumDialog.this, errMsg, DIALOG_TYPE_FAIL);
			}

			@Override
			protected void onSuccess(Object data, boolean fromCache) {
				// The place result arrives as an Object and is cast to String before handling.
				handleResult((String) data, fromCache);
			}
		};
	}

	private void initTaobaoCouponCallback() {
		taobaoCouponCallback = new DrawPayScheduler() {
			@Override
			protected void onPayFailed(int errCode, final String errMsg) {
				closeButton.setEnabled(true);
				start(GiftForNumDialog.this, errMsg, DIALOG_TYPE_FAIL);
			}

			@Override
			protected void onCardDecrypted(final String cardNum) {
				closeButton.setEnabled(true);
				// exchanged is true when this instance shows the success state or has retried, and
				// then the new card replaces the shown code. Otherwise a success instance is
				// opened with the card as its content.
				if (exchanged) {
					cdkeyText.setText(cardNum);
				} else {
					start(GiftForNumDialog.this, cardNum, DIALOG_TYPE_SUCCESS);
				}
				// Balances are refreshed after every decrypted card, whether the card is shown in
				// place or in a new dialog.
				BalanceManager.getInstance().refreshBalances();
			}
		};
	}

	private void initExchangeCallback() {
		exchangeCallback = new MyReserveScheduler() {

			@Override
			protected void onFailed(int errCode, final String errMsg) {

				DebugLogger.logError("errMsg:" + errMsg);
				finish();
			}

			@Override
			protected void onSuccess(List<Choice> data, boolean fromCache, boolean hasMore) {
				// Any reserve with the gift's game id sets exchangeStarted, which just finishes.
				// Otherwise the game is followed.
				for (int i = 0; i < data.size(); i++) {
					// gift is null in instances opened by start(), so a lookup from such an
					// instance never follows a game and only finishes.
					if (gift != null && data.get(i).getGameId() == gift.getGameId()) {
						exchangeStarted = true;
					}
				}
				if (!exchangeStarted && gift != null) {
					followLoader.addReserve(UserCenter.getCurrentUid(), gift.getGameId());
				} else {
					finish();
				}
			}
		};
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
		overridePendingTransition(0, R.anim.scale_alpha_out);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击确定淘号
			case R.id.btn_exchange_confirm:
				if (dialogType == DIALOG_TYPE_CONFIRM) {
					// The draw request is started and this confirm dialog closes immediately; the
					// outcome is shown by a new instance that the callbacks open.
					taobaoCallback.placeDraw(gift.getEndText());
					finish();
				} else if (dialogType == DIALOG_TYPE_SUCCESS) {
					// With the notice checked, the reserve and follow callbacks finish the dialog
					// after CommonActivity (code 19) is opened. With it unchecked, the dialog
					// finishes right away.
					if (noticeChecked) {
						exchangeCallback.loadMyReserves(UserCenter.getCurrentUid());
						CommonActivity.start(this, 19);
					} else {
						CommonActivity.start(this, 19);
						finish();
					}
				} else if (dialogType == DIALOG_TYPE_FAIL) {
					// The fail state reports RESULT_OK to its caller before closing.
					setResultOk();
					finish();
				}
				break;
			case R.id.float_exchange_cancel:
				// In the success state a checked notice starts the reserve lookup; every branch
				// then reports RESULT_OK and finishes.
				if (dialogType == DIALOG_TYPE_SUCCESS) {
					if (noticeChecked) {
						exchangeCallback.loadMyReserves(UserCenter.getCurrentUid());
						setResultOk();
						finish();
					} else {
						setResultOk();
						finish();
					}
				} else {
					setResultOk();
					finish();
				}
				break;
			case R.id.btn_exchange_close:
				// In the confirm state this button only closes the dialog.
				if (dialogType == DIALOG_TYPE_CONFIRM) {
					finish();
					break;
				}
				// The button stays disabled until a place or pay callback re-enables it, so only
				// one retry is in flight at a time.
				closeButton.setEnabled(false);
				taobaoCallback.placeDraw(gift.getEndText());
				exchanged = true;
				break;
			case R.id.exchange_success_cdkey_copy:
				// Copies the code currently shown, which a retry may have replaced.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(cdkeyText.getText().toString());
				ToastUtils.showShort("内容已复制");
				break;
			case R.id.exchange_success_notice:
				// Toggles the follow-notice choice, which starts checked.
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
		setContentView(R.layout.float_gift_for_number_dialog);
		// Taps outside do not dismiss the dialog; initViews then reads the extras and applies the
		// state.
		setFinishOnTouchOutside(false);
		initViews();
	}
}
