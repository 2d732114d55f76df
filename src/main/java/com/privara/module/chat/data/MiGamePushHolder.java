/*
 * Builds a game promotion card from its layout and caches a large image, an icon, a title and a
 * subtitle. It registers this holder as the click listener of the large image and the subtitle, so
 * taps on them arrive in onClick, which dispatches on the view id.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;

/**
 * 游戏推广消息
 */
public class MiGamePushHolder extends ChatMessageViewHolder {
	private ImageView bigImage = null;
	private ImageView iconView = null;
	private TextView imageTitle = null;
	private TextView subTitle = null;

	@Override
	public View createView(LayoutInflater inflater) {
		// Inflated without a parent, so the root is returned unattached.
		View rootView = View.inflate(getContext(), R.layout.pt_chatmsg_mi_game, null);
		this.bigImage = (ImageView) rootView.findViewById(R.id.iv_big_img);
		this.iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		this.imageTitle = (TextView) rootView.findViewById(R.id.tv_img_title);
		this.subTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
		bigImage.setOnClickListener(this);
		subTitle.setOnClickListener(this);
		return (ViewGroup) rootView;
	}

	@Override
	public void bindContent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
