/*
 * A TextView that always reports itself focused, so code that checks isFocused, such as TextView's
 * marquee handling, acts as if it had focus.
 */
package com.privara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class AlwaysFocusedTextView extends TextView {

	public AlwaysFocusedTextView(Context context) {
		super(context);
	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports the forced value under the focus category in view debugging tools.
	 */
	@ViewDebug.ExportedProperty(category = "focus")
	@Override
	public boolean isFocused() {
		return true;
	}
}
