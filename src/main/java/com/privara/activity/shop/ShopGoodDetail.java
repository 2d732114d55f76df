/*
 * Shows one shop item, either passed in whole or fetched by product code, and lets the user
 * exchange coins for it, copy a card number, or fill in a delivery address. onCreate runs
 * initPage, which binds views, builds the callback objects and either renders the passed item at
 * once or starts the product query and the related-game lookup. A tap on the exchange button
 * checks stock, login and balance, then opens a confirm dialog. onActivityResult turns an OK from
 * that dialog into placing an order, and the order id is then paid. Results from the callbacks
 * update the shared button, layout and item fields.
 */
package com.privara.activity.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.CircleViewPager;
import com.privara.base.widget.PagerIndicatorIII;
import com.privara.libs.utils.StringUtils;
import com.privara.libs.utils.SystemUtils;
import com.privara.game.state.Game;
import com.privara.model2.Task;
import com.privara.module.game.detail.GameHeaderScheduler;
import com.privara.module.mall2.AddressCheckScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.mall2.GameRelevanceScheduler;
import com.privara.module.mall2.PayOrderBooleanScheduler;
import com.privara.module.mall2.PlaceOrderScheduler;
import com.privara.module.mall2.ProductQueryScheduler;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadButtonLayoutV2;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each network callback is built by an init method in initPage and kept in a field, so later steps
 * such as onActivityResult can reach it.
 */
public class ShopGoodDetail extends DataLoadActivity implements AdapterView.OnItemClickListener{

	/**
	 * Stays null until it is set from the launch intent or from the first task of a product query;
	 * the click listener does nothing while it is null.
	 */
	private Task good = null;
	private String productCode = null;
	
	private TextView inventoryText;
	private TextView instructionText;
	private WebView instructionWebView;
	private PagerIndicatorIII pagerIndicator;
	private WebView useExplainWebView;
	private TextView useExplainText;
	private TextView currencyCostText;
	private TextView exchangeButton;
	private DownloadButtonLayoutV2 downloadButton;
	private RelativeLayout exchangeLayout;
	private TextView otherInfoText;
	private CircleViewPager imagePager;
	private int screenWidth;
	
	private PrizeListFragment prizeListFragment;
	/**
	 * Taken from the task's name; when not empty, the click listener copies a card number instead
	 * of starting an exchange.
	 */
	private String cardNumber = null;
	private AddressCheckScheduler addressCallback = null;
	/**
	 * Set by the address check; while false, a tap on the fill-info label opens the address form.
	 */
	private boolean addressFilled;
	private PlaceOrderScheduler exchangeCallback;
	private PayOrderBooleanScheduler exchangeRecordCallback;
	private GameRelevanceScheduler downloadCallback;
	private ProductQueryScheduler goodCallback = null;
	/**
	 * Read only from a task in the launch intent, so an item opened by product code is always
	 * treated as not virtual.
	 */
	private boolean virtualGood = false;
	
    private boolean exchangeAllowed = false;
    private ArrayList<Integer> allowedUserIds = new ArrayList<Integer>();
    
    private String orderId = null;
	/**
	 * The three request codes tell onActivityResult which child screen returned.
	 */
	private static final int REQUEST_CODE_SUBMIT_INFO = 100;//提交信息
	private static final int REQUEST_CODE_EXCHANGE_CONFIRM = 126;//弹出确认界面
	private static final int REQUEST_CODE_FILL_ADDRESS = 131;//填写地址
	private ShareMenu exchangeDialog = null;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	private void initPayCallback() {
		// A placed order is paid through this callback. A failed payment shows an error dialog of
		// type 2. A successful one shows a type 1 dialog and refreshes the cached balances.
		exchangeRecordCallback = new PayOrderBooleanScheduler() {

			@Override
			protected void onPayError(int code, String message) {
				showMessageDialog(message, 2);
			}

			protected void onPaySuccess(Boolean result, boolean cached) {
				if (result) {
					showMessageDialog("", 1);
					BalanceManager.getInstance().refreshBalances();
				}
			}

			@Override
			protected void onSuccess(Object result, boolean cached) {
				// The generic success result is cast to Boolean and sent to onPaySuccess, which
				// only acts when it is true.
				onPaySuccess((Boolean) result, cached);
			}
		};
	}
	
