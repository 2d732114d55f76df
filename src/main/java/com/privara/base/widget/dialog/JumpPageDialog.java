/*
 * An abstract dialog for typing a page number to jump to. showWithRange stores the current and
 * total page before showing, so onCreateDialog can render the range line. The first button calls
 * onPositiveClick. The second parses the typed digits, passes them to onPageJump, and clears the
 * field. Closing is left to the subclass.
 */
package com.privara.base.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;

/**
 * 页面跳转
 * 
 */
public abstract class JumpPageDialog extends DialogFragment implements View.OnClickListener {

	private EditText inputField;

	private FragmentManager transaction = null;

	private int page = 1;
	
	/**
	 * This default appears only if the dialog is shown without going through showWithRange.
	 */
	private int totalPages = 100;

	public JumpPageDialog(FragmentActivity manager) {
		transaction = manager.getSupportFragmentManager();
	}

	@Override
	public void dismiss() {
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}

	public abstract void onPositiveClick();

	public abstract void onPageJump(int jumpPage);

	public void showWithRange(int page, int totalPages) {
		if (!isAdded()) {
			// The values are stored only when the dialog is not added, so calling this while it is
			// shown leaves the range text unchanged.
			this.page = page;
			this.totalPages = totalPages;
			show(transaction, "jumpPage_DG");
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View layout = View.inflate(getActivity(), R.layout.dg_jump_pages, null);
		TextView pageRange = (TextView) layout.findViewById(R.id.tv_page_range);
		inputField = (EditText) layout.findViewById(R.id.et_input);
		layout.findViewById(R.id.tv_btn1).setOnClickListener(this);
		layout.findViewById(R.id.tv_btn2).setOnClickListener(this);
		// For page 3 of 10 this renders as 当前3/10页.
		pageRange.setText(String.format("当前%d/%d页", page, totalPages));
		builder.setView(layout);
		return builder.create();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1:
			onPositiveClick();
			break;
		case R.id.tv_btn2:
			try {
				String input = inputField.getText().toString();
				// isDigitsOnly rejects signs and spaces, so no negative number gets through. Any
				// digit string, including 0, reaches onPageJump.
				if (!TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input)) {
					// A digit string past the int range, such as 99999999999, makes parseInt
					// throw. The catch below handles it, and the text stays in the field.
					onPageJump(Integer.parseInt(input));
	                // The field is cleared only after a successful jump.
	                inputField.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}
}
