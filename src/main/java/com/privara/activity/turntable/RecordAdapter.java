/*
 * Feeds a list of Task records into rows that show each record's code and date. Rows are reused
 * through a tag-held ViewHolder, and no row is enabled.
 */
package com.privara.activity.turntable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.model2.Task;

class RecordAdapter extends Adapter<Task> {

	public RecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated only when there is no recycled view to reuse. A recycled view
		// already carries its ViewHolder in its tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.at_lucky_record_item, null);

			holder = new ViewHolder();
			holder.goodsName = (TextView) convertView.findViewById(R.id.yxd_my_goods);
			holder.dateText = (TextView) convertView.findViewById(R.id.yxd_date);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Task item = getItem(position);
		holder.goodsName.setText(item.getCode());
		holder.dateText.setText(item.getDate());
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false for every position, so no row reacts to taps or selection.
		return false;
	}

	private class ViewHolder {
		TextView goodsName, dateText;
	}

}
