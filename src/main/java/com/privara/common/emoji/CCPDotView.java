/*
 * Draws a row of dot images used as a position indicator. setDotCount rebuilds the dots up to the
 * cap held in dotCount and highlights the first one, and setSelectedDot moves the highlight.
 * setMaxCount only changes the cap, so it affects setDotCount only if it is called first.
 */
package com.privara.common.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privara.R;

public class CCPDotView extends LinearLayout {

	private int dotCount = 9;

	public int getDotCount() {
		return dotCount;
	}

	/**
	 * Negative counts are ignored and larger ones are capped; with cap 9, a request for 12 gives 9
	 * dots. A count of 0 leaves no children, so nothing is highlighted.
	 */
	public void setDotCount(int index) {
		if (index < 0)
			return;
		if (index > dotCount) {
			index = dotCount;
		}
		this.removeAllViews();
		for (int i = 0; i != index; i++) {
			ImageView image = (ImageView) View.inflate(getContext(),
					R.layout.dot_layout, null);
			image.setImageResource(R.drawable.dot_default);
			this.addView(image);
		}
		ImageView image = (ImageView) this.getChildAt(0);
		if(image!=null){
			image.setImageResource(R.drawable.dot_select);
		}
	}

	public void setMaxCount(int len) {
		dotCount = len;
	}

	/**
	 * An index past the end picks the last dot and a negative one picks the first; with 5 dots,
	 * index 7 highlights index 4. With no dots, nothing changes.
	 */
	public void setSelectedDot(int index) {
		if (index >= this.getChildCount())
			index = this.getChildCount() - 1;
		for (int i = 0; i < this.getChildCount(); i++) {
			ImageView image = (ImageView) this.getChildAt(i);
			image.setImageResource(R.drawable.dot_default);
		}
		ImageView image = (ImageView) this.getChildAt(index >= 0 ? index : 0);
		if(image!=null){
			image.setImageResource(R.drawable.dot_select);
		}
	}

	public CCPDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CCPDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPDotView(Context context) {
		super(context);
	}
}
