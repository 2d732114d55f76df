/*
 * Shows a generic push card with a title, a description and an image taken from a CommandBody JSON
 * payload. createView inflates the card, makes the whole card clickable and fetches the shared
 * image loader. bindContent fills the three views from the payload keys "title", "describe" and
 * "img". A tap reads "linkType" and "link" from the same payload and hands them to
 * adapter.onAdLinkClick.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用推送消息
 */
public class MiCommonPushHolder extends ChatMessageViewHolder {
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageView imageView = null;
	private TextView titleText = null;
	private TextView contentText = null;

	@Override
	public View createView(LayoutInflater inflater) {
		View rootView = View.inflate(getContext(), R.layout.pt_chatmsg_mi_common, null);
		this.titleText = (TextView) rootView.findViewById(R.id.tv_title);
		this.imageView = (ImageView) rootView.findViewById(R.id.iv_icon);
		this.contentText = (TextView) rootView.findViewById(R.id.tv_content);
		// The root gets the rl_content id so that onClick can recognise taps on the card by that
		// id.
		rootView.setId(R.id.rl_content);
		rootView.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(8), 0);
		return rootView;
	}

	@Override
	public void bindContent() {
		ChatMessage message = getMessage(position);
		CommandBody body = (CommandBody) message.getBody();
		JSONObject json = body.getPayload();
		// All three keys are read before any view changes. A missing key throws JSONException,
		// which is logged, and the views keep whatever the previous bind set.
		try {
			String title = json.getString("title");
			String imageUrl = json.getString("img");
			String textContent = json.getString("describe");

			this.titleText.setText(title == null ? "" : title);
			this.contentText.setText(textContent == null ? "" : textContent);
			imageLoader.displayImage(imageUrl, this.imageView, displayOptions);
		} catch (JSONException e) {
			DebugLogger.writeError(e, "MI COMMON PUSH ", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_content: {
			try {
				JSONObject json = ((CommandBody)message.getBody()).getPayload();
				// getInt throws when "linkType" is missing or cannot be read as a number; the
				// exception is only printed and no link is opened.
				int linktype = json.getInt("linkType");
				String linkURL = json.getString("link");
				adapter.onAdLinkClick(linktype, linkURL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
