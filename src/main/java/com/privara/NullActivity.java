/*
 * Activity whose only behaviour is to show one fixed layout resource when it is created.
 */
package com.privara;

import android.app.Activity;
import android.os.Bundle;

public class NullActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903221);
	}
}
