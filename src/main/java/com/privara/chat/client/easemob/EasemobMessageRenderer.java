/*
 * Finds the directories that hold chat images and voice files, and loads images into views through
 * BitmapCache. When ChatManager reports a connection it uses the Easemob PathUtil directories;
 * otherwise it falls back to folders under the device cache path, named in ChatConstants.
 * showImage loads the full remote URL and showThumbnail loads the thumbnail URL. Both pass the
 * same local path and stored size, and both do nothing for a null or non-image message.
 */
package com.privara.chat.client.easemob;

import android.widget.ImageView;

import com.easemob.util.PathUtil;
import com.privara.chat.ChatManager;
import com.privara.chat.client.ChatConstants;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageRenderer;
import com.privara.chat.message.body.ImageBody;
import com.privara.chat.message.body.MessageBody2;
import com.privara.libs.utils.DeviceUtils;

public class EasemobMessageRenderer extends MessageRenderer {
	@Override
	public String getImageDir() {
		return ChatManager.getInstance().isConnected() ?
				PathUtil.getInstance().getImagePath().getAbsolutePath() :
				DeviceUtils.getCacheFilePath() + "/" + ChatConstants.imageDirName;
	}

	@Override
	public void showImage(ImageView imageView, ChatMessage message, int reqWidth) {
		if (message == null || MessageBody2.IMAGE != message.getBodyType())
			return;
			BitmapCache.getInstance().loadImage(imageView,
					((ImageBody) message.getBody()).getPath(), 
					((ImageBody) message.getBody()).getUrl(),
					((ImageBody) message.getBody()).getWidth(),
					((ImageBody) message.getBody()).getHeight(),
					reqWidth);
	}
	
	@Override
	public String getVoiceDir() {
		return ChatManager.getInstance().isConnected() ?
				PathUtil.getInstance().getVoicePath().getAbsolutePath() :
			DeviceUtils.getCacheFilePath() + "/" + ChatConstants.voiceDirName;
	}
	
	  
	@Override
	public void showThumbnail(ImageView imageView, ChatMessage message, int reqWidth) {
		if (message == null || MessageBody2.IMAGE != message.getBodyType())
			return;
			// Only the URL differs from showImage; the local path passed is the full image's path,
			// not the thumbnail path.
			BitmapCache.getInstance().loadImage(imageView,
					((ImageBody) message.getBody()).getPath(), 
					((ImageBody) message.getBody()).getThumbnailUrl(),
					((ImageBody) message.getBody()).getWidth(),
					((ImageBody) message.getBody()).getHeight(),
					reqWidth);
	}
	
}
