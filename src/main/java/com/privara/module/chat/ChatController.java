/*
 * Connects a chat screen to one conversation. The constructor looks up the conversation for the
 * contact and the current user, makes this controller its listener, starts a refresh and registers
 * for IM login and logout broadcasts. Input-bar callbacks turn text, picked images and recordings
 * into messages sent through the conversation. Conversation callbacks are posted to a handler,
 * which forwards them to the ChatView. Each forward is skipped while the view is null, so setView
 * has to come before results arrive, and release has to be called to unregister the receiver and
 * detach the listener.
 */
package com.privara.module.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.privara.App;
import com.privara.base.widget.chat.InputBar;
import com.privara.chat.ChatManager;
import com.privara.chat.listener.ProgressListener;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;
import com.privara.chat.message.body.TextBody;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.CommonUtils;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.UserCenter;

import java.io.File;
import java.util.List;

public class ChatController implements InputBar.InputListener, ProgressListener, Conversation.ConversationListener {

	//Extra
	public static final String contactKey = "contact";
	public static final String groupKey = "bGroup";
	public static final String nicknameKey = "nickname";
	public static final String assistKey = "bAssist";
	public static final String contentKey = "content";
	
	/**
	 * Handler message codes. For MSG_LIST, arg1 carries the item count and arg2 carries the first
	 * value passed to onMessagesLoaded.
	 */
	private static final int MSG_LIST = 1;
	private static final int MSG_MESSAGE = 2;
	private static final int MSG_LOAD_EMPTY = 3;
	private static final int MSG_SEND_STATE = 4;
	
	private Conversation session = null;
	private Context context = null;
	private MessageBundle bundle = null;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the controller. Every message, whatever its code, clears the session's loading flag.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			session.setLoading(false);
			switch (msg.what) {
			case MSG_LIST:
				List<ChatMessage> items = null;
				// A zero arg1 marks an empty load (see onMessagesLoaded), and the view then gets
				// null rather than a list.
				if (msg.arg1 > 0) {
					items = (List<ChatMessage>) msg.obj;
				}
				if (view != null) {
					view.onMessagesLoaded(items, msg.arg2);
				}
				break;
				
			case MSG_MESSAGE:
				if (view != null && msg.obj != null) {
					view.onMessageReceived((ChatMessage) msg.obj);
				}
				break;
				
			case MSG_LOAD_EMPTY:
				if (view != null) {
					view.onLoadEmpty();
				}
				break;
				
			case MSG_SEND_STATE:
				if (view != null) {
					view.onSendStateChanged();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Registered in the constructor and removed in release. It only tells the view that the IM
	 * login state changed.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (view != null) {
				view.onImStateChanged();
			}
		}
	};
	
	public ChatController(final String contact, final boolean group) {
		this.context = App.getContext();
		// The listener is set before refresh so that refresh results can reach this controller.
		// The bundle looked up by contact may be null, which release checks before using it.
		this.session = ConversationCache.getInstance().getConversation(contact,	UserCenter.getCurrentUid());
		this.session.setPeerName(UserCenter.getInstance()
				.getCurrentAccountOrSelf());
		this.session.setGroup(group);
		this.session.setListener(this);
		this.session.refresh();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privara.action.im_logined");
		filter.addAction("com.privara.action.im_logout");
		context.registerReceiver(receiver, filter);
		this.bundle = MsgBundleManager.getInstance()
				.getBundleByContact(contact);
		
		// When the chat connection is down, a login refresh is started in the background.
		if (!ChatManager.getInstance().isConnected()) {
			UserCenter.getInstance().refreshLoginAsync();
		}
		
	}

	private ChatView view = null;
	
	public static interface ChatView {
		void onMessageReceived(ChatMessage message);
		void onMessagesLoaded(List<ChatMessage> items, int first);
		void pickImage(boolean useCamera);
		void onProgress(int percent);
		void onPanelStatusChanged(int status);
		void onInputShown();
		void onImStateChanged();
		void onLoadEmpty();
		void onSendStateChanged();
	}
	
	/**
	 * Resolves a picked image to a file path. A URI the resolver can query is read through its
	 * data column, where a missing path or the literal string "null" counts as not found. A URI it
	 * can't query is tried as a plain file path. Either failure shows a short centered toast
	 * instead of sending.
	 */
	private void loadImageFromUri(Uri uri){
	    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
	    if (cursor != null) {
		    String imgFilePath = CommonUtils.readDataColumn(cursor);
		    if(imgFilePath != null && !imgFilePath.equals("null")){
		    	sendImageMessage(imgFilePath);
		    }else{
		    	Toast toast = Toast.makeText(context, "找不到图片", Toast.LENGTH_SHORT);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
		    }
	    } else {
	        File temp = new File(uri.getPath());
	        if (temp.exists()) {
	        	sendImageMessage(temp.getAbsolutePath());
	        }else{
	        	Toast toast = Toast.makeText(context, "找不到图片", Toast.LENGTH_SHORT);
	        	toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
	        }
	    }
	}
	
