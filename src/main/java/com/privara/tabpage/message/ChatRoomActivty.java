/*
 * Runs one chat screen, for a group or a single contact as chosen by launch extras.
 * readIntentExtras builds the chat target and a ChatPresenter, which calls back into this activity
 * through the ChatCallback methods; those callbacks feed ChatAdapter, hide the toolbar and keep
 * the list scrolled. The title bar's right button toggles a toolbar whose items open the member
 * list or contact info, or start picking or capturing an image. The camera's target file is kept
 * in photoFile and saved across recreation so the capture result can still be found.
 */
package com.privara.tabpage.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.activity.contacts.UserInfo;
import com.privara.activity.main.Login;
import com.privara.b.ChatSessionListener;
import com.privara.b.a.ChatTarget;
import com.privara.b.b.ChatMessage;
import com.privara.c.AppConstants;
import com.privara.common.widget.ChatInputBar;
import com.privara.common.widget.ChatToolbar;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.TitleBar;
import com.privara.common.widget.ToolbarListener;
import com.privara.contacts.Contact;
import com.privara.contacts.UserSession;
import com.privara.d.ChatSession;
import com.privara.d.ContactManager;
import com.privara.floatview.chat.ChatCallback;
import com.privara.floatview.chat.ChatPresenter;
import com.privara.floatview.widget.ChatListEventHandler;
import com.privara.floatview.widget.ChatListView;

import java.io.File;

