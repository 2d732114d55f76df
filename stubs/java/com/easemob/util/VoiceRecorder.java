/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.util.VoiceRecorder (not served by any
 * registry): records a voice message from the microphone (MediaRecorder, AMR) into a file and,
 * while recording, posts the input level (0-100) as msg.what to the given Handler.
 */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private static final long LEVEL_MILLIS = 100;

    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private volatile boolean recording;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new recording in baseDir (null: the user's voice folder of PathUtil, or the app's
     * files folder before a login), named after user and the time. Returns the file's path, or
     * null when the microphone cannot be opened.
     */
    public String startRecording(String baseDir, String user, Context context) {
        discardRecording();
        File dir = baseDir != null ? new File(baseDir)
                : PathUtil.getInstance().getVoicePath() != null ? PathUtil.getInstance().getVoicePath()
                : context.getFilesDir();
        dir.mkdirs();
        file = new File(dir, user + System.currentTimeMillis() + ".amr");
        final MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // the recording's file exists from the start, as the recorder opens it on prepare
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("VoiceRecorder", "cannot record: " + e);
            mediaRecorder.release();
            file = null;
            return null;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording && recorder == mediaRecorder) {
                    try {
                        handler.sendEmptyMessage(mediaRecorder.getMaxAmplitude() * 100 / 32767);
                        Thread.sleep(LEVEL_MILLIS);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "VoiceRecorder-level").start();
        return file.getAbsolutePath();
    }

    /** Stops the recording and returns its length in whole seconds (0 when none is running). */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        recording = false;
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.release();
        }
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** Stops a running recording and deletes its file. */
    public void discardRecording() {
        if (recorder != null) {
            recording = false;
            MediaRecorder mediaRecorder = recorder;
            recorder = null;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: nothing to keep anyway
            }
            mediaRecorder.release();
            if (file != null) {
                file.delete();
            }
            file = null;
        }
    }
}
