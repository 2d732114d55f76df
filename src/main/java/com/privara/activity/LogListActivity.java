/*
 * Debug screen that shows a fixed banner followed by the text returned by
 * UserSession.getSessionInfo.
 */
package com.privara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.privara.R;
import com.privara.contacts.UserSession;

public class LogListActivity extends Activity{
	
	private TextView logText = null;
	
	private void showDebugInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append(">>>>>>>>>>>DEBUG MODE<<<<<<<<<<\n")
		.append(UserSession.getSessionInfo());
		logText.setText(sb.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2130903045);
		// Must be found before showDebugInfo runs, because that method writes straight into
		// logText.
		logText = (TextView) findViewById(R.id.content);
		showDebugInfo();
	}

}
