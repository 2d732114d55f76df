/*
 * Builds and shows the emoji pages of the foot panel. The first show() fills the flipper with one
 * EmojiGridView per 20 emoji and sets up the dots, which then follow the page changes the flipper
 * reports. The click listener is applied to existing pages when it is set and to each page created
 * later, so setListener and show may be called in either order.
 */
package com.privara.base.widget.input;

import android.view.View;
import android.view.ViewGroup;

import com.privara.R;
import com.privara.base.widget.chat.CCPDotView;
import com.privara.base.widget.chat.CCPFlipper;
import com.privara.base.widget.chat.EmojiGridView;
import com.privara.base.widget.chat.EmojiManager;

/**
 * The emoji part of the foot panel: pages of emoji in a flipper with a dot per page. The pages are
 * built the first time the panel is shown; emoji and delete clicks go to the listener.
 */
class PanelController implements CCPFlipper.OnFlipperListener {
	/**
	 * Emoji per grid page; with 45 emoji, the ceiling division below gives 3 pages.
	 */
	private static final int PAGE_EMOJI_COUNT = 20;

	private final View displayView;
	private final CCPFlipper flipper;
	private final CCPDotView dotView;
	private EmojiGridView.EmojiClickListener listener;

	public PanelController(View inputBar) {
		displayView = inputBar.findViewById(R.id.chat_footpanel_display_view);
		flipper = (CCPFlipper) inputBar.findViewById(R.id.chat_footpanel_flipper);
		dotView = (CCPDotView) inputBar.findViewById(R.id.chat_footpanel_dot);
		flipper.setOnFlipperListner(this);
		displayView.setVisibility(View.GONE);
	}

	public void setListener(EmojiGridView.EmojiClickListener listener) {
		this.listener = listener;
		for (int i = 0; i < flipper.getChildCount(); i++) {
			((EmojiGridView) flipper.getChildAt(i)).setOnEmojiItemClickListener(listener);
		}
	}

	public void show() {
		if (flipper.getChildCount() == 0) {
			createPages();
		}
		displayView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		displayView.setVisibility(View.GONE);
	}

	private void createPages() {
		// Before the first layout the flipper's width is 0, so the screen width is used instead.
		int width = flipper.getWidth() > 0 ? flipper.getWidth()
				: flipper.getResources().getDisplayMetrics().widthPixels;
		int pageCount = (EmojiManager.getInstance(flipper.getContext()).getEmojiCount() + PAGE_EMOJI_COUNT - 1) / PAGE_EMOJI_COUNT;
		for (int i = 0; i < pageCount; i++) {
			EmojiGridView grid = new EmojiGridView(flipper.getContext());
			grid.configurePage(PAGE_EMOJI_COUNT, i, 7, width);
			grid.setOnEmojiItemClickListener(listener);
			flipper.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Lets a horizontal drag that starts on an emoji grid flip the pages.
		flipper.setInterceptTouchEvent(true);
		// With one page or none, the dots are hidden but keep their space.
		if (pageCount <= 1) {
			dotView.setVisibility(View.INVISIBLE);
		} else {
			dotView.setVisibility(View.VISIBLE);
			dotView.setDotCount(pageCount);
			dotView.setSelectedDot(0);
		}
	}

	@Override
	public void onFlipperPageSelected(int from, int to) {
		dotView.setSelectedDot(to);
	}
}
