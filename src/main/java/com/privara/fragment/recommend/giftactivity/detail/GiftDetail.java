/*
 * Shows one gift package's details and runs its claim and draw flows from an Android activity.
 * onCreate inflates the layout and calls releaseMemory, which takes the gift or its id from the
 * intent and finds the views. It then either binds an owned gift at once or creates scheduler
 * callbacks and asks the server for the gift. Claiming runs a user check, then placeOrder, then
 * payOrderNewPlatform, each callback passing its string result to the next; the draw path runs
 * placeDraw and then pay. Outcomes open dialogs started for result, and onActivityResult turns the
 * two buttons back on or off, with isActionEnabled deciding whether the second button follows the
 * first.
 */
package com.privara.fragment.recommend.giftactivity.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.gift.GiftExchangeAffirmDialog;
import com.privara.activity.gift.GiftForNumDialog;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.RoundProgressBar;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model2.Questionnaire;
import com.privara.module.gift.GiftDetailScheduler;
import com.privara.module.gift.ProductByCodeScheduler;
import com.privara.module.gift.UserCheckConfigScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.mall2.DrawPayScheduler;
import com.privara.module.mall2.DrawPlaceScheduler;
import com.privara.module.mall2.PayOrderProductScheduler;
import com.privara.module.mall2.PlaceOrderScheduler;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.AppWebviewHelper;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 礼包详情页
 * 
 */
public class GiftDetail extends DataLoadActivity implements View.OnClickListener {
	
	/**
	 * Assigned only in releaseMemory after the id check, so they stay null when that method
	 * finishes the activity early on an empty id.
	 */
	private RoundProgressBar leftPercentBar;
	private TextView validityView;
	private TextView needCurrencyView;
	private TextView getButton;
	private TextView cleanOutButton;
	private TextView titleView;
	private ImageView iconView;
	private TextView cardCodeView;
	private VideoEnabledWebView webView;
	
	private ImageLoader imageLoader = null;
	/**
	 * Reassigned in releaseMemory and by each load callback; every order and draw call reads its
	 * end text as the gift id.
	 */
	private Questionnaire gift = new Questionnaire();
	
	private DrawPlaceScheduler exchangeRequester = null;
	private DrawPayScheduler cardCodeRequester = null;
	
	/**
	 * Comes from the intent extra or is set true after a GiftDetailScheduler load; when true the
	 * get button only copies the stored code.
	 */
	private boolean isMyGift = false;
	/**
	 * True only while the get button is in claim state; onClick checks it before starting a
	 * purchase.
	 */
	private boolean canClaim = true;
	/**
	 * Mirrors gift.isMultiChoice() as bound in unregisterActivity.
	 */
	private boolean canCleanOut = true;
	/**
	 * Recomputed only in onMemoryHook as canClaim && canCleanOut; while false, enabling or
	 * disabling one button leaves the other as it is.
	 */
	private boolean isActionEnabled = false;
	/**
	 * Set while a draw request is in flight; handleBack ignores back presses until a draw callback
	 * clears it.
	 */
	private boolean isExchanging = false;

	private UserCheckConfigScheduler verifyListener;
	private PlaceOrderScheduler exchangeListener;
	private PayOrderProductScheduler cardNumberListener;
	private ProductByCodeScheduler detailListener = null;
	private GiftDetailScheduler giftListener = null;
	
	/**
	 * Request code for GiftExchangeAffirmDialog results, handled in onActivityResult.
	 */
	private static final int REQUEST_AFFIRM = 111;
	
	private DisplayImageOptions displayOptions;
	/**
	 * Request code for GiftForNumDialog results; any result turns the buttons back on.
	 */
	private static final int REQUEST_GIFT_NUMBER = 113;
	
