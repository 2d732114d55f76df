/*
 * Shows a one-time full-screen popup with a logged-in user's withdrawable amount. loadFirstRmb
 * queries the amount, reports each non-null value through onRmbLoaded, and for a positive amount
 * checks a per-account preference flag; when it is unset, it writes the flag and then builds the
 * popup. The close icon fades the popup out, while the accept button dismisses it at once and
 * calls onConfirmed. The shown field tracks visibility for isPopupShowing.
 */
package com.privara.module.account2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

/**
 * 第一次提币
 */

public abstract class FirstRmbPopup {
	private final Activity activity;

	public FirstRmbPopup(Activity activity) {
		this.activity = activity;
	}

	private PopupWindow popup = null;
	private boolean shown = false;
    /**
     * Set in loadFirstRmb and read later by the amount callback to build the preference key; for
     * example, uid 42 gives hint_firstrmb42.
     */
    private  int accountId;
    
    private void showFirstRmbPopup(Float amount) {
		shown = true;
		LayoutInflater inflater = LayoutInflater.from(activity);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.pp_firstrmb, null);

		TextView tvRmb = (TextView) layout.findViewById(R.id.tv_rmb);
		// Two decimals, so an amount of 3.5 shows as 3.50.
		tvRmb.setText(String.format("%.2f", amount));

		View ibClose = layout.findViewById(R.id.iv_delete);
		ibClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

		View btnAccept = layout.findViewById(R.id.tv_btn);
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shown = false;
				// popup is already assigned here, because this button can only be clicked after
				// the window below is shown.
				popup.dismiss();
				onConfirmed();
			}
		});

		popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		popup.setBackgroundDrawable(transparentDrawable);
		popup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.TOP, 0, 0);
	}

	/**
	 * shown drops to false at once, but the window closes only when the fade ends; setFillAfter
	 * keeps the animation's end state until then.
	 */
	private void dismissPopup() {
		shown = false;
		if (popup != null) {
			Animation a = AnimationUtils.loadAnimation(activity,
					R.anim.fade_out);
			a.setFillAfter(true);
			a.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					popup.dismiss();
				}
			});
			popup.getContentView().startAnimation(a);
		}
	}

	protected abstract void onRmbLoaded(float amount);

	protected abstract void onConfirmed();

	public void loadFirstRmb() {
		if (UserCenter.getInstance().isLoggedIn()) {
			 accountId = UserCenter.getCurrentUid();
			new AllowAmountScheduler() {
				protected void onAmountLoaded(Float amount, boolean isCache) {
					if (amount != null) {
						// Called for every non-null amount, including zero or negative ones that
						// show no popup.
						onRmbLoaded(amount);
						if (amount <= 0) {
							return;
						}
						// 每个账户只弹出一次
         boolean hasShown = PrefsManager.getRecordsPrefs().getBoolean(
								"hint_firstrmb" + accountId,
								false);
		
						// The flag is saved before the popup is built, so this account is not
						// offered the popup again even if showing it then fails.
						if (!hasShown) {
							PrefsManager.getRecordsPrefs()
									.edit()
									.putBoolean(
										"hint_firstrmb" + accountId,
											true).commit();
							showFirstRmbPopup(amount);
						}

					}
				}

				@Override
				protected void onSuccess(Object result, boolean isCache) {
					onAmountLoaded((Float) result, isCache);
				}
			}.queryAllowAmount(accountId);
		}
	}

	public boolean isPopupShowing() {
		return shown;
	}
}
