/*
 * Shows a paged list of comments for one linked item and lets the user post a new one. The launch
 * method passes a comment type and a link id, which onCreate reads back. Each onResume calls
 * loadComments, which starts a CommentsFetchThread. fetchPage asks the server for one page of ten
 * comments, with type 2 sending the link id as vid and any other type sending it as gid. It
 * appends the parsed Comment objects to the list it is given and records itemCount and totalCount.
 * onLoadMore starts another fetch only while both the noMoreData and isLoading flags are false.
 * Load outcomes reach the UI as empty messages on the handler.
 */
package com.privara.activity.game.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.privara.adapter.CommentAdapter;
import com.privara.base.activity.BaseActivity;
import com.privara.config.AppConstants;
import com.privara.common.widget.CommentInputWidget;
import com.privara.contacts.UserSession;
import com.privara.util.HttpJsonClient;
import com.privara.util.ImageUtils;
import com.privara.util.StringUtils;
import com.privara.libs.bean.Comment;
import com.privara.libs.util.HttpRequest;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.libs.view.PageLoadListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCommentsActivity extends BaseActivity implements PageLoadListener {
	CompatiblePinnedHeaderListView listView;
	/**
	 * Created on the first loadComments call and kept afterwards, so later pages are added to this
	 * same list.
	 */
	List comments;
	View footerView;
	CommentAdapter adapter;
	private RelativeLayout replyLayout;
	CommentInputWidget inputBar;
	private RelativeLayout loadingLayout;
	ImageView loadingImage;
	private ImageView emptyImage;
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int codeSeven = 7;
	/**
	 * Starts at 1. sendLoadStatus treats page 1 differently from every later page.
	 */
	int pageIndex = 1;
	int commentType;
	int linkId;
	boolean noMoreData = false;
	boolean isLoading = false;
	/**
	 * The number of comments in the most recently parsed page, at most the page size of 10 that is
	 * requested.
	 */
	int itemCount;
	int totalCount;
	TextView titleText;

	/**
	 * Tells the first onResume apart from later ones, so the list is created only once.
	 */
	private boolean firstLoad = true;

	public static void launch(Activity activity, int commentType, int relId, int entrerAnimId, int exitAnimId) {
		if (activity != null) {
			Intent intent = new Intent(activity, GameCommentsActivity.class);
			intent.putExtra("comment_type", commentType);
			intent.putExtra("linkid", relId);
			activity.startActivity(intent);
			if ((entrerAnimId != -1) && (exitAnimId != -1)) {
				activity.overridePendingTransition(entrerAnimId, exitAnimId);
			}
		}
	}

	/**
	 * The first call creates the list and starts a fetch with false; every later resume clears
	 * isLoading and starts a fetch with true, keeping the existing list.
	 */
	final void loadComments() {
		if (this.firstLoad) {
			this.comments = new ArrayList();
			this.firstLoad = false;
			new CommentsFetchThread(this, false).start();
		} else {
			this.isLoading = false;
			new CommentsFetchThread(this, true).start();
		}
	}

	final void initAdapter() {
		try {
			adapter = new CommentAdapter(this, UserSession.getUserId(), comments, AppConstants.COMMENT_SOURCE,
					0, 2130838027);
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(new CommentItemClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If any view is still null, the exception skips the setters after it. For example, a null
	 * listView leaves the reply and empty views unchanged.
	 */
	final void setVisibilities(int loadingVisibility, int listVisibility, int replyVisibility, int emptyVisibility) {
		try {
			this.loadingLayout.setVisibility(loadingVisibility);
			this.listView.setVisibility(listVisibility);
			this.replyLayout.setVisibility(replyVisibility);
			this.emptyImage.setVisibility(emptyVisibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches one page of comments into the given list; returns false when the server reports an error
	final boolean fetchPage(List localList, int pageIndex) throws UnsupportedEncodingException, JSONException {
		JSONObject returnObject;
		if (commentType == 2) {
			String urlString = HttpRequest.buildUrl("http://dev.api.gamehub.example/android/comment/",
					"appname=YOUR_APP_NAME&pageIndex=" + pageIndex + "&pageSize=10&uid="
							+ UserSession.getUserId() + "&version=2.8.1&vid=" + linkId, "key=YOUR_API_KEY");
			returnObject = HttpJsonClient.getJson(urlString);
		} else {
			String urlString = HttpRequest.buildUrl("http://dev.api.gamehub.example/android/comment/",
					"appname=YOUR_APP_NAME&gid=" + linkId + "&pageIndex=" + pageIndex + "&pageSize=10&uid="
							+ UserSession.getUserId() + "&version=2.8.1", "key=YOUR_API_KEY");
			returnObject = HttpJsonClient.getJson(urlString);
		}
		// When the field is missing, totalCount keeps its value from the previous page.
		if (returnObject.has("totalCount")) {
			this.totalCount = returnObject.getInt("totalCount");
		}
		// If result is missing, the && stops before errorCode is read. If result is present but
		// errorCode is missing, getInt throws JSONException to the caller.
		if ((returnObject.has("result")) && (returnObject.getInt("errorCode") == 0)) {
			JSONArray resultArray = returnObject.getJSONArray("result");
			this.itemCount = resultArray.length();
			for (int i = 0; i < this.itemCount; i++) {
				JSONObject commentObject = resultArray.getJSONObject(i);
				Comment comment = new Comment(commentObject.getInt("cid"));
				comment.setCommentType(commentType);
				comment.setUserId(commentObject.getInt("uid"));
				comment.setLinkId(linkId);
				comment.setAvatar(commentObject.getString("avatar"));
				comment.setNick(commentObject.getString("nick"));
				comment.setMobile(commentObject.getString("mobile"));
				// Content is the only field passed through StringUtils.decode, with utf-16 as the
				// encoding.
				comment.setContent(StringUtils.decode(commentObject.getString("content"), "utf-16"));
				comment.setUpdateTime(commentObject.getString("updatetime"));
				comment.setReplyCount(commentObject.getInt("reply"));
				comment.setUpCount(commentObject.getInt("up"));
				comment.setDownCount(commentObject.getInt("down"));
				comment.setLoaded(true);
				comment.setUpVoted(commentObject.getBoolean("up_status"));
				comment.setDownVoted(commentObject.getBoolean("down_status"));
				// Comments are appended, not replaced, so the caller's list grows by one page per
				// successful call.
				localList.add(comment);
			}
			return true;
		} else {
			return false;
		}
	}

	private final int codeUnused = 10;

	/**
	 * A value below 10 sends message 2, otherwise 1. For example, 7 sends 2 and 10 sends 1.
	 */
	private void sendLoadResult(int pageIndex) {
		if (pageIndex < 10) {
			this.handler.sendEmptyMessage(2);
		} else {
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Sends message 3 while on the first page and 4 on any later page.
	 */
	final void sendLoadStatus() {
		if (this.pageIndex == 1) {
			this.handler.sendEmptyMessage(3);
		} else {
			this.handler.sendEmptyMessage(4);
		}
	}

	Handler handler = new Handler(new CommentsHandlerCallback(this));
	/**
	 * The input widget receives this task wrapped in a Thread and uses it to send a new comment.
	 */
	Runnable sendRunnable = new CommentsLoadTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903072);
		setTitleText(AppConstants.COMMENT_TITLE);

		Intent intent = getIntent();
		// When the extras are missing, the type defaults to 1, so the link id is sent as gid, and
		// the link id defaults to 0.
		this.commentType = intent.getIntExtra("comment_type", 1);
		this.linkId = intent.getIntExtra("linkid", 0);

		this.loadingLayout = ((RelativeLayout) findViewById(2131296441));
		this.titleText=(TextView) findViewById(2131296444);
		this.listView = ((CompatiblePinnedHeaderListView) findViewById(2131296445));
		this.emptyImage = ((ImageView) findViewById(2131296435));

		this.footerView = LayoutInflater.from(this).inflate(2130903219, null);
		this.replyLayout = ((RelativeLayout) findViewById(2131297070));
		this.loadingImage = ((ImageView) findViewById(2131297071));

		ImageUtils.startLoadingAnimation(this.loadingImage);

		// The footer is added before initAdapter sets the adapter, matching the order older list
		// views require.
		this.listView.addFooterView(this.footerView);
		this.listView.setPageLoadListener(this);
		this.inputBar = new CommentInputWidget(this, (EditText) findViewById(2131296438),
				(ImageView) findViewById(2131296439), (TextView) findViewById(2131296440),
				(TextView) findViewById(2131296437), "请输入您要评论的内容", new Thread(this.sendRunnable));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("评论列表页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("评论列表页");
		MobclickAgent.onResume(this);
		// Runs on every resume, including the first one right after onCreate, so the first load
		// happens here.
		loadComments();
	}

	@Override
	public void onLoadMore() {
		// Both flags must be false, which keeps a page request from starting after the end of the
		// data or while another one is running.
		if ((!this.noMoreData) && (!this.isLoading)) {
			new CommentsFetchThread(this, false).start();
		}
	}

	@Override
	public void onRefresh() {
	}
}