	private void initGoodCallback() {
		goodCallback = new ProductQueryScheduler() {
			
			@Override
			protected void onSuccess(List<Task> tasks, boolean cached, boolean success) {
				// An empty list leaves good as it was, so a task passed in the intent is still
				// shown.
				if(tasks.size()>0)good = tasks.get(0);
				if (null == good) {
					clearMessage();
					showEmptyView();
				} else {
					exchangeAllowed = good.isPinned();
					allowedUserIds = good.getIds();	
					// Permission is only checked for a pinned item and a logged-in user. Every
					// allowed id overwrites the button, so the button ends in the state set by the
					// last id in the list.
					if(exchangeAllowed && UserCenter.getInstance().isLoggedIn()){
						for(int i = 0;i<allowedUserIds.size();i++){
							if(allowedUserIds.get(i)==UserCenter.getCurrentUid()){
								exchangeButton.setText("我要兑换");
								exchangeButton.setEnabled(true);
							}else{
								exchangeButton.setText("没有权限");
								exchangeButton.setEnabled(false);
							}
						}
					}					
					showGood(good);
					showPrizeList();
				}
			}
			
			@Override
			protected void onFailed(int errorCode, String msg) {
				// An earlier item, such as one passed in the intent, stays on screen when the
				// query fails; the empty view appears only when nothing has loaded.
				if (null == good) {
					clearMessage();
					showEmptyView();
				} 
			}
		};
	}
	
	private void initDownloadCallback() {
		downloadCallback = new GameRelevanceScheduler() {
			
			protected void onRelevanceLoaded(Integer getObjectId, boolean cached) {
				// An existing download task for the related game is reused. Without one, the game
				// header is requested so that a new task can be built in DownloadInfoLoader.
				DownloadTask task = DownloadManager2.getInstance().findTask(getObjectId, 0);
				if (task == null) {
					
					// With no task yet, the exchange button alone takes the bottom row until the
					// header arrives.
					setButtonLayout(exchangeButton, true);
					downloadButton.setVisibility(View.GONE);
					
					GameHeaderScheduler scheduler = new DownloadInfoLoader();
					scheduler.requestGameHeader(getObjectId, 13, UserCenter.getCurrentUid());
					
				} else {
					showProgress();
					hideEmptyView();
					hideLoading();
					
					// The two buttons share the row with equal weight.
					setButtonLayout(exchangeButton, false);
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.bind(task);
				}
			}

			@Override
			protected void onFailed(int errorCode, String msg) {
				
				setButtonLayout(exchangeButton, true);
				downloadButton.setVisibility(View.GONE);
				hideEmptyView();
				showProgress();
				hideLoading();
			}

			@Override
			protected void onSuccess(Object result, boolean cached) {
				onRelevanceLoaded((Integer) result, cached);
			}
		};
	}

	/**
	 * Both start methods open this screen for a result with request code 1024. This one sends the
	 * whole task, which initPage then renders without a product query.
	 */
	public static void start(Activity activity, Task good) {
		Intent intent = new Intent(activity, ShopGoodDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("good", good);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1024);
	}

	/**
	 * Sends only the product code, so initPage must query the item before anything can be shown.
	 */
	public static void start(Activity activity, String productCode) {
		Intent intent = new Intent(activity, ShopGoodDetail.class);
		intent.putExtra("productCode", productCode);
		activity.startActivityForResult(intent, 1024);
	}

	/**
	 * A true flag gives the button a fixed width of four fifths of the screen with weight 0; for
	 * example, a 1080 px screen gives 864 px. A false flag sets width 0 and weight 1, so the
	 * button shares the row with the download button. screenWidth must already be set by initPage.
	 */
	private void setButtonLayout(View view, boolean onetag) {
		LinearLayout.LayoutParams exchangeLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		
		if(onetag){
			exchangeLayoutParams.weight = 0;
			exchangeLayoutParams.width = screenWidth*4/5;
		}else{
			exchangeLayoutParams.weight = 1;
			exchangeLayoutParams.width = 0;
		}
		view.setLayoutParams(exchangeLayoutParams);
	}

