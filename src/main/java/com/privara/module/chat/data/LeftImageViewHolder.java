/*
 * Left-side image bubble. It sizes the image view from the image body's dimensions, capped at the
 * adapter's maximum width, then hands the view to adapter.bindItem to load; tapping the image
 * passes the body to adapter.onImageClick.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;

public class LeftImageViewHolder extends LeftMessageViewHolder {

	private ImageView imageView = null;

	private void showImage(ChatMessage message, int position){

		ImageBody body = (ImageBody) message.getBody();

		int width = 0;
		int height = 0;

		// Height keeps the aspect ratio using integer math: an 800x600 image with a maximum width
		// of 400 gives 400 by 300.
		if (body.getWidth() != 0) { // with aspect ratio
			width = body.getWidth() > adapter.getMaxWidth() ? adapter.getMaxWidth() : body.getWidth();
			height = width * body.getHeight() / body.getWidth();
		} else { // unknown, use default
			width = 75;
			height = 75;
		}
		// Any non-positive result, such as a stored height of 0, falls back to 75.
		width = width > 0 ? width : 75;
		height = height > 0 ? height : 75;

		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;

		imageView.setTag(position);

		adapter.bindItem(position, imageView);
	}

	@Override
	public View createBody(View container, LayoutInflater inflater) {
		// Inflated straight into the container, so null is returned and LeftMessageViewHolder adds
		// nothing more.
		View body = inflater.inflate(R.layout.pt_chatmsg_left_image, (ViewGroup)container, true);
		imageView = (ImageView)body.findViewById(R.id.iv_chatroom_leftcontent);
		container.setBackgroundResource(R.color.transparent);
		
		imageView.setOnClickListener(this);

		return null;
	}

	@Override
	public void bindBody(View container) {
		showImage(message, position);
	}

	@Override
	public void onClick(View v) {
		// The parent handles avatar taps; the image body is read again from the adapter at this
		// position.
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.iv_chatroom_leftcontent:
				ImageBody body = (ImageBody) getMessage(position).getBody();
				adapter.onImageClick(body);
				break;
		}
	}


}
