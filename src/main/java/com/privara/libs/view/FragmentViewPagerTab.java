/*
 * Holds one tab's layout, text and indicator image, plus two sets of colour resource ids.
 * setSelected repaints all three views from a single flag, and TabsContainer calls it when the tab
 * is added, clicked, or when its page is selected.
 */
package com.privara.libs.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 一个页签：布局、文字与下方指示图，选中与未选中各用一组颜色资源
 */
public class FragmentViewPagerTab {
	/**
	 * The six colour fields hold resource ids, not colour values. Each id is resolved through this
	 * context every time setSelected runs.
	 */
	private final Context context;
	private final RelativeLayout layout;
	private final TextView textView;
	private final ImageView imageView;
	private final int layoutColor;
	private final int layoutSelectedColor;
	private final int textColor;
	private final int textSelectedColor;
	private final int imageColor;
	private final int imageSelectedColor;

	/**
	 * @param layoutColor 未选中时布局背景色资源
	 * @param layoutSelectedColor 选中时布局背景色资源
	 * @param textColor 未选中时文字颜色资源
	 * @param textSelectedColor 选中时文字颜色资源
	 * @param imageColor 未选中时指示图颜色资源
	 * @param imageSelectedColor 选中时指示图颜色资源
	 */
	public FragmentViewPagerTab(Context context, RelativeLayout layout, TextView textView, ImageView imageView,
			int layoutColor, int layoutSelectedColor, int textColor, int textSelectedColor, int imageColor,
			int imageSelectedColor) {
		this.context = context;
		this.layout = layout;
		this.textView = textView;
		this.imageView = imageView;
		this.layoutColor = layoutColor;
		this.layoutSelectedColor = layoutSelectedColor;
		this.textColor = textColor;
		this.textSelectedColor = textSelectedColor;
		this.imageColor = imageColor;
		this.imageSelectedColor = imageSelectedColor;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	/**
	 * 按选中状态设置三处的颜色
	 */
	public void setSelected(boolean selected) {
		// getColor resolves the id on each call, so an id that is not a colour resource throws
		// here, not in the constructor.
		layout.setBackgroundColor(context.getResources().getColor(selected ? layoutSelectedColor : layoutColor));
		textView.setTextColor(context.getResources().getColor(selected ? textSelectedColor : textColor));
		imageView.setBackgroundColor(context.getResources().getColor(selected ? imageSelectedColor : imageColor));
	}
}
