/*
 * An abstract yes/no confirmation with a fixed title and the given message. showDialog picks one
 * of two paths. Anonymous subclasses get a plain Dialog, built and shown directly and tracked in
 * shownDialog. Other subclasses are shown as a fragment under a tag. Both paths build the same
 * view through createDialog, and dismiss closes whichever path was used. Neither button dismisses
 * the dialog by itself.
 */
package com.privara.base.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.privara.R;

/**
 * 确认框（是，否）
 * 
 */
public abstract class YesNoDialog extends DialogFragment implements View.OnClickListener {

	private String message = null;

	private FragmentManager transaction = null;
	/**
	 * Kept so the direct path can build its dialog without the fragment being attached.
	 */
	private FragmentActivity activity = null;
	/**
	 * The screens subclass this anonymously, and the support library adds no anonymous fragment
	 * to a FragmentManager; such a dialog is shown by itself (showDialog).
	 */
	private Dialog shownDialog = null;

	public YesNoDialog(FragmentActivity manager, String message) {
		transaction = manager.getSupportFragmentManager();
		activity = manager;
		this.message = message;
	}

	@Override
	public void dismiss() {
		// Both paths are checked, since either one may have shown the dialog.
		if (shownDialog != null) {
			shownDialog.dismiss();
		}
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}

	public abstract void onYesClick();

	public abstract void onNoClick();

	public void showDialog() {
		if (getClass().isAnonymousClass()) {
			// A new dialog is built only when none is showing, so repeated calls do not stack
			// dialogs.
			if (shownDialog == null || !shownDialog.isShowing()) {
				shownDialog = createDialog(activity);
				shownDialog.show();
			}
		} else if (!isAdded()) {
			show(transaction, "YesNo_DG");
		}

	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment path builds the dialog on the host activity.
		return createDialog(getActivity());
	}

	private Dialog createDialog(FragmentActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View layout = View.inflate(activity, R.layout.dg_yes_no, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) layout.findViewById(R.id.tv_content);
		TextView tvBtn1 = (TextView) layout.findViewById(R.id.tv_btn1);
		tvBtn1.setOnClickListener(this);
		TextView tvBtn2 = (TextView) layout.findViewById(R.id.tv_btn2);
		tvBtn2.setOnClickListener(this);
		title.setText("提示");
		tvContent.setText(message);
		builder.setView(layout);
		return builder.create();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1:
			// The first button means No and the second means Yes, the reverse of the method order
			// above.
			onNoClick();
			break;
		case R.id.tv_btn2:
			onYesClick();
			break;
		}
	}
}
