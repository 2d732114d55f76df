/*
 * Inflates a fixed welfare layout and adds nothing else to the base loading fragment.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.privara.R;
import com.privara.base.fragment.LoadingFragment;

public class OutsideFragment extends LoadingFragment {

	@Override
	public View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fg_welfare_outside, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
