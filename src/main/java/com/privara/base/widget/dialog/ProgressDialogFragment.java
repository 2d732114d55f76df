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

public class ProgressDialogFragment extends DialogFragment {

	private FragmentManager transaction = null;

	/**
	 * Stored so the text is applied when the view is built after showProgress. A null message
	 * shows as empty text.
	 */
	private String message = null;

	private TextView progressText;

	public ProgressDialogFragment(FragmentActivity manager) {
		transaction = manager.getSupportFragmentManager();
		setCancelable(true);
	}

	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View layout = View.inflate(getActivity(), R.layout.dg_progress, null);

		progressText = (TextView) layout.findViewById(R.id.tv_content);
		progressText.setText(message == null ? "" : message);

		builder.setView(layout);
		return builder.create();
	}

	public void showProgress(String message) {
		this.message = message;
		// progressText is set only after the view has been built. In that case the visible text
		// updates in place, and a dialog that is still shown is not added again.
		if (progressText != null) {
			progressText.setText(message);
		}
		if (!isAdded()) {
			show(transaction, "progress_DG");
		}
	}
}
