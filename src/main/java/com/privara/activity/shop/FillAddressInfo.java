/*
 * Collects a delivery address for the order whose id arrives in the "orderId" extra and submits it
 * through an AddressUpdateScheduler. Tapping the city field opens LocationActivity, and the chosen
 * province, city and district are read back from the account preferences. Submitting first checks
 * that all five fields are non-empty, then sends the fields as one JSON string. The button stays
 * disabled until the callback answers. Only a successful reply sets RESULT_OK and closes the
 * screen.
 */
package com.privara.activity.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.common.widget.ClearEditText;
import com.privara.module.mall2.AddressUpdateScheduler;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写地址信息
 *
 */
public class FillAddressInfo extends BaseActivity implements View.OnClickListener{

	private ClearEditText receivingEdit;
	private TextView cityText;
	private ClearEditText detailAddressEdit;
	private ClearEditText telephoneEdit;
	private ClearEditText remarksEdit;
	private TextView submitButton;
	private String orderId;
	private AddressUpdateScheduler submitCallback = null;
	/**
	 * Request code that lets onActivityResult recognise the reply from the location picker.
	 */
	private static final int REQUEST_CITY = 0x65;

	private void initViews() {
		// getStringExtra returns null when the extra is absent, and that null would be passed
		// unchanged to updateAddress.
		orderId=getIntent().getStringExtra("orderId");
		receivingEdit = (ClearEditText) findViewById(R.id.receiving);
		cityText = (TextView) findViewById(R.id.city);
		detailAddressEdit = (ClearEditText) findViewById(R.id.detail_address);
		telephoneEdit = (ClearEditText) findViewById(R.id.telephone);
		remarksEdit = (ClearEditText) findViewById(R.id.remarks);
		submitButton = (TextView) findViewById(R.id.address_submit_btn);
		cityText.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// The callback is created once here and reused by every submit tap.
		initSubmitCallback();
	}
	
	private void initSubmitCallback(){
		
		submitCallback = new AddressUpdateScheduler() {
			

			// Re-enables the button before anything else so a failed submit can be retried; on
			// failure the activity stays open with RESULT_CANCELED recorded.
			protected void handleResult(Boolean success, boolean isFromCache) {
				submitButton.setEnabled(true);
				if(success){
					ToastUtils.showShort("提交成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					ToastUtils.showShort("提交失败！");
					setResult(RESULT_CANCELED);
				}
			}

			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				submitButton.setEnabled(true);
				ToastUtils.showShort(errorMsg);
				setResult(RESULT_CANCELED);
			}

			@Override
			protected void onSuccess(Object result, boolean isFromCache) {
				// The scheduler's result is expected to be a Boolean success flag.
				handleResult((Boolean)result, isFromCache);
			}
		};
	}

	

	private JSONObject buildAddressJson() {
		JSONObject address = new JSONObject();
		try {
			// JSONObject.put returns the same object, so the five fields are chained into one
			// object keyed by their Chinese labels.
			address.put("收货人", receivingEdit.getText().toString())
			.put("城市", cityText.getText().toString())
			.put("详细地址", detailAddressEdit.getText().toString())
			.put("手机号", telephoneEdit.getText().toString())
			.put("备注", remarksEdit.getText().toString());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}

	private boolean areAllFieldsFilled(){
		// True only when every field, remarks included, has text; for example an empty remarks
		// field gives false and the "fill in everything" toast.
		return receivingEdit.length()==0?false:(cityText.length()==0?false:(detailAddressEdit.length()==0?false
				:(telephoneEdit.length()==0?false:(remarksEdit.length()==0?false:true))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CITY:
			if(resultCode==RESULT_OK){
				SharedPreferences spref=PrefsManager.getAccountPrefs();
				
				// Built from preferences rather than the returned Intent; for example province A,
				// city B, district C gives "A-B-C", and missing keys give empty parts such as
				// "--".
				String containProvince =spref.getString("province", "")+"-"+spref.getString("city", "")+"-"+spref.getString("district", "");
				cityText.setText(containProvince);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_submit_btn:
			
			if(areAllFieldsFilled()){
				// Disabled here so repeated taps cannot send duplicate requests; both callback
				// paths enable it again.
				submitButton.setEnabled(false);
				final JSONObject address = buildAddressJson();
				System.out.println("orderId::::::"+orderId+"..,...address:::::"+address.toString());
				submitCallback.updateAddress(orderId, address.toString());
			}else{
				submitButton.setEnabled(true);
				ToastUtils.showLong("请填写完整的信息!");
			}
			
			break;
		case R.id.city:
			startActivityForResult(new Intent(this,LocationActivity.class), REQUEST_CITY);
			// Fades the picker in; 0 leaves this screen without an exit animation.
			overridePendingTransition(R.anim.fade_in, 0);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_fill_address_info);
		initViews();
		showSearchText("填写收货地址");
	}
}
