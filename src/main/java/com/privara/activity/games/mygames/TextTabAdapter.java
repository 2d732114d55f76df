/*
 * Shows each Article title as a centred single-line text row and highlights the row at
 * selectedIndex.
 */
package com.privara.activity.games.mygames;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privara.game.state.Article;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;

class TextTabAdapter extends Adapter<Article> {

	/**
	 * Starts at 0, so the first row is highlighted until setSelectedIndex is called. Setting a new
	 * index redraws every row through notifyDataSetChanged.
	 */
	private int selectedIndex = 0;

	public TextTabAdapter(Context context) {
		super(context);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article article = getItem(position);
		TextView textView;
		if (null == convertView) {
			textView = new TextView(getContext());
			// Both -1 values are MATCH_PARENT, so the row fills the list's width.
			textView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
			textView.setTextColor(0xff333333);
			textView.setTextSize(16);
			textView.setPadding(0, ViewUtils.dp2px(15), 0, ViewUtils.dp2px(15));
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
		} else {
			textView = (TextView) convertView;
		}
		// The background is set on every bind because a recycled view may still carry the
		// highlight from another position.
		if (position == selectedIndex) {
			textView.setBackgroundColor(0x880f9aff);
		} else {
			textView.setBackgroundColor(0x00000000);
		}

		textView.setText(article.getTitle());

		return textView;
	}
}
