/*
 * Shows a form carried inside a chat command message, lets the user fill it in, and submits it to
 * one of two backends. start places the message and its view holder in static fields before
 * launching, and onCreate finishes at once if no message is present. parseForm turns the payload's
 * JSON keys into sorted FormItem rows and a map of hidden fields. onClick validates the fields,
 * remembers some answers in preferences, and sends everything through ChargeInfoScheduler or
 * LotteryShareScheduler depending on the message subtype. Both report to onSubmitResult, which on
 * success writes the answers back into the message JSON and redraws the chat row.
 */
package com.privara.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.MyListView;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.libs.http.Params;
import com.privara.module.activity.LotteryShareScheduler;
import com.privara.module.callback.ChargeInfoScheduler;
import com.privara.module.chat.data.ChatMessageViewHolder;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinInfoActivity extends DataLoadActivity implements View.OnClickListener {

	/**
	 * These are passed through static fields rather than the Intent. A later start call replaces
	 * them, and they are cleared on success and on back or left-item exits.
	 */
	private static ChatMessage formDataSource = null;
	private static ChatMessageViewHolder chatSubmitter = null;

	public static void start(Activity activity, ChatMessage data,
			ChatMessageViewHolder holder) {
		formDataSource = data;
		chatSubmitter = holder;
		Intent intent = new Intent();
		intent.setClass(activity, JoinInfoActivity.class);
		activity.startActivity(intent);
	}

	public static class FormItem {
		public String label;
		public String value;
		public String key;
		/**
		 * -1 means the key had no numeric suffix. Such items sort before every suffixed item.
		 */
		public int index = -1;

		public FormItem(String key, String label, String value) {
			this.key = key;
			this.label = label;
			this.value = value;
		}
	}

	private List<FormItem> formItems = null;// 输入框的值
	private Map<String, String> hiddenFields = null;// 隐藏的值
	private TextView submitButton;

	/**
	 * The message subtype that selects the charge submitter. Any other subtype uses the share
	 * submitter.
	 */
	private static final int PARAM_CHARGE = 65545;
	private LotteryShareScheduler shareSubmitter = null;
	private ChargeInfoScheduler chargeSubmitter = null;
	private JSONObject formJson = null;

	/**
	 * Sorts ascending by key suffix, so rows appear as name_1, qq_2, addr_3 whatever order the
	 * JSON keys come in.
	 */
	private final Comparator<FormItem> itemComparator = new Comparator<FormItem>() {
		public int compareItems(FormItem v, FormItem v2) {
			return v.index - v2.index;
		}

		@Override
		public int compare(FormItem lhs, FormItem rhs) {
			return compareItems(lhs, rhs);
		}
	};

	/**
	 * Parses the digits after the last underscore. "qq_2" gives 2 and "qq" gives -1. "a_b" fails
	 * parseInt, is logged, and gives -1; a null string also ends in -1 through the catch.
	 */
	private int parseIndex(String str) {
		try {
			if (str.contains("_")) {
				return Integer.parseInt(str.substring(
						str.lastIndexOf("_") + 1, str.length()));
			}
		} catch (Exception e) {
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
		return -1;
	}

	/**
	 * Cuts at the last underscore: "qq_2" becomes "qq" and "addr_x_3" becomes "addr_x". A string
	 * without an underscore comes back unchanged.
	 */
	private String stripIndex(String str) {
		try {
			if (str.contains("_")) {
				return str.substring(0, str.lastIndexOf("_"));
			}
		} catch (Exception e) {
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
		return str;
	}

	/**
	 * On code 0, marks the form as submitted and stores each answer as key_index →
	 * "label_____value". For example, "qq_2" becomes "QQ号_____12345", the same format
	 * parseForm splits when the status is non-zero. Code 500 means the form was already
	 * submitted.
	 */
	private void onSubmitResult(int retCode) {
		// Success also needs the holder. With chatSubmitter null, even code 0 falls to the else
		// branch and shows the failure toast.
		if (retCode == 0 && chatSubmitter != null) {
			try {
				formJson.put("_ctl_status", 1);
				for (FormItem item : formItems) {
					String key = item.key + "_" + item.index;
					String value = item.label + "_____" + item.value;
					formJson.put(key, value);
				}

				// Rewrites the message body in place and saves it through the conversation. When
				// the form is opened again, parseForm sees status 1 and leaves the button
				// disabled.
				CommandBody body = (CommandBody) formDataSource.getBody();
				body.setText(formJson.toString());
				chatSubmitter.getAdapter().getConversation().updateMessage(formDataSource);
				chatSubmitter.bindContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			formDataSource = null;
			chatSubmitter = null;
			this.finish();
		} else {
			hideLoading();
			if (500 == retCode) {
				ToastUtils.showShort("不能重复提交了！");
			} else {
				ToastUtils.showShort("提交失败！");
			}
		}
	}

	/**
	 * parseForm must run first, because it fills formItems and formStatus, which the adapter
	 * and the button state read. Both callbacks exist before the button gets its listener.
	 */
	private void initForm() {
		parseForm();

		createShareSubmitter();
		createChargeSubmitter();

		showSearchText("信息提交");

		MyListView listView = (MyListView) findViewById(R.id.join_info_lv);
		JoinInfoAdapter adapter = new JoinInfoAdapter(this, formStatus);
		adapter.setData(formItems);
		listView.setAdapter(adapter);

		submitButton = (TextView) findViewById(R.id.info_submit_btn);
		submitButton.setOnClickListener(this);

		// The button is enabled only for a form whose status is 0, meaning not yet submitted.
		if (formStatus == 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Holds remembered answers keyed by bare field key. onCreate assigns it before initForm,
	 * because parseForm reads it.
	 */
	private SharedPreferences prefs = null;
	private int formMode = PARAM_CHARGE;
	private int formStatus = 0;

	/**
	 * Any exception stops parsing but keeps the items gathered so far. Examples are a missing
	 * "_ctl_status" or a submitted value without "_____". For instance, "name_1":"Name" at status
	 * 0 yields key "name", index 1, label "Name", and a value prefilled from prefs under "name".
	 */
	private void parseForm() {
		formItems = new ArrayList<FormItem>();
		hiddenFields = new HashMap<String, String>();
		try {
			CommandBody body = (CommandBody) formDataSource.getBody();
			formJson = body.getPayload();
			formMode = body.getSubType();
			formStatus = formJson.getInt("_ctl_status");
			Iterator<String> fields = formJson.keys();
			while (fields.hasNext()) {
				final String fieldKey = fields.next();
				// These keys are message metadata, not form fields.
				if (!fieldKey.equals("type") && !fieldKey.equals("title")
						&& !fieldKey.equals("img") && !fieldKey.equals("msg")
						&& !fieldKey.equals("_ctl_status")) {
					FormItem item = new FormItem("", "", "");
					item.index = parseIndex(fieldKey);
					item.key = stripIndex(fieldKey);
					String fieldValue = formJson.getString(fieldKey);
					// Hidden fields keep their full key, for example "order_hidden". The key and
					// index just computed for the item are discarded.
					if (fieldKey.endsWith("_hidden")) {
						hiddenFields.put(fieldKey, fieldValue);
						continue;
					}
					// For an unsubmitted form, the JSON value is the label. For a submitted form,
					// the value is "label_____value": index 0 becomes the label and index 1 the
					// answer.
					if (formStatus == 0) {
						item.label = fieldValue;
						item.value = prefs.getString(item.key, "");
					} else {
						String[] values = fieldValue.split("_____");
						item.value = values[1];
						item.label = values[0];
					}
					formItems.add(item);
					// Sorting after each add leaves the list fully ordered once the loop ends.
					Collections.sort(formItems, itemComparator);
				}
			}
		} catch (Exception e) {
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
	}

	private void createShareSubmitter() {
		shareSubmitter = new LotteryShareScheduler() {

			@Override
			protected void onFailed(int paramInt, String paramString) {
				hideLoading();
				submitButton.setEnabled(true);
				ToastUtils.showShort(paramString);
				// Passes the failure code on, so a second toast can follow the server message.
				onSubmitResult(paramInt);
			}

			@Override
			protected void onSuccess() {
				hideLoading();
				submitButton.setEnabled(true);
				ToastUtils.showShort("提交成功");
				onSubmitResult(0);
			}
		};
	}

	private void createChargeSubmitter() {
		chargeSubmitter = new ChargeInfoScheduler() {

			@Override
			protected void onChargeResult(int retCode, String retMsg) {
				hideLoading();
				submitButton.setEnabled(true);
				ToastUtils.showShort(retMsg);
				// retCode 0 counts as success in onSubmitResult.
				onSubmitResult(retCode);
			}
		};
	}

	@Override
	public void onLeftItemClick(int paramInt) {
		// Clears the static handoff so the message and holder are not kept after leaving without
		// submitting.
		formDataSource = null;
		chatSubmitter = null;
		super.onLeftItemClick(paramInt);
	}

	@Override
	public void onBackPressed() {
		formDataSource = null;
		chatSubmitter = null;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.info_submit_btn:

			// A blank field, after trimming, aborts with a toast before anything is sent.
			// Preference edits already queued for earlier fields are dropped, because apply only
			// runs after the loop.
			Params params = Params.optain();
			SharedPreferences.Editor editor = prefs.edit();
			for (final FormItem mFormItem : formItems) {
				String val = mFormItem.value.trim();
				if (!TextUtils.isEmpty(val)) {
					String key = mFormItem.label;
					// Only fields whose labels contain these texts are remembered. They are stored
					// under the bare key that parseForm reads back.
					if (key.contains("QQ号") || key.contains("手机号")
							|| key.contains("收货地址")) {
						editor.putString(mFormItem.key, val);
					}
					// The charge backend gets bare keys such as "qq". The share backend gets
					// suffixed keys such as "qq_2".
					if (formMode == PARAM_CHARGE) {
						params.add(mFormItem.key, val);
					} else {
						params.add(mFormItem.key + "_" + mFormItem.index, val);
					}
				} else {
					ToastUtils.showLong("要全部填完才能提交喔！");
					return;
				}
			}
			editor.apply();

			if (hiddenFields.size() > 0) {
				Iterator<String> hiddenKeys = hiddenFields.keySet().iterator();
				while (hiddenKeys.hasNext()) {
					final String fieldKey = hiddenKeys.next();
					// For the charge backend, hidden keys are stripped of their last segment:
					// "order_hidden" is sent as "order". The share backend gets the full key.
					if (formMode == PARAM_CHARGE) {
						params.add(stripIndex(fieldKey),
								hiddenFields.get(fieldKey) == null ? ""
										: hiddenFields.get(fieldKey));
					} else {
						params.add(fieldKey,
								hiddenFields.get(fieldKey) == null ? ""
										: hiddenFields.get(fieldKey));
					}
				}
			}
			params.add("uid", UserCenter.getCurrentUid());

			if (formMode == PARAM_CHARGE) {
				chargeSubmitter.submitChargeInfo(params);
			} else {
				shareSubmitter.submitShareInfo(params);
			}

			// The button stays disabled and loading stays visible until a scheduler callback
			// re-enables the button.
			submitButton.setEnabled(false);
			showLoading();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.at_activity_join_info);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		prefs = PrefsManager.getChargeValuesPrefs();

		if (formDataSource != null) {
			initForm();
		} else {
			finish();
		}
	}
}
