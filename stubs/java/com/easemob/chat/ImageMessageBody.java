/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.ImageMessageBody (not served by any
 * registry): a picture file, its size and, once uploaded or received, the chat server's URLs of it.
 */
package com.easemob.chat;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageMessageBody extends MessageBody {

    private final String localUrl;
    /** Set from the file's bounds here, or from a received message by EMChatManager. */
    int width;
    int height;
    /** Set by EMChatManager from the chat server's answer to a send, or from a received message. */
    String remoteUrl;
    String thumbnailUrl;

    public ImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getAbsolutePath();
        if (imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localUrl, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
