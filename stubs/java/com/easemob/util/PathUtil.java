/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.util.PathUtil (not served by any
 * registry): the folders where the logged-in user's chat pictures and voice files are kept, under
 * the app's files folder. EMChatManager sets them up at login (initDirs).
 */
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    private File imagePath;
    private File voicePath;

    public static PathUtil getInstance() {
        return instance;
    }

    /** Called by the stand-in's EMChatManager after a login: files/easemob/<user>/{image,voice}. */
    public void initDirs(String username, Context context) {
        File base = new File(new File(context.getFilesDir(), "easemob"), username);
        File image = new File(base, "image");
        File voice = new File(base, "voice");
        image.mkdirs();
        voice.mkdirs();
        imagePath = image;
        voicePath = voice;
    }

    /** null before the first login. */
    public File getImagePath() {
        return imagePath;
    }

    /** null before the first login. */
    public File getVoicePath() {
        return voicePath;
    }
}
