/*
 * Controls a three-item pop-up menu found inside a given root view. It looks up the menu container
 * and each item's row, label and icon, and starts the menu hidden. Callers can toggle the menu,
 * hide items, and set each item's text, icon and selected state by index 0 to 2. Taps arrive
 * through onTouch, which tracks each row's pressed state and reports the row's index to the
 * ItemClickListener when the finger lifts inside it.
 */
package com.privara.base.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;

/**
 * PopMenu控制器，处理菜单的显示、隐藏以及设置菜单项状态
 */
public class PopMenuController implements View.OnClickListener, View.OnTouchListener {

	private View menuView = null;
	private ImageView icon1 = null;
	private ImageView icon2 = null;
	private ImageView icon3 = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView divider = null;
	private LinearLayout item1 = null;
	private LinearLayout item2 = null;
	private LinearLayout item3 = null;
	/**
	 * Set only by show and hide. If menuView visibility is changed elsewhere, toggle picks the
	 * wrong branch.
	 */
	private boolean visible = false;
	private ItemClickListener listener = null;
	private final Rect hitRect = new Rect();

	public PopMenuController(View menuView) {
		bindViews(menuView);
	}

	/**
	 * 查找View
	 */
	private void bindViews(View v) {
		menuView = v.findViewById(R.id.ll_popmenu);
		// INVISIBLE keeps the menu's space in the layout while it is hidden, unlike GONE.
		menuView.setVisibility(View.INVISIBLE);
		item1 = (LinearLayout) v.findViewById(R.id.ll_popmenu_item1);
		item2 = (LinearLayout) v.findViewById(R.id.ll_popmenu_item2);
		item3 = (LinearLayout) v.findViewById(R.id.ll_popmenu_item3);
		text1 = (TextView) v.findViewById(R.id.tv_popmenu_item1);
		text2 = (TextView) v.findViewById(R.id.tv_popmenu_item2);
		text3 = (TextView) v.findViewById(R.id.tv_popmenu_item3);
		divider = (TextView) v.findViewById(R.id.tv_popmenu_divider);
		icon1 = (ImageView) v.findViewById(R.id.iv_popmenu_item1);
		icon2 = (ImageView) v.findViewById(R.id.iv_popmenu_item2);
		icon3 = (ImageView) v.findViewById(R.id.iv_popmenu_item3);
		// Only the rows get the touch listener; the labels and icons inside them are not wired
		// here.
		item1.setOnTouchListener(this);
		item2.setOnTouchListener(this);
		item3.setOnTouchListener(this);
	}

	private void show() {
		visible = true;
		menuView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		menuView.setVisibility(View.INVISIBLE);
		visible = false;
	}

	/**
	 * Hide a specified popMenu's Item
	 */
	public void hideItem(int index) {
		switch (index) {
		case 0:
			item1.setVisibility(View.GONE);
			// Hiding the first row also hides the divider; the other indices leave the divider
			// alone.
			divider.setVisibility(View.GONE);
			break;
		case 1:
			item2.setVisibility(View.GONE);
			break;
		case 2:
			item3.setVisibility(View.GONE);
			break;
		// Indices outside 0 to 2 are ignored, here and in the other index-based setters.
		default:
			break;
		}
	}

	public void setItemTextRes(int index, int resId) {
		switch (index) {
		case 0:
			text1.setText(resId);
			break;
		case 1:
			text2.setText(resId);
			break;
		case 2:
			text3.setText(resId);
			break;
		default:
			break;
		}
	}

	public void setItemIcon(int index, Drawable icon) {
		switch (index) {
		case 0:
			icon1.setImageDrawable(icon);
			break;
		case 1:
			icon2.setImageDrawable(icon);
			break;
		case 2:
			icon3.setImageDrawable(icon);
			break;
		default:
			break;
		}
	}

	public void setItemText(int index, String text) {
		switch (index) {
		case 0:
			text1.setText(text);
			break;
		case 1:
			text2.setText(text);
			break;
		case 2:
			text3.setText(text);
			break;
		default:
			break;
		}
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void toggle() {
		if (visible)
			hide();
		else
			show();
	}

	public void setItemIconRes(int index, int resId) {
		switch (index) {
		case 0:
			icon1.setImageResource(resId);
			break;
		case 1:
			icon2.setImageResource(resId);
			break;
		case 2:
			icon3.setImageResource(resId);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Maps the label views' ids to positions 0 to 2. Nothing happens without a listener or for
		// any other view.
		if (null != listener) {
			switch (v.getId()) {
			case R.id.tv_popmenu_item1:
				listener.onItemClick(0);
				break;
			case R.id.tv_popmenu_item2:
				listener.onItemClick(1);
				break;
			case R.id.tv_popmenu_item3:
				listener.onItemClick(2);
				break;
			default:
				break;
			}
		}
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a listener the event is not consumed, so the row falls back to its default touch
		// handling.
		boolean handled = false;
		if (null != listener) {
			// A view with none of the three row ids keeps position -1, and that value is still
			// reported on an ACTION_UP inside it.
			int position = -1;
			switch (v.getId()) {
			case R.id.ll_popmenu_item1:
				position = 0;
				break;
			case R.id.ll_popmenu_item2:
				position = 1;
				break;
			case R.id.ll_popmenu_item3:
				position = 2;
				break;
			default:
				break;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// getHitRect gives bounds in parent coordinates, while event x and y are relative
				// to the view, so the offset moves the rect to the view's own origin. Example: a
				// row at left 100, top 50, 80 by 40 becomes (0,0,80,40), and lifting at (30,20)
				// reports the click.
				v.getHitRect(hitRect);
				hitRect.offset(-v.getLeft(), -v.getTop());
				if (hitRect.contains((int) event.getX(), (int) event.getY())) {
					listener.onItemClick(position);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				v.getHitRect(hitRect);
				hitRect.offset(-v.getLeft(), -v.getTop());
				// Dragging out of the row clears the pressed state, and dragging back in does not
				// restore it. An ACTION_UP outside the row reports nothing.
				if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
					v.setPressed(false);
				}
				break;
			default:
				break;
			}
			// Every action is consumed while a listener is set, so the row keeps receiving the
			// rest of the gesture.
			handled = true;
		}
		return handled;
	}

	/**
	 * Marks the item at index (0 to 2) as selected and the others as not.
	 */
	public void setSelectedItem(int index) {
		// Any index outside 0 to 2 deselects all three items.
		item1.setSelected(index == 0);
		item2.setSelected(index == 1);
		item3.setSelected(index == 2);
	}
}
