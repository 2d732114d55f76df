/*
 * An abstract confirmation dialog that shows a content text with two buttons, and subclasses
 * supply the click handlers. showDialog adds it only when it is not already added, and dismiss
 * does nothing unless it is added. Neither button dismisses the dialog, so the handlers must call
 * dismiss themselves.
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
public abstract class CopyShareDialog extends DialogFragment implements View.OnClickListener {

	private String content = null;

	/**
	 * Taken from the activity at construction, so showDialog needs no arguments.
	 */
	private FragmentManager transaction = null;

	public CopyShareDialog(FragmentActivity manager, String content) {
		transaction = manager.getSupportFragmentManager();
		this.content = content;
	}

	@Override
	public void dismiss() {
		if (isAdded()) {
			// Allowing state loss lets dismiss run after the activity has saved its state, without
			// throwing.
			dismissAllowingStateLoss();
		}
	}

	public abstract void onPositiveClick();

	public abstract void onNegativeClick();

	public void showDialog() {
		if (!isAdded()) {
			show(transaction, "CopyShare_DG");
		}

	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View layout = View.inflate(getActivity(), R.layout.dg_copy_share, null);
		TextView tvContent = (TextView) layout.findViewById(R.id.tv_content);
		TextView tvBtn1 = (TextView) layout.findViewById(R.id.tv_btn1);
		tvBtn1.setOnClickListener(this);
		TextView tvBtn2 = (TextView) layout.findViewById(R.id.tv_btn2);
		tvBtn2.setOnClickListener(this);
		tvContent.setText(content);
		builder.setView(layout);
		return builder.create();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The first button maps to the negative handler and the second to the positive one.
		case R.id.tv_btn1:
			onNegativeClick();
			break;
		case R.id.tv_btn2:
			onPositiveClick();
			break;
		}
	}
}
