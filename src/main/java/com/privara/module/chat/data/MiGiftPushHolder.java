/*
 * Shows a gift-package push card from a CommandBody JSON payload. bindContent reads the gift id,
 * the names and the image, then picks the heading and the detail line by the payload "type". One
 * type reports remaining stock and the other reports a received card number. The id is kept in
 * giftId so that a tap on the card can pass it to adapter.onLinkClick.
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
 * 礼包消息
 */
public class MiGiftPushHolder extends ChatMessageViewHolder {
	private TextView titleText = null;
	private ImageView iconView = null;
	private ImageView arrowView = null;
	private TextView giftTitle = null;
	private TextView subTitle = null;
	private TextView contentText;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Last gift id read from a payload. It is -1 until a bind reads "gfid", and it keeps the
	 * previous value if that read throws.
	 */
	private int giftId = -1;

	@Override
	public View createView(LayoutInflater inflater) {
		View rootView = View.inflate(getContext(), R.layout.pt_chatmsg_mi_gift, null);
		this.titleText = (TextView) rootView.findViewById(R.id.tv_title);
		this.iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		this.arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
		this.giftTitle = (TextView) rootView.findViewById(R.id.tv_gift_title);
		this.subTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
		this.contentText = (TextView) rootView.findViewById(R.id.tv_gift_content);
		rootView.findViewById(R.id.rl_content).setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(8), 0);
		return rootView;
	}

	@Override
	public void bindContent() {
		ChatMessage message = getMessage(position);
		CommandBody body = (CommandBody) message.getBody();
		JSONObject json = body.getPayload();
		// giftId is assigned before the other four keys are read. If one of those keys is missing,
		// the id that clicks use is still updated while every view keeps its old text.
		try {
			int type = json.getInt("type");
			this.giftId = json.getInt("gfid");
			String gTitle = json.getString("gname");
			String gSub = json.getString("title");
			String imageUrl = json.getString("img");

			this.giftTitle.setText(gTitle);
			this.subTitle.setText(gSub);
			this.arrowView.setVisibility(View.VISIBLE);

			// Any other type leaves titleText and contentText with their previous text.
			if (65539 == type) {
				this.titleText.setText(String.format("您预约的%s礼包已上架", gTitle));
				int total = json.getInt("giftTotalCount");
				int suply = json.getInt("giftLeftCount");
				if (total != 0) {
					// Integer percentage, rounded down: 37 left of 120 gives 3700 / 120 = 30,
					// shown as 30%, and "%%" prints a literal percent sign. A total of 0 takes the
					// else branch and shows the raw count instead of dividing.
					this.contentText.setText(String.format("剩余：%d%%", suply * 100 / total));
				} else {
					this.contentText.setText(String.format("剩余：%d", suply));
				}
			} else if (65541 == type) {
				this.titleText.setText(String.format("恭喜您获得了%s的礼包", gTitle));
				// The card key is optional, so has() is checked instead of letting getString
				// throw.
				if (json.has("card")) {
					String cdk = json.getString("card");
					this.contentText.setText(String.format("卡号：%s", cdk));
				} else {
					this.contentText.setText("快点击进入礼包箱吧");
				}
			}

			imageLoader.displayImage(imageUrl, this.iconView, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
			subTitle.setText(gSub);
		} catch (JSONException e) {
			DebugLogger.writeError(e, "MI PUSH ", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_content: {
			// Reports 65541 as the link type whatever type was bound.
			adapter.onLinkClick(65541, giftId + "");
		}
			break;
		}
	}

}
