/*
 * Shows a full-width sheet in a PopupWindow that lists rewards through AwardAdapter and lets the
 * user pick one before moving on. The caller passes the list and a listener with setData, then
 * calls show, which places the window at the top of the anchor's window, slides the content in and
 * fades the background in. Tapping a row selects it only when its type is 1 or 4 or its goods
 * still have stock. The next-step button reports the adapter's current position to the listener.
 * Closing by that button or by a tap above the content runs the push-out animation, and the window
 * is dismissed 100 ms after it ends.
 */
package com.privara.fragment.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.R;
import com.privara.game.order.Reward;
import com.privara.tools.ToastUtils;

import java.util.List;

public class AwardSelectPopup extends PopupWindow implements View.OnClickListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener {

	private final View contentView; // 弹窗的view
	private final View anchorView;// 用于定位的view
	private final LinearLayout contentLayout;
	private final ImageView shareBg; // 弹窗的背景
	private final TextView nextStepButton;
	private final TextView dividerView;
	private Animation fadeInAnim = null;
	private Animation fadeOutAnim = null;
	private Animation pushInAnim = null;
	private Animation pushOutAnim = null;
	private final ListView listView;
	private final AwardAdapter adapter;
	/**
	 * Stays null until setData is called; onClick checks for null, so without a listener the
	 * button only closes the sheet.
	 */
	private OnAwardSelectedListener selectListener = null;

	public interface OnAwardSelectedListener {
		public void onAwardSelected(int index);
		
	}
	public AwardSelectPopup(Activity activity, View anchor,int selectedPosition) {
		super(activity);
		this.anchorView = anchor;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pp_select_award, null);
		listView = (ListView) contentView.findViewById(R.id.select_award_list);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
		shareBg = (ImageView) contentView.findViewById(R.id.iv_sharebg);
		dividerView = (TextView) contentView.findViewById(R.id.award_divider);
		adapter = new AwardAdapter(selectedPosition,activity);
		listView.setAdapter(adapter);
		nextStepButton = (TextView) contentView.findViewById(R.id.select_award_next_step);
		fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		pushInAnim = AnimationUtils.loadAnimation(activity,
				R.anim.pushin_frombottom);
		pushOutAnim = AnimationUtils.loadAnimation(activity,
				R.anim.pushout_tobottom);
		// Only the push-out animation reports its end, and that end triggers the delayed dismiss;
		// fill-after keeps the views in their hidden end state until the window is removed.
		pushOutAnim.setAnimationListener(this);
		pushOutAnim.setFillAfter(true);
		fadeOutAnim.setFillAfter(true);
		listView.setOnItemClickListener(this);
		nextStepButton.setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are in the root view's space. A release above the top of the content
				// layout closes the sheet: with the content top at 600 px, a release at y=300
				// hides it and a release at y=700 does not.
				int height = contentView.findViewById(R.id.ll_content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						hideAnimated();
					}
				}
				// Returning true consumes every touch on the root, including touches inside the
				// content that no child handled.
				return true;
			}
		});

	}
	
	private void selectAward(int index){
		adapter.setSelectedPosition(index);
	}

	private void hideAnimated() {
		contentLayout.startAnimation(pushOutAnim);
		// The one animation instance is started on three views so they slide out together, and its
		// single end callback drives the dismiss.
		nextStepButton.startAnimation(pushOutAnim);
		dividerView.startAnimation(pushOutAnim);
		shareBg.startAnimation(fadeOutAnim);
	}

	public void show() {
		// The anchor only supplies the window to attach to; the sheet is placed at the top of that
		// window with no offset.
		showAtLocation(anchorView, Gravity.TOP, 0, 0);
		contentLayout.startAnimation(pushInAnim);
		nextStepButton.startAnimation(pushInAnim);
		dividerView.startAnimation(pushInAnim);
		shareBg.startAnimation(fadeInAnim);
	}

	public void setData(List<Reward> rewardList,OnAwardSelectedListener listener){
		// The selected position given to the constructor is kept, so it should index into this
		// list.
		this.adapter.setData(rewardList);
		this.selectListener = listener;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The dismiss is posted 100 ms later instead of being called directly inside the animation
		// callback.
		contentLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		// The listener is called at once, without waiting for the slide-out, and receives the
		// adapter's position even when no row was tapped, which is then the constructor's value.
		hideAnimated();
		if(selectListener != null) {
			selectListener.onAwardSelected(adapter.getSelectedPosition());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Reward rd = adapter.getItem(position);
		// This is the same availability rule AwardAdapter uses for its marker. Types 1 and 4 can
		// always be chosen and other rewards only while stock is above zero; otherwise a toast
		// appears and the selection stays as it was.
		if(rd.getType() == 1 || rd.getType() == 4) {
			this.selectAward(position);
		} else {
			if(rd.getGoods().getStock() > 0) {
				this.selectAward(position);
			} else {
				ToastUtils.showLong("此奖励已无库存");
			}
		}
	}
}