	/**
	 * Creates verifyListener before the load branch in releaseMemory, so it exists on both server
	 * paths and in onActivityResult.
	 */
	private void resumeServices() {
		verifyListener = new UserCheckConfigScheduler() {
			@Override
			protected void onUserCheckResult(boolean isNeed) {
				if (isNeed) {
					RequestVerifyActivity.start(GiftDetail.this, UserCenter.getAccount());
				} else {
					// No verification needed, so the order is placed straight away;
					// exchangeListener is created by initExchangeListener in both server-load
					// branches.
					exchangeListener.placeOrder(gift.getEndText(), UserCenter.getCurrentUid());
				}
			}

			@Override
			protected void onFailed(int errno, String reason) {
				// Dialog type 2 carries the failure text; cancelling it comes back as result 0 and
				// turns the buttons back on.
				showAffirmGiftDialog(true, gift, 2, "兑换失败，请稍后再试", REQUEST_AFFIRM);
			}
		};
	}
	
	
	/**
	 * 获取礼包详情
	 */
	private void shouldTrackPage() {
		detailListener = new ProductByCodeScheduler() {
			@Override
			protected void onFailed(int errno, String result) {
				onRetry();  
				hideLoading();
				showLoading();
			}
			
			@Override
			protected void onSuccess(List<Questionnaire> result, boolean hasMore, boolean forceHint) {
				// Only the first list element is used, so the request is expected to return at
				// least one gift.
				Questionnaire questionnaire = result.get(0);
				onRetry();
				finishPage();
				showNetworkError();
				// The field is replaced before binding so later clicks and order calls use the
				// server copy.
				gift = questionnaire;
				unregisterActivity(gift);
			}
		};
	}
	
	private void initGiftListener() {
		giftListener = new GiftDetailScheduler() {
			
			protected void onGiftLoaded(Questionnaire result, boolean forceHint) {
				onRetry();
				finishPage();
				showNetworkError();
				gift = result;
				// A gift loaded this way counts as owned, so the get button switches to copying
				// the card code.
				isMyGift = true;
				registerActivity(gift);
			}
			
			@Override
			protected void onFailed(int errno, String reason) {
				onRetry();
				hideLoading();
				showLoading();
			}
			
			@Override
			protected void onSuccess(Object result, boolean forceHint) {
				// The scheduler delivers an Object; it is cast and passed to onGiftLoaded.
				onGiftLoaded((Questionnaire) result, forceHint);

			}
		};
	}
	
	private void initExchangeListener() {
		exchangeListener = new PlaceOrderScheduler() {
			
			protected void onOrderPlaced(String result, boolean forceHint) {
				// A non-empty string is saved as the gift note and passed on to payment; an empty
				// one ends the flow with the failure dialog.
				if (!result.isEmpty()) {
					gift.setNote(result);
					cardNumberListener.payOrderNewPlatform(result, UserCenter.getCurrentUid());
				} else {
					showAffirmGiftDialog(true, gift, 2, "兑换失败，请稍后再试", REQUEST_AFFIRM);
				}
			}

			@Override
			protected void onPlaceOrderError(int errno, String reason) {
				showAffirmGiftDialog(true, gift, 2, reason, REQUEST_AFFIRM);
			}

			@Override
			protected void onSuccess(Object result, boolean forceHint) {
				onOrderPlaced((String) result, forceHint);
			}
		};
	}
	
	private void initCardNumberListener() {
		cardNumberListener = new PayOrderProductScheduler() {
			
			@Override
			protected void onProductInfo(String productInfo) {
				onRetry();
				// The product info becomes the gift's result text, which the get button copies
				// later.
				gift.setResultText(productInfo);
				showAffirmGiftDialog(true, gift, 1, productInfo, REQUEST_AFFIRM);
				BalanceManager.getInstance().refreshBalances();
				// The button label also acts as state: onClick copies the code only when the text
				// equals this label.
				getButton.setText("复制卡号");
				canClaim = false;
			}
			
			@Override
			protected void onPayError(int errno, String reason) {
				showAffirmGiftDialog(true, gift, 2, reason, REQUEST_AFFIRM);
			}
		};
	}
	
	/**
	 * A gift with getMaxChoices() above 0 only shows a toast. Otherwise a draw starts with the
	 * gift's end text, back is blocked through isExchanging, the clean-out button is disabled, and
	 * the get button too when isActionEnabled holds.
	 */
	private void exchangeGift() {
		
		if (gift.getMaxChoices() > 0) {
			ToastUtils.showShort("3.0版本的淘号现在都是免费的哦。。");
		} else {
			exchangeRequester.placeDraw(gift.getEndText());
			isExchanging = true;
			showEmpty();
			cleanOutButton.setEnabled(false);
			if (isActionEnabled) {
				getButton.setEnabled(false);
			}
		}
	}

