/*
 * Lists form fields, each row showing an item's label and an edit box whose typing is written
 * straight back into that item's value. The row tag is an InfoTextWatcher that serves as both view
 * holder and listener. It is attached to the edit box once, at inflation. getView then updates its
 * position on every bind, so edits land on the item the row currently shows. The flag passed to
 * the constructor decides whether the edit boxes can take focus.
 */
package com.privara.activity.more;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.common.widget.ClearEditText;

class JoinInfoAdapter extends Adapter<JoinInfoActivity.FormItem> {
	class InfoTextWatcher implements TextWatcher {
		int position;
		TextView titleView;
		ClearEditText editView;

		public void bindWatcher() {
			editView.addTextChangedListener(this);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The setText in getView also fires this callback, which writes the item's own value
			// back to it. That is only correct because getView sets position before calling
			// setText. A null sequence is stored as an empty string.
			getItem(position).value = new StringBuilder(s == null ? "" : s)
					.toString();
		}
	}

	private final LayoutInflater inflater;
	/**
	 * 0 keeps the edit boxes focusable; any other value makes them non-focusable.
	 */
	private int editable = 0;// 默认可编辑

	public JoinInfoAdapter(Context context,int editable) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.editable = editable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JoinInfoActivity.FormItem item = getItem(position);
		InfoTextWatcher holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.at_join_activity_info_item, null);
			holder = new InfoTextWatcher();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.join_activity_text);
			holder.editView = (ClearEditText) convertView
					.findViewById(R.id.join_activity_edittext);
			holder.bindWatcher();
			convertView.setTag(holder);
		} else {
			holder = (InfoTextWatcher) convertView.getTag();
		}
		// Must precede setText below, since setText triggers onTextChanged for this position.
		holder.position = position;
		holder.titleView.setText(item.label);
		if (editable == 0) {
			holder.editView.setFocusable(true);    
			holder.editView.setFocusableInTouchMode(true);
		}else {
			holder.editView.setFocusable(false);
			holder.editView.setFocusableInTouchMode(false);
		}
		// A null value is shown as an empty field.
		holder.editView.setText(item.value == null ? "" : item.value);
		return convertView;
	}
}