public class ChatRoomActivty extends AppBaseActivity implements 
		AbsListView.OnScrollListener, ToolbarListener, GameGridListener, ChatCallback, ChatListEventHandler {
	
	public static final String EXTRA_GROUP = "bGroup";
	public static final String EXTRA_CONTACT = "contact";
	public static final String EXTRA_NICKNAME = "nickname";
	
	public static final int REQUEST_PICK_IMAGE = 1;
	public static final int REQUEST_CAPTURE_IMAGE = 2;
	
	private final int msgMembers=1,msgPhoto=2,
			msgCamera=3, msgVoice=4;


	private TitleBar titleBar = null;
	private ChatInputBar inputBar = null;
	ChatToolbar toolbar = null;
	
	private ChatListView chatList = null;
	private ChatAdapter chatAdapter = null;
	
	ChatTarget chatTarget = null;
	private boolean isGroup = true;
	
	private ChatPresenter chatPresenter = null;
	private boolean loggedOut = false;
	
	private int groupId = -1;
	
	
	Handler handler = new ChatHandler(this);
	
	private Runnable scrollRunnable = new ChatScrollRunnable(this);
	
	private Runnable pickImageRunnable = new ChatPickImageRunnable(this);
	private Runnable captureRunnable = new ChatCaptureRunnable(this);
	ChatSession pendingMedia = null;
	private Runnable loadRunnable = new ChatLoadRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photoFile is restored first because a camera result can arrive after the activity was
		// recreated; the key matches onSaveInstanceState.
		if (savedInstanceState != null) {
			String savedPhotoPath = savedInstanceState.getString("photoFile");
			if (savedPhotoPath != null) {
				photoFile = new File(savedPhotoPath);
			}
		}
		
		// The session is initialized only when it reports no login.
		if (!UserSession.getInstance().isLoggedIn()) {
			UserSession.init(getApplicationContext());
		}
		
		View rootView = View.inflate(this, R.layout.activity_chat, null);
		setContentView(rootView);
		
		// Order matters: readIntentExtras sets chatTarget and chatPresenter, and initViews uses
		// both.
		readIntentExtras();
		initViews(rootView);
	}
	
	
	@Override
	public void onSelectImage(boolean bFromCamera) {
		if(!bFromCamera){
			Intent intent = null;
			// Below API 19 a generic image content picker is used, otherwise a pick from external
			// images.
			if (Build.VERSION.SDK_INT < 19) {
	            intent = new Intent(Intent.ACTION_GET_CONTENT);
	            intent.setType("image/*");
	        } else {
	            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        }
	        startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}else{
			// The file is named by the current time in milliseconds inside the image directory on
			// external storage, for example 12345.jpg, and mkdirs creates that directory so the
			// camera can write to EXTRA_OUTPUT.
			photoFile = new File(
					Environment.getExternalStorageDirectory() + "/" +
							AppConstants.imageDir,
					System.currentTimeMillis() + ".jpg");
			photoFile.getParentFile().mkdirs();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 启动摄像头并在完成后返回结果
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent,REQUEST_CAPTURE_IMAGE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip both cases; super is always called. A picked image is
		// sent as its URI string, a captured one as its file path.
		if(Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch(requestCode){
			case REQUEST_PICK_IMAGE:
				if (data != null){
					if ((uri = data.getData()) != null && chatPresenter != null) {
						inputBar.hidePanels();
						chatPresenter.sendImage(uri.toString());
					}
				}
				break;
			case REQUEST_CAPTURE_IMAGE:
				// Relies on photoFile set in onSelectImage or restored in onCreate. The image is
				// sent only if the camera actually wrote it.
				if (photoFile != null && photoFile.exists() && chatPresenter != null){
					inputBar.hidePanels();
					chatPresenter.sendImage(photoFile.getAbsolutePath());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews(View rootView) {
		titleBar = new TitleBar(rootView);
		
		inputBar = new ChatInputBar(rootView);
		inputBar.setPresenter(chatPresenter);
		
		toolbar = new ChatToolbar(rootView);
		toolbar.setListener(this);
		
		// Slots 0, 1 and 2 match the actions handled in onToolbarItemClick; slot 0 is hidden for a
		// private chat.
		toolbar.setButtonIcon(0, R.drawable.public_chat_talkers);
		toolbar.setButtonText(0, R.string.MemberList);
		toolbar.setButtonIcon(1, R.drawable.public_chat_photo);
		toolbar.setButtonText(1, 2131099695);
		toolbar.setButtonIcon(2, R.drawable.public_chat_camera);
		toolbar.setButtonText(2, 2131099697);
		
		if (isGroup == false) {
			toolbar.hideButton(0);
		}
		
		titleBar.setTitle(chatTarget.getNickname());
		titleBar.showBackButton();
		titleBar.setRightIcon(R.drawable.selector_titlebar_action_xx_photo);
		titleBar.setListener(this);
		titleBar.setBackIcon(R.drawable.selector_titlebar_back);
		
		chatList = (ChatListView) findViewById(R.id.list_view);
		chatList.setEventHandler(this);
		chatAdapter = new ChatAdapter(this);
		// The adapter is seeded with a null entry before any load.
		chatAdapter.addMessage((ChatSessionListener) null);
		chatAdapter.setNickname(chatTarget.getNickname());
		chatList.setAdapter(chatAdapter);
		chatList.setOnScrollListener(this);
		
		chatAdapter.setGroupId(groupId);
		new Thread(this.loadRunnable).start();
		
		// The login state is recorded in loggedOut so onResume can notice when it changes.
		if (UserSession.getInstance().isLoggedIn()) {
			loggedOut = false;
			inputBar.showLoggedIn();
		} else {
			loggedOut = true;
			inputBar.showLoggedOut();
		}
		
		// The first load passes false; onScroll passes true.
		chatPresenter.loadMessages(false);
		
		/* 查看个人聊天是否有未读消息，如果有则清空 */
		if (isGroup == false) {
			// For a private chat the stored session's unread count is set to 0 and saved.
			ChatSession cs  = ContactManager.getInstance().getSession(chatTarget.getUsername());			
			if (cs != null) {
				cs.setUnreadCount(0);
				ContactManager.getInstance().saveSession(cs);				
			}
		}
	}

	private void readIntentExtras() {
		// Missing extras give a group chat and a groupId of -1.
		isGroup = getIntent().getBooleanExtra(EXTRA_GROUP, true);
		String contact = getIntent().getStringExtra(EXTRA_CONTACT);
		String nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
		groupId = getIntent().getIntExtra("gid", -1);
		
		chatTarget = new ChatTarget(contact, nickname);
		
		chatPresenter = new ChatPresenter(getApplicationContext(), chatTarget, isGroup);
		chatPresenter.setCallback(this);
	}
	
	@Override
	public void onMessageSent() {
		this.toolbar.hide();
		this.inputBar.reset();
	}
	
	@Override
	public void onSessionUpdated() {
	}

	@Override
	public void onListChanged() {
		if (this.chatList != null) {
			// Scrolls to the bottom now and again 300 ms later through scrollRunnable.
			chatList.postDelayed(scrollRunnable, 300);
			scrollToBottom();
		}
	}
	
	/**
	 * An empty list leaves the selection alone; otherwise the last row is selected.
	 */
	final void scrollToBottom() {
		if (chatList.getCount() > 0) {
			chatList.setSelection(chatList.getCount() - 1);
		}
	}
	
	@Override
	public void onRightClick() {
		toolbar.toggle();
	}
	
	@Override
	public void onInputModeChanged(int mode) {
		this.inputBar.setInputMode(mode);
	}

	@Override
	public void onBackClick() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}

	@Override
	public void onToolbarItemClick(int action) {
		// Action 0 is members or contact info, 1 picks an image and 2 captures one.
		switch (action) {
		case 0: {
			// 群组是显示群成员 个人是显示个人信息
			if (isGroup) {
				// MemberListActivity reads these same username and gid extras.
				Intent intent = new Intent(this, MemberListActivity.class);
				intent.putExtra("username", chatTarget.getUsername());
				intent.putExtra("gid", groupId);
				startActivity(intent);
			}
			else {
				Contact contact = UserSession.getInstance().findContact(chatTarget.getUsername());
				Intent intent = new Intent(this, UserInfo.class);
				intent.putExtra("uid", contact.getUid());
				intent.putExtra("bGroupMember", false);
				startActivity(intent);
			}
			break;
		}
		case 1: {
			// The image actions start their runnables only when pendingMedia is set; otherwise the
			// click does nothing.
			if (pendingMedia != null) {
				new Thread(pickImageRunnable).start();
			}
			break;
		}
		case 2: {
			if (pendingMedia != null) {
				new Thread(captureRunnable).start();
			}
			break;
		}
		}
	}


	@Override
	public void onLoginRequired() {
		this.toolbar.hide();
		Login.start(this);
	}
	
	/**
	 * The action value is used as the row index to select.
	 */
	@Override
	public void onMessagesLoaded(ChatSessionListener p, int action) {
		this.toolbar.hide();
		this.chatAdapter.addMessage(p);
		this.chatList.setSelection(action);
	}
	
	/*已显示一行聊天内容*/
	@Override
	public void onMessageAdded(ChatSessionListener p, ChatMessage message) {
		this.toolbar.hide();
		// Each added entry is marked with this screen's group flag before it is shown.
		p.setGroup(this.isGroup);
		this.chatAdapter.addMessage(p);
		this.scrollToBottom();
	}
	
	@Override
	protected void onResume() {
		// The adapter is refreshed only when the login state flipped since the last check: with
		// loggedOut true and a login now present it refreshes and sets loggedOut to false.
		if (UserSession.getInstance().isLoggedIn()) {
			if (loggedOut == true) {
				// 登入 如果聊天内容列表发生变化 
				chatAdapter.notifyDataSetChanged();
			}
			loggedOut = false;
		} else {
			if (loggedOut == false) {
				// 退出 
				chatAdapter.notifyDataSetChanged();
			}
			loggedOut = true;
		}
		inputBar.setLoggedOut(loggedOut);
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Each callback with a non-empty list and the top row visible calls loadMessages(true), so
		// scrolling at the top can repeat the call.
		if (totalItemCount != 0) {
			if (firstVisibleItem == 0) {
				this.chatPresenter.loadMessages(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter is released before the activity is torn down.
		this.chatPresenter.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			this.overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public String getPageName() {
		return "聊天室";
	}

	/**
	 * Target file of the current camera capture, shared by onSelectImage, onActivityResult and the
	 * saved state.
	 */
	private File photoFile = null;
	
	

}