	private void initExchangeCodeListener() {
		exchangeRequester = new DrawPlaceScheduler() {

			protected void onDrawPlaced(String reason, boolean forceHint) {
				// A non-empty draw result is passed to cardCodeRequester.pay; an empty one clears
				// isExchanging and shows the failure dialog.
				if (!reason.isEmpty()) {
					cardCodeRequester.pay(reason);
				} else {
					isExchanging = false;
					onRetry();
					showGiftNumberDialog("兑换失败，请稍后再试", 2, REQUEST_GIFT_NUMBER);
				}
			}
			
			@Override
			protected void onPlaceFailed(int errno, String reason) {
				onRetry();
				// Clearing the flag lets handleBack close the page again after a failure.
				isExchanging = false;
				showGiftNumberDialog(reason, 2, REQUEST_GIFT_NUMBER);
			}

			@Override
			protected void onSuccess(Object result, boolean forceHint) {
				onDrawPlaced((String) result, forceHint);
			}
		};
	}
	
	
	private void initCardCodeListener() {
		cardCodeRequester = new DrawPayScheduler() {
			
			@Override
			protected void onCardDecrypted(String reason) {
				onRetry();
				isExchanging = false;
				// Dialog type 1 gets the gift object as well so it can show the decrypted code
				// with its details.
				showGiftDialog(reason, gift, 1, REQUEST_GIFT_NUMBER);
				BalanceManager.getInstance().refreshBalances();
			}

			/**
			 * 购买失败
			 */
			@Override
			protected void onPayFailed(int errno, String reason) {
				onRetry();
				isExchanging = false;
				showGiftNumberDialog(reason, 2, REQUEST_GIFT_NUMBER);
			}
			
		};	
	}
	
	private void setUpWebView() {
		// The helper receives the web view and activity and is not kept in a field.
		new AppWebviewHelper(webView, this);
	}
	
	public static void start(Activity context, Questionnaire questionnaire) {
		// Puts the gift under "gift", the key releaseMemory reads with getSerializableExtra.
		Intent intent = new Intent(context, GiftDetail.class);
		intent.putExtra("gift", questionnaire);
		context.startActivity(intent);
	}
	
	public static void startByid(Activity context, String gfid) {
		// Passes only "gfid"; releaseMemory then builds a Questionnaire(1) holding that id.
		Intent intent = new Intent(context, GiftDetail.class);
		intent.putExtra("gfid", gfid);
		context.startActivity(intent);
	}
	
	/**
	 * 注册礼包绑定数据
	 */
	private void unregisterActivity(Questionnaire gift) {
		// Binds a gift fetched by code. It takes the icon from getDescription(), while
		// registerActivity uses getTitle().
		imageLoader.displayImage(gift.getDescription(), iconView, displayOptions);
		titleView.setText(gift.getName());
		if (gift.getUnit() != null) {
			// Only the first space-separated token is shown; for a unit "A B" the view reads
			// "有效期：A".
			String[] strings = gift.getUnit().split(" ");
			validityView.setText(String.format("有效期：%s", strings[0]));
			cardCodeView.setVisibility(View.GONE);
		}
		// getPercent() must hold a number; Float.parseFloat throws on text that does not parse,
		// and the ring is shown only for values above 0.
		float leftPercent = Float.parseFloat(gift.getPercent());
		if (leftPercent > 0f) {
			leftPercentBar.setVisibility(View.VISIBLE);
			leftPercentBar.setProgress(leftPercent);
		} else {
			leftPercentBar.setVisibility(View.GONE);
		}
		// A sort order of 0 shows as free; 50 shows as "50游币". stopServices compares the same
		// value with the balance.
		if (gift.getSortOrder() == 0) {
			needCurrencyView.setText("免费");
		} else {
			needCurrencyView.setText(String.format("%d游币", gift.getSortOrder()));
		}
		webView.loadDataWithBaseURL(null, gift.getUrl(), "text/html", "utf-8", null);
		if (gift.isMultiChoice()) {
			cleanOutButton.setEnabled(true);
			canCleanOut = true;
		} else {
			cleanOutButton.setEnabled(false);
			canCleanOut = false;
		}
		String resultText = gift.getResultText();
		// With no stored code the button depends on rank and count: rank 2 means expired, a count
		// above 0 means claimable, anything else means none left. A stored code with position 1
		// gives copy mode; any other stored code gives a disabled "已领取".
		if (TextUtils.isEmpty(resultText)) {
			int votedCount = gift.getVotedCount();
			if (2 == gift.getRank()) {
				getButton.setText("已过期");
				getButton.setEnabled(false);
				canClaim = false;
			} else if (votedCount > 0) {
				getButton.setText("领取礼包");
				getButton.setEnabled(true);
				canClaim = true;
			} else {
				getButton.setText("已领完");
				getButton.setEnabled(false);
				canClaim = false;
			}
		} else if (!TextUtils.isEmpty(resultText) && gift.getPosition() == 1) {
			getButton.setText("复制卡号");
			getButton.setEnabled(true);
			canClaim = false;
		} else {
			getButton.setText("已领取");
			getButton.setEnabled(false);
			canClaim = false;
		}
		// Must run after canClaim and canCleanOut are both set, because it derives isActionEnabled
		// from them.
		onMemoryHook();
	}
	
