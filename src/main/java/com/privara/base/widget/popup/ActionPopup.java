/*
 * Shows a one-action popup above an anchor view and reports a click back with the position given
 * to show. The constructor builds the styled text view and a focusable PopupWindow once. show
 * stores the position, measures the content and offsets the drop-down so that it sits centred
 * above the anchor. Subclasses implement onAction and may call dismiss.
 */
package com.privara.base.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 长按弹出的单项操作（删除）气泡，显示在锚点view上方；点击时回调onAction，带上show时给的位置。
 */
public abstract class ActionPopup {
	private final PopupWindow popupWindow;
	/**
	 * -1 until the first show; each show overwrites it.
	 */
	private int position = -1;

	public ActionPopup(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView actionView = new TextView(context);
		actionView.setText("删除");
		actionView.setTextColor(0xFFFFFFFF);
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		actionView.setGravity(Gravity.CENTER);
		actionView.setBackgroundColor(0xCC333333);
		// Padding is given in dp: 16 and 8 dp become 32 and 16 px at density 2.
		int padH = (int) (16 * density);
		int padV = (int) (8 * density);
		actionView.setPadding(padH, padV, padH, padV);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(position);
			}
		});
		popupWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 在anchor上方居中显示
	 * @param position 点击时交给onAction的位置
	 */
	public void show(View anchor, int position) {
		this.position = position;
		View content = popupWindow.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int xoff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		// showAsDropDown places the popup under the anchor, so shifting it up by the anchor's
		// height plus its own puts its bottom at the anchor's top; an anchor of 100 px and a popup
		// of 40 px give a yoff of -140.
		int yoff = -anchor.getHeight() - content.getMeasuredHeight();
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * 点击了操作项
	 * @param position show时给的位置
	 */
	public abstract void onAction(int position);
}