	/**
	 * Fills every detail view from the task and decides the exchange button's state for
	 * non-virtual items. It also enables exchangeLayout, which initPage had disabled.
	 */
	private void showGood(Task good) {
		showProgress();
		hideEmptyView();
		hideLoading();
		productCode = good.getLabel();
		cardNumber = good.getName();
		
		String[] tags = good.getTags();
		// && binds tighter than ||, so a null tag array is always replaced by a one-element array
		// holding the detail, while an empty array is replaced only when the detail is not null.
		if(tags==null || tags.length<1 && good.getDetail()!=null)tags = new String[]{good.getDetail()};
		// For a looping pager the last image is put in front and the first at the end. For
		// example, [A, B, C] becomes [C, A, B, C, A], and only this case starts the auto-scroll
		// every three seconds.
		if(tags.length>1){
			String firstTag =tags[tags.length-1];
			String secondTag =tags[0];
			
			String[] newTags= new String[tags.length+2];
			newTags[0] = firstTag;
			newTags[newTags.length-1] = secondTag;
			System.arraycopy(tags, 0, newTags, 1, tags.length);
			ShopBannerAdapter shopBannerAdapter = new ShopBannerAdapter(newTags, this);
			pagerIndicator.setVisibility(View.VISIBLE);
			imagePager.setAdapter(shopBannerAdapter, pagerIndicator);
			imagePager.startScheduledExecutorService(3, 3, TimeUnit.SECONDS);
		}else{//如果只有一个图片  不允许滑动
			ShopBannerAdapter shopBannerAdapter = new ShopBannerAdapter(tags, this);
			pagerIndicator.setVisibility(View.INVISIBLE);
			imagePager.setAdapter(shopBannerAdapter, pagerIndicator);
		}
		// Shown as rest/total, e.g. 5/100.
		inventoryText.setText(String.format("%d/%d", good.getTotal(), good.getTotalCount()));
		// HTML content goes into the WebView, which hides the plain text view; other content is
		// set as plain text.
		if (StringUtils.isHtml(good.getInstruction())) {
			instructionWebView.setVisibility(View.VISIBLE);
			instructionText.setVisibility(View.GONE);
			instructionWebView.loadDataWithBaseURL(null,good.getInstruction(), "text/html", "utf-8", null);
		} else {
			instructionText.setText(good.getInstruction());
		}
		if (StringUtils.isHtml(good.getRemark())) {
			useExplainWebView.setVisibility(View.VISIBLE);
			useExplainText.setVisibility(View.GONE);
			useExplainWebView.loadDataWithBaseURL(null,good.getRemark(), "text/html", "utf-8", null);
		} else {
			useExplainText.setText(good.getRemark());
		}
		// getProgress holds the coin price, which is the same value the click listener compares
		// with the balance.
		currencyCostText.setText(String.format("%d", good.getProgress()));
		
		setPageTitle(good.getCode());
		
		// For virtual items the button text was already set by initPage or the address check and
		// is left alone here. For other items, an unlisted item is checked before stock, and zero
		// stock disables the button.
		if (!virtualGood) {
			if (!good.isEnabled()) {
				exchangeButton.setText("已下架");
				exchangeButton.setEnabled(false);
			} else if (good.getTotal() == 0) {
				exchangeButton.setText("没有库存");
				exchangeButton.setEnabled(false);
			} else {
				exchangeButton.setText("我要兑换");
				exchangeButton.setEnabled(true);
			}
		}
		exchangeLayout.setEnabled(true);
	}