	/**
	 * Shows GiftForNumDialog without gift data, with a fade transition; the result comes back
	 * under REQUEST_GIFT_NUMBER.
	 */
	private void showGiftNumberDialog(String result,int dialogType, int type) {
		Intent intent = new Intent(this, GiftForNumDialog.class);
		intent.putExtra("contentText", result);
		intent.putExtra("dialogType", dialogType);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	private void showGiftDialog(String result, Questionnaire gift, int dialogType,int type) {
		Intent intent = new Intent(this, GiftForNumDialog.class);
		intent.putExtra("contentText", result);
		intent.putExtra("gift", gift);
		intent.putExtra("dialogType", dialogType);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Disables the buttons before the confirm dialog opens; a cancel result re-enables them in
	 * onActivityResult.
	 */
	private void showAffirmDialog(boolean isGift, int dialogType, String result, int type) {
		getButton.setEnabled(false);
		if (isActionEnabled) {
			cleanOutButton.setEnabled(false);
		}
		Intent intent = new Intent(this, GiftExchangeAffirmDialog.class);
		intent.putExtra("contentText", result);
		intent.putExtra("isGift", isGift);
		intent.putExtra("dialogType", dialogType);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Same as showAffirmDialog, but also sends the gift under "giftData".
	 */
	private void showAffirmGiftDialog(boolean isGift, Questionnaire gift, int dialogType, String result, int type) {
		getButton.setEnabled(false);
		if (isActionEnabled) {
			cleanOutButton.setEnabled(false);
		}
		Intent intent = new Intent(this, GiftExchangeAffirmDialog.class);
		intent.putExtra("isGift", isGift);
		intent.putExtra("dialogType", dialogType);
		intent.putExtra("contentText", result);
		intent.putExtra("giftData", gift);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * 注册礼包绑定数据
	 */
	private void registerActivity(Questionnaire gift) {
		imageLoader.displayImage(gift.getTitle(), iconView, displayOptions);
		titleView.setText(gift.getName());
		cardCodeView.setText(String.format("卡号：%s",gift.getResultText()));
		validityView.setVisibility(View.GONE);
		cleanOutButton.setVisibility(View.GONE);
		getButton.setText("复制卡号");
		float leftPercent = Float.parseFloat(gift.getPercent());
		if (leftPercent > 0f) {
			leftPercentBar.setVisibility(View.VISIBLE);
			leftPercentBar.setProgress(leftPercent);
		} else {
			leftPercentBar.setVisibility(View.GONE);
		}
		if (gift.getSortOrder() == 0) {
			needCurrencyView.setText("免费");
		} else {
			needCurrencyView.setText(String.format("%d游币", gift.getSortOrder()));
		}
		webView.loadDataWithBaseURL(null, gift.getUrl(), "text/html", "utf-8", null);
	}
	
	private void releaseMemory() {
		Intent intent = getIntent();
		gift = (Questionnaire) intent.getSerializableExtra("gift");
		String gfid = intent.getStringExtra("gfid");
		// A gift extra takes priority over a separate gfid, and its end text becomes the id used
		// afterwards.
		if (gift != null) {
			gfid = gift.getEndText();
		} else {
			gift = new Questionnaire(1);
			gift.setEndText(gfid);
		}
		
		if (TextUtils.isEmpty(gfid)) {
			// An empty id closes the page before any view is found or any listener is created.
			finish();
		} else {
			isMyGift = intent.getBooleanExtra("isMyGift", false);
			imageLoader = ImageLoader.getInstance();
			
			// Image options include a 10dp value converted to pixels for this screen.
			displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10), 0);
			
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.head);
			iconView = (ImageView) findViewById(R.id.gift_detail_icon);
			titleView = (TextView) findViewById(R.id.gift_detail_title);
			validityView = (TextView) findViewById(R.id.gift_detail_validity);
			leftPercentBar = (RoundProgressBar) findViewById(R.id.gift_detail_left_percent);
			needCurrencyView = (TextView) findViewById(R.id.gift_detail_need_currency);
			getButton = (TextView) findViewById(R.id.gift_detail_get);
			cleanOutButton = (TextView) findViewById(R.id.gift_detail_clean_out);
			cardCodeView = (TextView) findViewById(R.id.gift_detail_card_code);
			webView = (VideoEnabledWebView) findViewById(R.id.activity_detail_webview);
			
			setUpWebView();
			
			// setCanRefresh(false) turns off refresh for this page.
			setCanRefresh(false);
			
			getButton.setOnClickListener(this);
			cleanOutButton.setOnClickListener(this);
			titleLayout.setOnClickListener(this);
			setHeaderTitle("礼包详情");
			addRightIcon(R.drawable.ic_share);
			
			resumeServices();
			
			// An owned gift is bound straight from the intent data, with no network request.
			if (isMyGift) {
				registerActivity(gift);
			} else {
				// A numeric gfid on a non-old-version gift loads through GiftDetailScheduler.
				// Every other id uses the product-by-code path, and only that branch creates the
				// draw and card-code listeners.
				if (TextUtils.isDigitsOnly(gfid) && !gift.isOldVersion()) {
					initGiftListener();
					initExchangeListener();
					initCardNumberListener();
					giftListener.loadGift(gift);
				} else {
					shouldTrackPage();
					initExchangeListener();
					initCardNumberListener();
					initExchangeCodeListener();
					initCardCodeListener();
					detailListener.requestProductByCode(gfid);
				}
				// The loading-state helpers run right after the request starts and before any
				// callback arrives.
				hideLoading();
				showEmpty();
				showNetworkError();
			}
		}
	}
	
	/**
	 * Example: canClaim true and canCleanOut false give false, so button toggles stop touching the
	 * clean-out button.
	 */
	private void onMemoryHook() {
		isActionEnabled = canClaim && canCleanOut;
	}
	
	private void stopServices() {
		// A price of 0 or less skips confirmation and starts the user check. A positive price
		// opens the confirm dialog when the balance covers it; with price 30 and balance 20 it
		// shows the not-enough-coins dialog instead.
		if (gift.getSortOrder() <= 0) {
			verifyListener.requestUserCheckConfig(UserCenter.getCurrentUid());
			getButton.setEnabled(false);
			if (isActionEnabled) {
				cleanOutButton.setEnabled(false);
			}
		} else if (gift.getSortOrder() > 0){
			if (BalanceManager.getInstance().getMoney() >= gift.getSortOrder()) {
				showAffirmGiftDialog(true, gift, 0, "", REQUEST_AFFIRM);
			} else {
				showAffirmDialog(true, 2, "游币不足哦，去赚游币吧！", REQUEST_AFFIRM);
			}
		}
	}
	
	/**
	 * 分享Menu栏
	 */
	@Override
	public void onRightItemClick(int id) {
		super.onRightItemClick(id);
			// Any right-item id opens the share menu; the id is joined to an empty string, so a
			// null id becomes "null".
			ShareMenu shareMenu = new ShareMenu(this,3,""+gift.getEndText());
			shareMenu.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_AFFIRM:
				// 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK. A confirm starts the same
				// user check as a free claim.
				if (resultCode == 0) {
					getButton.setEnabled(true);
					if (isActionEnabled) {
						cleanOutButton.setEnabled(true);
					}
				} else if (resultCode == -1){
					verifyListener.requestUserCheckConfig(UserCenter.getCurrentUid());
					getButton.setEnabled(false);
					if (isActionEnabled) {
						cleanOutButton.setEnabled(false);
					}
				}
				break;
			case REQUEST_GIFT_NUMBER:
				onRetry();
				// The clean-out button is re-enabled on any result, and the get button only when
				// isActionEnabled holds.
				cleanOutButton.setEnabled(true);
				if (isActionEnabled) {
					getButton.setEnabled(true);
				}
				break;
			// Result 0 re-enables the buttons. Result -1 with a non-empty verifyCode places a
			// verified order with the account; an empty code only re-enables them.
			case 5566 :
					if (resultCode == 0) {
						getButton.setEnabled(true);
						if (isActionEnabled) {
							cleanOutButton.setEnabled(true);
						}
					} else if (resultCode == -1){
						//兑换验证码
						String verifyCode = data.getStringExtra("verifyCode");
						if (TextUtils.isEmpty(verifyCode)) {
							getButton.setEnabled(true);
							if (isActionEnabled) {
								cleanOutButton.setEnabled(true);
							}
						} else {
							getButton.setEnabled(false);
							if (isActionEnabled) {
								cleanOutButton.setEnabled(false);
							}
							String account = UserCenter.getAccount();
							exchangeListener.placeOrderVerified(gift.getEndText(), UserCenter.getCurrentUid(), null, verifyCode, account);
						}
					}
						break;
				default :
					break;
			}
		}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Drawing needs a logged-in user; checkLoginForActivity gates it.
		case R.id.gift_detail_clean_out:
			if(UserCenter.getInstance().checkLoginForActivity(this))
			exchangeGift();
			break;
		case R.id.head:
			// The header opens the game detail page for gift.getCount().
			GameDetailActivity.startGameDetail(this, gift.getCount());
			break;
		case R.id.gift_detail_get:
			Analytics.onEvent("领取礼包");
			String giftCard = gift.getResultText();
			// For an owned gift the stored result text is copied; a null code shows the
			// copy-failed toast.
			if (isMyGift) {
				if (giftCard != null) {
					SystemUtils.copyStrToClipboard(GiftDetail.this, giftCard);
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(this, "卡号已成功复制！", 0).show();
				} else {
					ToastUtils.showShort("哦噢，复制失败~");
				}
			} else {
				if (UserCenter.getInstance().checkLoginForActivity(this)) {
					if (canClaim) {
						stopServices();
					} else if (getButton.getText().equals("复制卡号")) {
						if (giftCard != null) {
							SystemUtils.copyStrToClipboard(GiftDetail.this, giftCard);
							Toast.makeText(this, "卡号已成功复制！", 0).show();
						} else {
							ToastUtils.showShort("哦噢，复制失败~");
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before releaseMemory calls findViewById.
		setContentView(View.inflate(this, R.layout.at_gift_detail, null));
		releaseMemory();
		Analytics.onEvent("礼包详情");
		// The client is built after releaseMemory, even when that method has called finish().
		apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		apiClient.connect();
		// The client connects before the indexing view starts; onStop ends the view before it
		// disconnects.
		AppIndex.AppIndexApi.start(apiClient, checkClipboardForCode());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(apiClient, checkClipboardForCode());
		apiClient.disconnect();
	}
	
	@Override
	public void handleBack() {
		// Back presses are ignored while a draw is in flight.
		if (!isExchanging) {
			super.handleBack();
		}
	}
	
	private GoogleApiClient apiClient;

	/**
	 * App Indexing 的页面浏览动作
	 */
	public Action checkClipboardForCode() {
		// Builds a new App Indexing view action each call; onStart and onStop each build their
		// own.
		Thing viewAction =
			new Thing.Builder().setName("GiftDetail Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder("http://schema.org/ViewAction").setObject(viewAction).setActionStatus("http://schema.org/CompletedActionStatus").build();
	}
	
}