	/**
	 * The size is read from the file's bitmap options without decoding the pixels. For example, a
	 * 4000x3000 file with rotation 90 is sent as 3000 wide and 4000 high. When the options are
	 * null, the size is left unset but the path is still sent.
	 */
	public void sendImageMessage(String imgFilePath){
		ChatMessage message = new ChatMessage();
    	ImageBody body = new ImageBody();
    	
    	BitmapFactory.Options options = BitmapUtils.getBitmapOptions(imgFilePath);
    	if(options != null) {
    		int rotate = BitmapUtils.getBitmapRotate(imgFilePath);
	    	// a rotated image swaps width and height
	    	if(90 == rotate || 270 == rotate) {
	    		body.setWidth(options.outHeight);
	    		body.setHeight(options.outWidth);
	    	} else {
	    		body.setWidth(options.outWidth);
	    		body.setHeight(options.outHeight);
	    	}
    	}
    	
    	body.setPath(imgFilePath);
    	message.setBody(body);
    	session.sendMessage(message);
	}
	
	@Override
	public void onStartRecording() {
		// Passes this controller as the progress listener, so recording progress reaches the view
		// through onProgress.
		ChatManager.getInstance().startRecording(session, this);
	}

	@Override
	public void onPanelStatusChanged(int status) {
		if (view != null) {
			view.onPanelStatusChanged(status);
		}
	}

	@Override
	public void onMessageAdded(ChatMessage message) {
		// Posted rather than forwarded directly, so the view is called on the handler's thread. A
		// null message is dropped there.
		handler.obtainMessage(MSG_MESSAGE, message).sendToTarget();
	}

	/**
	 * The view can be replaced or cleared at any time, because every forward checks it at call
	 * time.
	 */
	public void setView(ChatView view) {
		this.view = view;
	}

	@Override
	public void onSendText(String text) {

		ChatMessage message = new ChatMessage();
		TextBody textBody = new TextBody();
		textBody.setText(text);
		message.setBody(textBody);
		// text rejected by the keyword filter is sent with a special state
		if (!KeywordFilter.getInstance().isAllowed(text)) {
			message.setStatus(ChatMessage.STATUS_LOCAL);
		}
		session.sendMessage(message);
	}

	@Override
	public void onMessagesLoaded(List<ChatMessage> items, int first) {
		// The list size goes into arg1 so the handler can tell an empty load apart. For example,
		// 20 items post arg1=20 with the list, while a null or empty list posts arg1=0 and no
		// object.
		if (items != null && items.size() > 0) {
			handler.obtainMessage(MSG_LIST, items.size(), first, items)
					.sendToTarget();
		} else {
			handler.obtainMessage(MSG_LIST, 0, first).sendToTarget();
		}
	}

	@Override
	public void onPickImage(boolean useCamera) {

		if (view != null) {
			view.pickImage(useCamera);
		}
		
	}

	@Override
	public void onCancelRecording() {
		ChatManager.getInstance().stopRecording(false);
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onProgress(int percent) {
		if (view != null) {
			view.onProgress(percent);
		}
	}

	@Override
	public void onMessageSent(ChatMessage message) {
		// Sent and failed messages post the same state code, and the view is not handed the
		// message itself.
		handler.obtainMessage(MSG_SEND_STATE).sendToTarget();
	}

	@Override
	public void onPhotoTabChanged(String data) {
		Uri uri = Uri.parse(data);
		if (uri != null) {
			loadImageFromUri(uri);
		}
	}

	@Override
	public void onSendRecording() {
		ChatManager.getInstance().stopRecording(true);
	}

	@Override
	public void onMessageFailed(ChatMessage message) {
		handler.obtainMessage(MSG_SEND_STATE).sendToTarget();
	}

	@Override
	public void onInputShown() {
		if (view != null) {
			view.onInputShown();
		}
	}

	@Override
	public void onLoadEmpty() {
		handler.obtainMessage(MSG_LOAD_EMPTY).sendToTarget();
	}

	public Conversation getSession() {
		return session;
	}
	
	/**
	 * Runs the unread reset on a new thread on each call, so the caller is not blocked. Nothing
	 * reports when it finishes.
	 */
	public void clearUnread() {
		new Thread() {
			@Override
			public void run() {
				MsgBundleManager.getInstance().clearUnread(bundle);
			}
		}.start();
	}
	
	/**
	 * Cached messages go to the view directly on the calling thread, with their count as first.
	 * With none cached, the conversation is asked to load more instead.
	 */
	public void loadMessages() {
		List<ChatMessage> list = session.getMessages();
		if (list != null && list.size() > 0) {
			if (view != null) {
				view.onMessagesLoaded(list, list.size());
			}
		} else {
			session.toggleLoadMore();
		}
	}
	
	public void loadMoreMessages() {
		session.toggleLoadMore();
	}

	public boolean isGroupChat() {
		return session.isGroupChat();
	}

	public String getSessionId() {
		return session.getPeerId();
	}

	/**
	 * Call this once when the screen closes: Android throws IllegalArgumentException if the
	 * receiver is unregistered twice. After the listener is detached, the conversation's first
	 * message is stored as the bundle's last message, unless there is no bundle or no message.
	 */
	public void release() {
		context.unregisterReceiver(receiver);
		session.setListener(null);
		ChatMessage message = session.firstMessage();
		if (bundle != null && message != null) {
			MsgBundleManager.getInstance().updateLastMessage(bundle, message);
		} 
	}
}
