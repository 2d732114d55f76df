/*
 * Shows a feedback text box with a live remaining-character hint, above a web view that loads a
 * server page. Tapping the right title button checks the text, shows a progress dialog and starts
 * a SubmitThread for the network call. The thread reports back only by sending a message code to
 * the Handler, which runs on the main thread, so all toasts and the finish happen there. On
 * success the handler returns the text as RESULT_OK under the "feedback" extra, which the caller
 * gets in onActivityResult with request code 2048. feedbackText is written by the click handler
 * and read by the success branch.
 */
package com.privara.activity.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.App;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户反馈
 * 
 */
public class FeedbackActivity extends DataLoadActivity {

	// 反馈输入框
	private EditText feedbackEditText;
	// 字符个数提示框
	private TextView hintText;
	/**
	 * Submission is blocked above this length, but typing past it is allowed; the hint then counts
	 * below zero.
	 */
	private final int maxLength = 140;
	private ProgressDialog progressDialog;
	/**
	 * Codes carried in Message.what from both the click handler and SubmitThread to the handler
	 * below.
	 */
	private final int msgEmpty = 1, msgTooLong = 2, msgSuccess = 3, msgFailed = 4;
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every code, including the empty and too-long codes that are sent before any
			// dialog has been shown in that attempt.
			ViewUtils.dismissProgressDialog(progressDialog);

			switch (msg.what) {
			case msgEmpty:
				Toast.makeText(FeedbackActivity.this, "请输入您的反馈信息", Toast.LENGTH_SHORT).show();
				break;
			case msgTooLong:
				Toast.makeText(FeedbackActivity.this, "内容超出长度，请修改", Toast.LENGTH_SHORT).show();
				break;
			case msgSuccess:
				// The result must be set before onBackPressed finishes the activity, or the caller
				// would not receive the submitted text.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_FEEDBACK_TEXT, feedbackText);
				FeedbackActivity.this.setResult(RESULT_OK, intent);

				Toast.makeText(FeedbackActivity.this, "您的反馈已提交成功！", Toast.LENGTH_SHORT).show();
				onBackPressed();
				break;
			case msgFailed:
				Toast.makeText(FeedbackActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}

			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
	private static final String EXTRA_FEEDBACK_TEXT = "feedback";
	private static final int REQUEST_CODE = 2048;

	/**
	 * Switches the base activity's loading and error states as the page loads.
	 */
	private final WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
			showContent();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			showContent();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			hideLoading();
			showError();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// A link ending in ".apk" goes to the download service instead of the web view, and
		// returning true stops navigation; any other link loads normally.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.endsWith(".apk")) {
				CommonUtils.startDownloadService(App.getInstance(), url, DeviceUtils.getCacheFilePath(), "安装包开始下载",
						System.currentTimeMillis() + ".apk", System.currentTimeMillis() + ".apk");
				return true;
			} else {
				return false;
			}
		}

	};

	/**
	 * Started for a result so the caller can match REQUEST_CODE and read the returned feedback
	 * text.
	 */
	public static void start(Activity act) {
		Intent intent = new Intent();
		intent.setClass(act, FeedbackActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onRightItemClick(int length) {
		// Kept in the field so the success branch of the handler can put it in the result intent.
		feedbackText = feedbackEditText.getText().toString();

		if (TextUtils.isEmpty(feedbackText)) {
			handler.sendEmptyMessage(msgEmpty);
		} else if (feedbackText.length() > maxLength) {
			handler.sendEmptyMessage(msgTooLong);
		} else {
			// The dialog is created on the main thread before the thread starts, so the message
			// that dismisses it always comes after it exists.
			progressDialog = ProgressDialog.show(this, "正在提交，请稍候...", "正在提交您的反馈，请稍候...");
			new SubmitThread(feedbackText).start();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(View.inflate(this, R.layout.at_more_feedback, null));
		showSearchText("用户反馈");
		setRightButtonText("确认");

		feedbackEditText = (EditText) this.findViewById(R.id.more_feedback_edittext);
		CommonUtils.initSoftInput(feedbackEditText, true);
		hintText = (TextView) this.findViewById(R.id.more_feedback_hint);

		feedbackEditText.addTextChangedListener(new FeedbackTextWatcher());
		// Initial hint before any typing: the full 140 characters.
		hintText.setText("(还可输入" + maxLength + "字)");

		VideoEnabledWebView videoWebView = (VideoEnabledWebView) findViewById(R.id.faq_webview);
		FrameLayout videoFrame = (FrameLayout) findViewById(R.id.activity_web_videoframe);
		List<View> views = new ArrayList<View>();
		views.add(videoWebView);
		videoWebView.setWebViewClient(webViewClient);
		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(views, videoFrame, null,
				videoWebView);
		videoWebView.setWebChromeClient(webChromeClient);
		// The page address is the server base URL plus a fixed path and query.
		videoWebView.loadUrl(AppConstants.getServerUrl() + "rule?type=cjwt");
	}

	private String feedbackText = null;

	/**
	 * Recomputes the hint on each edit. With 100 characters left is 40 and the hint reads 40; with
	 * 140 left is 0 and with 150 it is -10, and both are shown in red; an empty box resets the
	 * hint to 140.
	 */
	private class FeedbackTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			String text = charSequence.toString();
			String hint = "(还可输入" + maxLength + "字)";

			if (!TextUtils.isEmpty(text)) {
				int left = maxLength - text.length();
				if (left > 0) {
					hint = "(还可输入" + left + "字)";
				} else {
					hint = "(还可输入<font color='#FF0000'>" + left + "</font>字)";
				}
			}

			// Html.fromHtml is needed so the font tag renders as red text instead of showing
			// literally.
			hintText.setText(Html.fromHtml(hint));
		}

	}

	/**
	 * Sends the feedback off the main thread and posts exactly one message per run: success only
	 * when the HTTP code is 200 and the JSON errorCode is 0. Any other code, a nonzero errorCode,
	 * bad JSON, a missing errorCode or any exception posts the failure message.
	 */
	class SubmitThread extends Thread {

		/**
		 * Text taken at click time, so edits made during the request do not change what is sent.
		 */
		private final String text;

		public SubmitThread(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			try {
				HResponse resp = HRequest.create("systemfeedback").addParam("feedback", text)
						.addParam("appver", "3.1.2").addParam("iosver", CommonUtils.getSystemVersion())
						.addParam("ostype", "1").addParam("iosver", CommonUtils.getSystemVersion())
						.addParam("uid", UserCenter.getCurrentUid()).send();
				if (resp.getCode() == 200) {
					JSONObject json = new JSONObject(resp.getResp());

					int errorCode = json.getInt("errorCode");
					if (errorCode == 0) {
						handler.sendEmptyMessage(msgSuccess);
					} else {
						handler.sendEmptyMessage(msgFailed);
					}
				} else {
					handler.sendEmptyMessage(msgFailed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(msgFailed);
			}
		}

	}

}
