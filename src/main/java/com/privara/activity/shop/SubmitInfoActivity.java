/*
 * Collects the details a product order needs, then places and pays for the order. A template
 * request returns the fields to fill, which are sorted and shown in the list; tapping the city row
 * opens a location picker whose result fills that row. Submitting checks required fields and opens
 * a confirmation dialog for a result. Confirming there builds a JSON object of field key to value
 * and places the order, and the returned token is then used to pay. Outcomes of both steps are
 * shown through the same dialog: type 1 on success, type 2 with the message on errors.
 */
package com.privara.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.base.widget.MyListView;
import com.privara.model2.Task;
import com.privara.model2.TemplateDetail;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.mall2.PayOrderProductScheduler;
import com.privara.module.mall2.PlaceOrderScheduler;
import com.privara.module.mall2.ProductTemplateScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitInfoActivity extends DataLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_LOCATION = 123;
	public static final int REQUEST_CODE_AFFIRM = 124;

	private List<TemplateDetail> infoItems = null;
	private TemplateDetail selectedItem;
	private Map<String, String> valueMap = null;
	private FillInfoAdapter infoAdapter;
	private TextView submitButton;
	private ProductTemplateScheduler infoLoader = null;
	private PlaceOrderScheduler submitLoader;
	private PayOrderProductScheduler confirmLoader;
	private String gfid = null;
	private Task good = null;
	private String templateId = null;
	private String submitToken = null;
	private int productType;

	public static void start(Activity activity, Task task, String templateId, String gfid, int price, int productType) {
		Intent intent = new Intent();
		intent.setClass(activity, SubmitInfoActivity.class);
		intent.putExtra("good", task);
		intent.putExtra("templateId", templateId);
		intent.putExtra("price", price);
		intent.putExtra("gfid", gfid);
		intent.putExtra("productType", productType);
		activity.startActivity(intent);
	}

	private void initSubmitLoader() {
		submitLoader = new PlaceOrderScheduler() {

			@Override
			protected void onPlaceOrderError(int code, String msg) {
				GoodExchangeAffirmDialog.start(SubmitInfoActivity.this, msg, 2, true);
			}

			@Override
			protected void onSuccess(Object resultObj, boolean fromCache) {
				// The result is the order token, and payment is requested right away with it and
				// the current user id. confirmLoader must already exist at this point, which
				// initViews() ensures.
				submitToken = (String) resultObj;
				confirmLoader.payOrderNewPlatform(submitToken, UserCenter.getCurrentUid());
			}

		};
	}

	private void initConfirmLoader() {
		confirmLoader = new PayOrderProductScheduler() {

			@Override
			protected void onProductInfo(String productInfo) {
				GoodExchangeAffirmDialog.start(SubmitInfoActivity.this, "", 1, true);
				// 刷新余额
				BalanceManager.getInstance().refreshBalances();
			}

			@Override
			protected void onPayError(int code, String msg) {
				GoodExchangeAffirmDialog.start(SubmitInfoActivity.this, msg, 2, true);
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_activity_join_info);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		templateId = getIntent().getStringExtra("templateId");
		good = (Task) getIntent().getSerializableExtra("good");
		gfid = getIntent().getStringExtra("gfid");
		// productType defaults to -1 when the intent carries no such extra.
		productType = getIntent().getIntExtra("productType", -1);
		initViews();
	}

	private void initViews() {
		showSearchText("填写详细信息并购买");
		// The loaders are created before loadTemplate() so the template callback and the later
		// place-and-pay chain have their objects.
		initSubmitLoader();
		initConfirmLoader();
		initInfoLoader();

		MyListView listView = (MyListView) findViewById(R.id.join_info_lv);
		infoAdapter = new FillInfoAdapter(this);
		listView.setAdapter(infoAdapter);
		submitButton = (TextView) findViewById(R.id.info_submit_btn);
		submitButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		loadTemplate();
	}

	private void initInfoLoader() {
		infoLoader = new ProductTemplateScheduler() {

			@Override
			protected void onSuccess(List<TemplateDetail> details, boolean fromCache, boolean flag) {
				hideLoading();
				showContent();
				bindItems(details);
			}

			@Override
			protected void onFailed(int errorCode, String errorDesc) {
				hideLoading();
				showErrorView();
			}

		};
	}
	
	private void loadTemplate() {
		showLoading();
		hideContent();
		hideErrorView();
		// valueMap is created here before the request, and bindItems() relies on it existing when
		// it clears and refills it.
		valueMap = new HashMap<>();
		infoLoader.requestTemplate(UserCenter.getCurrentUid(), templateId, productType);
	}

	private void bindItems(List<TemplateDetail> items) {
		infoItems = items;
		if (items != null) {
			valueMap.clear();
			for (int i = 0; i < items.size(); i++) {
				TemplateDetail item = items.get(i);
				String itemKey = item.getDetailKey();
				String itemValue = item.getDetailValue();
				// A later item with the same detail key overwrites the earlier value.
				valueMap.put(itemKey, itemValue);
			}
			// infoItems is sorted in place, ascending by getSort(), before the adapter gets it, so
			// a click position in onItemClick() indexes the same order.
			Collections.sort(infoItems, itemComparator);
			infoAdapter.setData(infoItems);
		}
	}

	private final Comparator<TemplateDetail> itemComparator = new Comparator<TemplateDetail>() {

		@Override
		public int compare(TemplateDetail lhs, TemplateDetail rhs) {
			return lhs.getSort() - rhs.getSort();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (infoItems != null) {
			selectedItem = infoItems.get(position);
			// Only the row keyed by the city label opens the picker; tapping any other row does
			// nothing here.
			if (selectedItem.getDetailKey().equals("城市")) {
				startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_CODE_LOCATION);
				overridePendingTransition(R.anim.fade_in, 0);
			}
		}
	}

	private boolean areRequiredFieldsFilled() {
		if (infoItems == null) {
			return false;
		}
		for (int i = 0; i < infoItems.size(); i++) {
			TemplateDetail item = infoItems.get(i);
			// Only items flagged by getNotNull() are checked; an empty or null value in one of
			// them blocks submission. With no template loaded, nothing can be submitted.
			if (item.getNotNull() && TextUtils.isEmpty(item.getDetailValue())) {
				return false;
			}
		}
		return true;
	}

	private JSONObject buildOrderJson() {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < infoItems.size(); i++) {
				TemplateDetail item = infoItems.get(i);
				object.put(item.getDetailKey(), item.getDetailValue());
			}
		} catch (Exception ex) {
			DebugLogger.logErrorWithThrowable(ex, ex.getMessage());
			object = null;
		}
		return object;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_LOCATION:
			if (resultCode == RESULT_OK) {
				SharedPreferences preferences = PrefsManager.getAccountPrefs();
				String province = preferences.getString("province", "");
				String city = preferences.getString("city", "");
				String district = preferences.getString("district", "");
				// Province, city and district from the account preferences are joined with
				// hyphens, as in "P-C-D". A missing part stays empty, giving "P--D".
				String formartCity = province + "-" + city + "-" + district;
				infoAdapter.setFillValue(formartCity);
			}
			break;
		case REQUEST_CODE_AFFIRM:
			// result codes sent back by GoodExchangeAffirmDialog
			if (resultCode == GoodExchangeAffirmDialog.RESULT_SUCCESS_CLOSE) {
				// The dialog closed after a successful purchase, so this screen finishes and
				// reports RESULT_OK to its caller.
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == GoodExchangeAffirmDialog.RESULT_CANCEL_SUBMIT) {
				// Cancelling re-enables the button that onClick() disabled.
				submitButton.setEnabled(true);
			} else if (resultCode == GoodExchangeAffirmDialog.RESULT_CONFIRM_SUBMIT) {
				JSONObject object = buildOrderJson();
				// The button stays disabled while the order is placed and paid.
				submitLoader.placeOrderWithAddress(gfid, UserCenter.getCurrentUid(), object.toString());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_submit_btn:
			if (areRequiredFieldsFilled()) {
				// Disabling the button keeps a second dialog from opening while the first is
				// shown; onActivityResult() re-enables it only on cancel.
				submitButton.setEnabled(false);
				Intent intent = new Intent(this, GoodExchangeAffirmDialog.class);
				intent.putExtra("good", good);
				intent.putExtra("dialogType", 0);
				intent.putExtra("isSubmit", true);
				startActivityForResult(intent, REQUEST_CODE_AFFIRM);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				submitButton.setEnabled(true);
				ToastUtils.showLong("请填写完整的信息!");
			}
			break;
		}
	}
}
