/*
 * Plays one local audio file at a time through a MediaPlayer on the ring stream, with the
 * speakerphone on. The player is released when playback completes or stop is called, and
 * completion then notifies an optional DoneCallback. Calling play again releases any earlier
 * player first.
 */
package com.privara.chat.client.easemob;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.privara.chat.listener.DoneCallback;

class AudioPlayer implements MediaPlayer.OnCompletionListener {
	private Context context = null;
	private MediaPlayer player = null;
	private DoneCallback listener = null;
	
	public AudioPlayer(Context context) {
		this.context = context;
	}
	
	public void stop() {
		if (player != null) {
			player.stop();
    		player.release();
    		player = null;
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(DoneCallback listener) {
		this.listener = listener;
	}
	
	public void play(String path) {
		AudioManager am = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));

		// A replaced player is released without being stopped, so its clip never reaches
		// onCompletion and never fires the DoneCallback.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(true);
		
		player.setAudioStreamType(AudioManager.STREAM_RING); 
		try {
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(this);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		// The identity check lets only the current player clear the field.
		if (mp == player) {
			player = null;
		}
		if (this.listener != null) {
			this.listener.onDone();
		}
	}
}
