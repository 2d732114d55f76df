/*
 * A form list adapter: each row shows a TemplateDetail key as its title and an editable field,
 * except the row whose key is "城市", which shows read-only text taken from fillValue. setFillValue
 * stores that text and redraws, and getView then copies it into the matching item. Typing in any
 * field goes through the row holder's TextWatcher, which writes the text back into the item at the
 * holder's current position. The items therefore end up holding what the user typed.
 */
package com.privara.activity.shop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.model2.TemplateDetail;
import com.privara.libs.base.adapter.Adapter;
import com.privara.common.widget.ClearEditText;

class FillInfoAdapter extends Adapter<TemplateDetail> {

	private String fillValue = "";

	public FillInfoAdapter(Context context) {
		super(context);
	}

	public void setFillValue(String value) {
		this.fillValue = value;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FillInfoHolder holder;
		TemplateDetail templateDetail = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.at_join_activity_info_item, null);
			holder = new FillInfoHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.join_activity_text);
			holder.inputView = (ClearEditText) convertView.findViewById(R.id.join_activity_edittext);
			holder.locationView = (TextView) convertView.findViewById(R.id.fill_info_location_text);
			// The watcher is attached only when a row view is first created. Recycled views keep
			// the same holder, so attaching it on every bind would stack duplicate listeners.
			holder.bindWatcher();
			convertView.setTag(holder);
		} else {
			holder = (FillInfoHolder) convertView.getTag();
		}

		// Must be set before the setText call below. That call fires onTextChanged, and a stale
		// position would write this row's text into the item of the row the view last showed.
		holder.position = position;
		if (templateDetail.getDetailKey().equals("城市")) {
			// The city item's value is overwritten from fillValue on every bind, so anything set
			// on it elsewhere does not survive a redraw.
			templateDetail.setDetailValue(fillValue);
			holder.locationView.setText(fillValue);
			holder.locationView.setVisibility(View.VISIBLE);
			holder.inputView.setVisibility(View.GONE);
		} else {
			holder.locationView.setVisibility(View.GONE);
			holder.inputView.setVisibility(View.VISIBLE);
		}

		if (templateDetail.getDetailKey().equals("地址")) {
			holder.inputView.setHint("xx街道 xx小区 xx号 xx室 请尽量详细哦");
		} else {
			holder.inputView.setHint("");
		}
		holder.titleView.setText(templateDetail.getDetailKey());
		holder.inputView.setFocusable(true);
		holder.inputView.setFocusableInTouchMode(true);
		holder.inputView.setText(templateDetail.getDetailValue() == null ? "" : templateDetail.getDetailValue());
		return convertView;
	}

	class FillInfoHolder implements TextWatcher {
		TextView titleView;
		ClearEditText inputView;
		TextView locationView;

		int position;

		public void bindWatcher() {
			inputView.addTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			TemplateDetail item = getItem(position);
			// The text is copied into a new String rather than keeping the live CharSequence, and
			// null becomes "".
			item.setDetailValue(new StringBuilder(s == null ? "" : s).toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
