/*
 * Renders each row of the currency history list. The item's subtitle is parsed as a timestamp and
 * shown as a relative-date string, the signed order value becomes the coloured amount, and the
 * title becomes the source text. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so view lookups run only when a row is first inflated.
 */
package com.privara.activity.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DateUtils;
import com.privara.model.ItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 游币记录列表
 * </p>
 */
class CurrencyRecordAdapter extends Adapter<ItemInfo> {
	/**
	 * Holds the three TextViews of one row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView amountView;
		TextView sourceView;
		TextView dateView;
	}

	public CurrencyRecordAdapter(Context context) {
		super(context);
	}

	/**
	 * Tries the text pattern first, then falls back to reading the string as epoch milliseconds,
	 * so "1500" becomes 1.5 seconds after the epoch. Returns null when neither form works,
	 * including for a null string, because Long.valueOf(null) throws NumberFormatException.
	 */
	private Date parseDate(String date) {
		Date dateTemp = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		try {
			dateTemp = sdf.parse(date);
		} catch (Exception e) {
			// 非日期格式时按毫秒时间戳解析
			try {
				long data = Long.valueOf(date);
				dateTemp = new Date(data);
			} catch (NumberFormatException ignored) {
				dateTemp = null;
			}
		}
		return dateTemp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo itemData = getItem(position);
		ViewHolder listViewHolder=null;
		if (convertView == null) {
			listViewHolder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.currency_record_list, null);
			listViewHolder.amountView = (TextView) convertView
					.findViewById(R.id.tv_record_number);
			listViewHolder.sourceView = (TextView) convertView
					.findViewById(R.id.tv_record_source);
			listViewHolder.dateView = (TextView) convertView
					.findViewById(R.id.tv_record_date);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// When the subtitle does not parse, the date view is left untouched, so a recycled row
		// keeps its previous text.
		Date parseDate = this.parseDate(itemData.getSubtitle());
		if (parseDate != null) {
			String dateDistanceString = DateUtils.getDateDistanceString(parseDate);
			if (dateDistanceString.length()<10) {
				listViewHolder.dateView.setTextSize(12);
			}else {
				listViewHolder.dateView.setTextSize(12);
			}
			listViewHolder.dateView.setText(String.format("%s", dateDistanceString));
		}
		// Positive amounts get an explicit sign, so 5 shows as "+5". Negatives already carry their
		// minus from %d, so -3 shows as "-3". Zero shows nothing.
		if (itemData.getOrder() > 0) {
			listViewHolder.amountView.setText(String.format("+%d",
					itemData.getOrder()));
			listViewHolder.amountView.setTextColor(getContext()
					.getResources().getColor(R.color.yellow_ff9));
		} else if (itemData.getOrder() < 0) {
			listViewHolder.amountView.setText(String.format("%d",
					itemData.getOrder()));
			listViewHolder.amountView.setTextColor(getContext()
					.getResources().getColor(R.color.find_title));
		} else {
			listViewHolder.amountView.setText("");
		}
		// A null title is shown as an empty source.
		listViewHolder.sourceView.setText(itemData.getTitle() == null ? ""
				: itemData.getTitle());
		return convertView;
	}
}
