/*
 * Base holder for one chat row. getView stores the adapter and position, inflates a shared frame
 * once and asks the subclass for its body through createView; on every call it then shows or hides
 * the timestamp and calls bindContent. The frame and its timestamp view are kept across calls, so
 * a recycled holder is rebound rather than rebuilt. Nested listeners route long presses to the
 * adapter's copy and resend popups, and toggle voice playback through ChatManager while swapping
 * the icon between an animation and an idle image.
 */
package com.privara.module.chat.data;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.chat.ChatManager;
import com.privara.chat.listener.DoneCallback;
import com.privara.chat.message.ChatMessage;
import com.privara.libs.utils.DateUtils;
import com.privara.module.chat.ChatAdapter;

public abstract class ChatMessageViewHolder implements View.OnClickListener{

	private TextView timestampView = null;

	private ViewGroup rootView = null;
	
	/**
	 * Adapter, position and message are replaced by each getView call, and subclasses read them
	 * while binding and handling clicks.
	 */
	ChatAdapter adapter = null;
	int position = -1;
	ChatMessage message = null;

	
	Context getContext(){
		return null == adapter ? null : adapter.getContext();
	}
	
	
	public View getView(ChatAdapter adapter, int position){
		// Set first, because getContext and getMessage both go through the adapter used below.
		this.adapter = adapter;
		this.position = position;
		message = getMessage(position);
		
		if(null == rootView){
			rootView = (ViewGroup)View.inflate(getContext(), R.layout.pt_chatmsg_frame, null);
			
			
			timestampView = (TextView)rootView.findViewById(R.id.tv_message_timestamp);
			View body = createView(adapter.getInflater());
			if(null != body){
				rootView.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The holder is stored as the frame's tag only when a body view was returned.
				rootView.setTag(this);
			}
		}
		
		// Both binds run on every call, including when the frame was reused, so each must
		// overwrite whatever the previous row left in the views.
		bindTimestamp();
		bindContent();
		
		return rootView;
	}

	
	/**
	 * Shows a formatted time above the row unless the time is below 100 or, after row 0,
	 * DateUtils.isCloseEnough judges it near the previous message's time. Row 0 shows any time of
	 * 100 or more, while later rows show a time only after a gap.
	 */
	private void bindTimestamp(){
		long curTs = message.getTime();
		if(position == 0){
			if(curTs < 100){
				timestampView.setVisibility(View.GONE);
			}else{
				timestampView.setText(DateUtils.getFormatTimeStamp(curTs));
				timestampView.setVisibility(View.VISIBLE);
			}
		} else {
			final ChatMessage prev = getMessage(position - 1);
			final long prevTs = prev.getTime();
			if (DateUtils.isCloseEnough(curTs, prevTs)) {
				timestampView.setVisibility(View.GONE);
			} else {
				if (curTs < 100) {
					timestampView.setVisibility(View.GONE);
				} else {
					timestampView.setText(DateUtils.getFormatTimeStamp(curTs));
					timestampView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Reads through the adapter, so it reflects the adapter's current list at that index.
	 */
	ChatMessage getMessage(int position){
		return adapter.getItem(position);
	}
	
	// pads the voice length label with up to 30 extra spaces, one per second
	String getVoiceLengthText(boolean lengthFirst, int seconds){
		// Example: 5 seconds gives the fixed run of spaces plus 5 more, and 45 is capped at 30
		// more. Zero or negative seconds add none because the loop never runs. The 5" label then
		// goes in front or at the end, depending on lengthFirst.
		int spaces = 30;
		StringBuilder builder = new StringBuilder("                  ");
		if(seconds <= 30){
			spaces = seconds;
		}
		while(spaces > 0){
			spaces--;
			builder.append(" ");
		}
		if(lengthFirst){
			builder.insert(0, seconds + "\"");
		}else{
			builder.append(seconds).append("\"");
		}
		return builder.toString();
	}
	
	protected abstract View createView(LayoutInflater inflater);
	
	public abstract void bindContent();
	
	
	/**
	 * A long press on a text bubble opens the adapter's copy popup on the given view with the
	 * stored text. Returning true consumes the press, so no click follows.
	 */
	class TextLongClickListener implements View.OnLongClickListener{
		private String text = null;
        private final View view;
        private final int position;
		
		public TextLongClickListener(String text, int position, View view){
			this.text = text;
			this.position = position;
			this.view = view;
		}

		@Override
		public boolean onLongClick(View arg0) {
			adapter.showCopyPopup(view, text);
			return true;
		}
		
	}
	
	/**
	 * A long press on an avatar opens the adapter's resend popup for the given right-side holder,
	 * anchored on the stored view.
	 */
	class AvatarLongClickListener implements View.OnLongClickListener {
        private final RightFrameHolder item;
        private final View view;

		public AvatarLongClickListener(RightFrameHolder item, final View view){
			this.item = item;
			this.view = view;
		}
		
		@Override
		public boolean onLongClick(View v) {
			adapter.showResendPopup(view, item);
			return true;
		}
		
	}

	protected boolean isGroupChat(){
		return adapter.isGroupChat();
	}
	
	public ChatAdapter getAdapter(){
		return this.adapter;
	}
	
	/**
	 * Per-bubble voice toggle. The playing flag tracks whether this listener started playback, and
	 * ChatManager receives this object as the callback whose onDone ends it.
	 */
	class VoiceClickListener implements View.OnClickListener, DoneCallback {
		
		private boolean left = false;
		private AnimationDrawable animation = null;
		
		private boolean playing = false;
		private ImageView imageView = null;
		private ChatMessage message = null;
		
		public VoiceClickListener(ChatMessage message, ImageView imageView, boolean leftside){
			this.left = leftside;
			this.imageView = imageView;
			this.message = message;
		}
		
		
		/**
		 * Requires both play drawables to be animation lists, because the image is cast to
		 * AnimationDrawable and started.
		 */
		private void showPlayingFrame(boolean left){
			if(left){
				imageView.setImageResource(R.drawable.voicemessage_play_left);
			}else{
				imageView.setImageResource(R.drawable.voicemessage_play_right);
			}
			animation = (AnimationDrawable) imageView.getDrawable();
			animation.start();
		}
		
		
		/**
		 * Does nothing until a play animation has been created, so the icon is not replaced before
		 * the first play.
		 */
		private void showIdleFrame(){
			if(null != animation){
				animation.stop();
				if(left){
					imageView.setImageResource(R.drawable.chat_leftvoice);
				} else {
					imageView.setImageResource(R.drawable.chat_rightvoice);
				}
			}
		}

		@Override
		public void onDone() {
			playing = false;
			showIdleFrame();
		}


		@Override
		public void onClick(View v) {
			if(playing){ // playing, stop it
				playing = false;
				// A tap while playing stops the voice before the icon goes idle; onDone resets
				// the same state.
				ChatManager.getInstance().stopVoice();
				showIdleFrame();
			} else { // start play record
				playing = true;
				ChatManager.getInstance().playVoice(message, this);
				showPlayingFrame(left);
			}
			
		}
		
	}
}