	private class ExchangeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (good == null) return;
			// Virtual items and items with a card number never place an order from here. The
			// button label chooses between opening the address form and copying the card number
			// shown in otherInfoText.
			if (virtualGood || !TextUtils.isEmpty(cardNumber)) {
				if(exchangeButton.getText().equals("填写信息")){
					if(!addressFilled){
						Intent i = new Intent(ShopGoodDetail.this,FillAddressInfo.class);
						i.putExtra("orderId", good.getOrderId());
						startActivityForResult(i, REQUEST_CODE_FILL_ADDRESS);
					}
				}else{
					SystemUtils.copyStrToClipboard(ShopGoodDetail.this, otherInfoText.getText().toString());
					ToastUtils.showShort("卡号已成功复制！");
				}
				
			} else {
				// A stock of zero or less stops here with a toast, before login or balance are
				// checked.
				if (good.getTotal() <= 0) {
					exchangeLayout.setEnabled(true);
					ToastUtils.showShort("木有库存咯~");
					return;
				}
				if (UserCenter.getInstance().isLoggedIn()) {
					// When the price is above the current balance, a type 2 message dialog opens
					// and no order starts.
					if (good.getProgress() > BalanceManager.getInstance().getMoney()) {
						showMessageDialog("游币不足，先去赚游币吧！",2);
						return;
					}
					// Items that need extra user input go to SubmitInfoActivity first; an OK from
					// there reruns initPage.
					if(good.needsSubmitInfo()){
						Intent intent = new Intent();
						intent.setClass(ShopGoodDetail.this, SubmitInfoActivity.class);
						intent.putExtra("good", good);
						intent.putExtra("templateId", good.getTemplateId());
						intent.putExtra("price", good.getProgress());
						intent.putExtra("gfid", good.getCategory());
						intent.putExtra("productType", good.getCount());
						startActivityForResult(intent, REQUEST_CODE_SUBMIT_INFO);
					}else{
						// The button stays disabled while the confirm dialog is open.
						// onActivityResult enables it again on any result other than OK.
						exchangeButton.setEnabled(false);
						startExchangeDialog(good, 0, false);
					}
				} else {
					ToastUtils.showShort("请先登录！");
					LoginActivity.start2(ShopGoodDetail.this);
				}
			}
		}

	}

	/**
	 * Opens the confirm dialog for the item; its result comes back under
	 * REQUEST_CODE_EXCHANGE_CONFIRM.
	 */
	private void startExchangeDialog(Task good, int dialogType,
			boolean isAutoJump) {
		Intent intent = new Intent(this, GoodExchangeAffirmDialog.class);
		intent.putExtra("good", good);
		intent.putExtra("dialogType", dialogType);
		intent.putExtra("isSubmit", isAutoJump);
		startActivityForResult(intent,REQUEST_CODE_EXCHANGE_CONFIRM);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * 确认消息
	 * @param contentText
	 * @param dialogType
	 */
	private void showMessageDialog(String contentText, int dialogType) {
		// Uses the same dialog and request code as the confirm dialog, so its result also reaches
		// the confirm branch in onActivityResult.
		Intent intent = new Intent(this, GoodExchangeAffirmDialog.class);
		intent.putExtra("contentText",contentText);
		intent.putExtra("dialogType", dialogType);
		startActivityForResult(intent,REQUEST_CODE_EXCHANGE_CONFIRM);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initPage() {
		Intent intent = getIntent();

		// A task in the intent supplies the code, card number, virtual flag and title at once;
		// otherwise only the product code is known.
		if (intent.hasExtra("good")) {
			good = (Task) intent.getSerializableExtra("good");
			productCode = good.getLabel();
			cardNumber = good.getName();
			virtualGood = good.isVirtualGood();
			setPageTitle(good.getCode());
		} else {
			productCode = intent.getStringExtra("productCode");
		}
		inventoryText = (TextView) findViewById(R.id.prize_detail_inventory);
		TextView inventoryInfo = (TextView) findViewById(R.id.prize_inventory_text);
		instructionText = (TextView) findViewById(R.id.tv_instruction);
		instructionWebView = (WebView) findViewById(R.id.wb_indtruction);
		pagerIndicator = (PagerIndicatorIII) findViewById(R.id.slide_dots);
		WebSettings instructSettings = instructionWebView.getSettings();
		instructSettings.setJavaScriptEnabled(true);
		useExplainText = (TextView) findViewById(R.id.prize_detail_use_explain);
		useExplainWebView = (WebView) findViewById(R.id.wb_use_explain);
		WebSettings useExplainSettings = useExplainWebView.getSettings();
		useExplainSettings.setJavaScriptEnabled(true);

		currencyCostText = (TextView) findViewById(R.id.prize_detail_currency_cost);
		imagePager = (CircleViewPager) findViewById(R.id.shop_detail_image);
		LinearLayout inventoryList = (LinearLayout) findViewById(R.id.prize_detail_exchange_list);
		
		//兑换详情主界面宽高比
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		// The banner height is five eighths of the screen width; for example, 1080 px gives 675
		// px.
		screenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
		layout_params.height = screenWidth*5/8;
		imagePager.setLayoutParams(layout_params);
		
		exchangeLayout = (RelativeLayout) findViewById(R.id.prize_detail_exchange);
		LinearLayout ll_shop_detail_other_info = (LinearLayout) findViewById(R.id.ll_other_info);//填写地址或者复制卡号的父控件
		otherInfoText = (TextView) findViewById(R.id.tv_other_info);
		exchangeButton = (TextView) findViewById(R.id.tv_exchange_bottom_btn);
		downloadButton = (DownloadButtonLayoutV2) findViewById(R.id.tv_btn2);
		setButtonLayout(exchangeButton, true);
		
		// Virtual items hide all inventory views. The bottom layout is hidden when there is no
		// card number.
		if (virtualGood) {
			inventoryText.setVisibility(View.GONE);
			inventoryInfo.setVisibility(View.GONE);
			inventoryList.setVisibility(View.GONE);

			if (TextUtils.isEmpty(cardNumber)) {
				ll_shop_detail_other_info.setVisibility(View.GONE);
				exchangeLayout.setVisibility(View.GONE);
			} else {
				ll_shop_detail_other_info.setVisibility(View.VISIBLE);
				exchangeLayout.setVisibility(View.VISIBLE);
				otherInfoText.setText(cardNumber);
				exchangeButton.setText("复制卡号");
			}
			initAddressCallback();
			// When count is 1 and an order id is present, the order's address is checked.
			// Otherwise the layout is hidden, but a count of 0 shows it again with the copy label.
			if(good.getCount()==1 && good.getOrderId()!=null){
				addressCallback.queryOrder(good.getOrderId());
			}else{
				exchangeLayout.setVisibility(View.GONE);
			}
			if(good.getCount()==0){
				exchangeLayout.setVisibility(View.VISIBLE);
				exchangeButton.setText("复制卡号");
			}
		} else {
			ll_shop_detail_other_info.setVisibility(View.GONE);
			exchangeLayout.setVisibility(View.VISIBLE);
			exchangeButton.setText("我要兑换");
		}

		exchangeButton.setOnClickListener(new ExchangeClickListener());
		// It stays disabled until showGood or onResume enables it.
		exchangeLayout.setEnabled(false);
		
		initDownloadCallback();
		initGoodCallback();
		
		initExchangeCallback();
		initPayCallback();
		// Non-virtual items fire both requests with productCode. Virtual items are rendered at
		// once from the intent's task, so they must have come through start with a Task.
		if (!virtualGood) {
			showLoading();
			clearMessage();
			hideLoading();
			downloadCallback.loadGamesByProductCode(productCode);
			goodCallback.queryProductByCode(productCode);
		} else {
			showGood(good);
		}
	}

	private void showPrizeList() {
		// The fragment is created and added once, with the current productCode; later calls only
		// refresh it. A dead activity is skipped so that no fragment commit runs on it.
		if (BaseActivity.isActivityAlive(this)) {
			if (prizeListFragment == null) {
				prizeListFragment = new PrizeListFragment();
				prizeListFragment.setExchangeId(productCode);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(com.privara.R.id.fl_exchange_list, prizeListFragment)
						.commit();
			} else {
				prizeListFragment.refresh();
			}
		}
	}
	
	private void initAddressCallback() {
		addressCallback = new AddressCheckScheduler() {
			
			@Override
			protected void onAddressChecked(boolean complete) {
				// The result is stored first so that the click listener can read it. Either way
				// the layout is shown: incomplete shows the fill-info label, and complete shows a
				// disabled submitted label.
				addressFilled = complete;				
				if (!complete) {
					exchangeLayout.setVisibility(View.VISIBLE);
					exchangeButton.setText("填写信息");
				}else{
					exchangeLayout.setVisibility(View.VISIBLE);
					exchangeButton.setText("已提交");
					exchangeButton.setEnabled(false);
				}
			}
			
			@Override
			protected void onFailed(int errorCode, String msg) {
				ToastUtils.showShort(msg);
				// A failed check shows the server message and hides the bottom layout.
				exchangeLayout.setVisibility(View.GONE);
			}
		};
	}
	private void initExchangeCallback() {
		exchangeCallback = new PlaceOrderScheduler() {

			@Override
			protected void onPlaceOrderError(int code, final String message) {
				showMessageDialog(message, 2);
			}

			// The new order id is stored and passed at once to the pay callback with the current
			// user id.
			protected void handleOrderId(String orderId, boolean cached) {
				ShopGoodDetail.this.orderId = orderId;
				exchangeRecordCallback.payOrderNewPlatform(ShopGoodDetail.this.orderId,UserCenter.getCurrentUid());
			}

			@Override
			protected void onSuccess(Object result, boolean cached) {
				handleOrderId((String) result, cached);
			}
		};
	}
	
	@Override
	public void onRightItemClick(int type) {
		// The share menu is built on the first tap and reused after that, so it keeps the product
		// code it was built with.
		if (null == exchangeDialog){
			exchangeDialog = new ShareMenu(this, 12,productCode);
		}
		exchangeDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SUBMIT_INFO:
			if(resultCode == RESULT_OK){
				initPage();
			}
			break;
		case REQUEST_CODE_EXCHANGE_CONFIRM:
			if (resultCode == RESULT_OK) {
				// An OK from the dialog places an order for the item's category. Any other result
				// lets the user tap again.
				exchangeCallback.placeOrder(good.getCategory(),
						UserCenter.getCurrentUid());
			} else {
				exchangeButton.setEnabled(true);
			}
			break;
		case REQUEST_CODE_FILL_ADDRESS:
			if (resultCode == RESULT_OK) {
				// A submitted address locks the button; a cancelled form enables it and shows the
				// layout again.
				exchangeButton.setText("已提交");
				exchangeButton.setEnabled(false);
			} else {
				exchangeButton.setEnabled(true);
				exchangeLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_shop_prize_detail);
		// The loading view is shown before initPage, which may replace it at once for a virtual
		// item.
		showLoading();
		initTitleBar();
		setRightItemIcon(R.drawable.ic_share);
		initPage();
	}

	@Override
	protected void onDestroy() {
		// Stops the banner auto-scroll that showGood started for items with more than one image.
		imagePager.shutDownScheduledExecutorService();
		super.onDestroy();
	}
	
	/**
	 * Builds a download task from the game header. The header's category is used as the download
	 * URL, so an empty category leaves only the exchange button. The version name comes from the
	 * size field and the version code is fixed at 0.
	 */
	class DownloadInfoLoader extends GameHeaderScheduler{
		
		protected void handleDownloadInfo(Game headerObject, boolean cached) {
			if (TextUtils.isEmpty(headerObject.getCategory())) {
				setButtonLayout(exchangeButton, true);
				downloadButton.setVisibility(View.GONE);
			} else {
				DownloadTask task = DownloadManager2.getInstance().createTask();
				task.setAppId(headerObject.getGameId());
				task.setIconUrl(headerObject.getIconUrl());
				task.setAppName(headerObject.getTitle());
				// The thumbnail is set as the extra tag only when present; otherwise the task
				// keeps its default.
				if(headerObject.getThumbnailUrl()!=null)task.setExtraTag(headerObject.getThumbnailUrl());
				task.setDownloadUrl(headerObject.getCategory());
				task.setVersionName(headerObject.getSize());
				task.setVersionCode(0);

				setButtonLayout(exchangeButton, false);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.bind(task);
			}
			hideEmptyView();
			showProgress();
			hideLoading();
		}
		
		@Override
		protected void onFailed(int errorCode, String msg) {
			setButtonLayout(exchangeButton, true);
			downloadButton.setVisibility(View.GONE);
			hideEmptyView();
			showProgress();
			hideLoading();
		}

		@Override
		protected void onSuccess(Object result, boolean cached) {
			handleDownloadInfo((Game) result, cached);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The exchange layout is enabled again on every resume, even before the item has loaded.
		exchangeLayout.setEnabled(true);
	}
	
	
	@Override
	public void hideEmptyView() {
		super.hideEmptyView();
	}
}
