/*
 * Shows the current user's system messages in a list, loaded on a background thread by loadTask
 * through an InboxMessageDao while a loading image spins. Tapping a message marks it read if it is
 * unread and opens whatever screen ChatNotificationSender builds from its type and extra.
 * Background tasks report to the activity through handler.
 */
package com.privara.tabpage.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.TitleBar;
import com.privara.contacts.UserSession;
import com.privara.data.InboxMessage;
import com.privara.data.InboxMessageDao;
import com.privara.service.ChatNotificationSender;
import com.privara.util.ImageUtils;

import java.util.Comparator;
import java.util.List;

/**
 * 系统消息Activity
 * 
 */
public class SystemMessagesActivity extends AppBaseActivity implements
		AdapterView.OnItemClickListener, GameGridListener {

	private TitleBar titleBar = null;
	private ListView messageList = null;
	MessageAdapter messageAdapter = null;
	ImageView backButton = null;
	/**
	 * Filled by the load task; onItemClick indexes it by list position, so it must line up with
	 * the adapter's rows.
	 */
	List messages = null;
	InboxMessageDao messageLoader = null;
	private final int MSG_NONE = 1;
	private final int MSG_DONE = 2;
	private final int MSG_RETRY = 1001;
	Handler handler = new MessageHandler(this);
	RelativeLayout loadingLayout;
	ImageView loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View page = View.inflate(this, R.layout.system_message_layout, null);
		setContentView(page);
		initViews(page);
	}

	@Override
	public void onRetry() {
		// Runs ReadMessageTask on a new thread with -1 in place of a list position.
		ReadMessageTask task = new ReadMessageTask(this, -1);
		new Thread(task).start();
	}

	/**
	 * 初始化界面，加载数据
	 */
	private void initViews(View page) {
		titleBar = new TitleBar(page);
		titleBar.setListener(this);
		titleBar.showLeftButton();
		titleBar.showRightButton();
		titleBar.setLeftIcon(R.drawable.icon_back_btn_selector);
		titleBar.setTitle(R.string.system_message);
		titleBar.setRightText(R.string.mark_all_read);
		messageAdapter = new MessageAdapter(this);
		messageList = (ListView) page.findViewById(R.id.msgListView);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(this);
		loadingLayout = (RelativeLayout) this
				.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) this.findViewById(R.id.loadingLogo);
		ImageUtils.startLoadingAnimation(loadingImage);
		// Messages are read for the logged-in user's id, fetched once here.
		messageLoader = new InboxMessageDao(this, UserSession.getUserId());
		backButton = (ImageView) page.findViewById(R.id.clear);
		new Thread(loadTask).start();
	}

	@Override
	public void onBack() {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		boolean bMarkReaded = false;
		InboxMessage message = (InboxMessage) messages.get(position);
		// Status 1 starts the read task for this position, and the local status changes to 2 at
		// once, so a second tap does not start another task.
		if (1 == message.getStatus()) {
			bMarkReaded = true;
		}

		if (bMarkReaded) {
			ReadMessageTask task = new ReadMessageTask(this, position);
			new Thread(task).start();
			message.setStatus(2);
		}

		Intent intent;
		try {
			// A null intent means nothing is opened; any exception from building or starting it is
			// printed and the click simply ends.
			intent = ChatNotificationSender.getInstance().buildIntent(
					message.getType(), message.getExtra(), true);
			if (intent != null) {
				startActivity(intent);
				this.overridePendingTransition(R.anim.dialog_center_slide_left_in,
						R.anim.dialog_center_slide_left_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable loadTask = new LoadMessagesRunnable(this);

	Comparator comparator = new MessageComparator(this);
}
