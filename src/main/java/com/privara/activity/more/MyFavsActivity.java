/*
 * Shows the user's favourite games as a list, with the title bar's right text switching between
 * delete and done. favs holds the full list of GameInfo items and displayedFavs the copy given to
 * the adapter. showFavs rebuilds that copy, makes a new adapter, leaves edit mode and switches
 * between the list, loading and empty views. onResume starts loadTask on a new thread on every
 * visit. If the session is not logged in, onCreate opens Login, and the screen closes unless Login
 * returns RESULT_LOGIN_SUCCESS.
 */
package com.privara.activity.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.main.Login;
import com.privara.adapter.MyFavsAdapter;
import com.privara.common.widget.TitleBar;
import com.privara.contacts.UserSession;
import com.privara.libs.bean.GameInfo;
import com.privara.libs.utils.ScreenUtils;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyFavsActivity extends Activity {

	private final static int REQUEST_LOGIN = 123;
	private final static int RESULT_LOGIN_SUCCESS = 321;

	/**
	 * Right-side title text while the list is not being edited; showFavs always resets the title
	 * to it.
	 */
	private final String textDelete = "删除";
	private final String textDone = "完成";

	private final int MSG_LOAD_SUCCESS = 1;
	private final int MSG_LOAD_FAIL = 2;
	private final int MSG_DELETE_SUCCESS = 3;
	private final int MSG_DELETE_FAIL = 4;
	private final int MSG_NET_ERROR = 5;

	ImageLoader imageLoader;
	CompatiblePinnedHeaderListView favListView;

	MyFavsAdapter favAdapter;

	private RelativeLayout loadingLayout;

	ImageView loadingImage;

	private ImageView emptyImage;

	/**
	 * The progress dialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * 列表显示的收藏
	 */
	List displayedFavs = null;

	/**
	 * 收藏数据
	 */
	List favs = null;

	Handler handler = new Handler(new MyFavsHandlerCallback(this));

	TitleBar titleBar = null;

	/**
	 * The arguments are, in order, the visibility of the list, the loading layout and the empty
	 * image.
	 */
	final void setViewVisibility(int state1, int state2, int state3) {
		favListView.setVisibility(state1);
		loadingLayout.setVisibility(state2);
		emptyImage.setVisibility(state3);
	}

	Runnable loadTask = new LoadFavoritesTask(this);

	/**
	 * 获得选中项的id
	 * 
	 * @return the select fav ids
	 */
	final List getSelectedFavIds() {
		// Collects the Integer ids of the selected displayed items in list order; the result is
		// empty when displayedFavs is null or empty, or when nothing is selected.
		List list = new ArrayList();
		int i;
		if (displayedFavs != null && displayedFavs.size() > 0) {
			int length = displayedFavs.size();
			for (i = 0; i < length; i++) {
				if (((GameInfo) displayedFavs.get(i)).isSelected())
					list.add(Integer.valueOf(((GameInfo) displayedFavs.get(i)).getId()));
			}
		}
		return list;
	}

	/**
	 * 根据id在收藏列表 删除特定项目
	 * 
	 * @param id
	 *            收藏项目的id
	 */
	final void removeFavById(int id) {
		// Only the first item with a matching id is removed. The break also stops the loop before
		// the cached size can run past the shortened list.
		if (favs != null) {
			for (int index = 0, size = favs.size(); index < size; index++) {
				GameInfo info = (GameInfo) favs.get(index);
				if (info.getId() == id) {
					favs.remove(index);
					break;
				}
			}
		}
	}

	/**
	 * 取消所有收藏的选中状态
	 */
	private void clearSelection() {
		// displayedFavs holds the same GameInfo objects as favs, so clearing the flags here also
		// clears them in the displayed list.
		if (favs != null) {
			int size = favs.size();
			for (int index = 0; index < size; index++) {
				((GameInfo) favs.get(index)).setSelected(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Any result other than a successful login, including the user backing out of Login,
		// closes this screen.
		if (requestCode == MyFavsActivity.REQUEST_LOGIN && resultCode != RESULT_LOGIN_SUCCESS) {// 如果没有登录，就返回上一页面
			this.finish();
			MyFavsActivity.this.overridePendingTransition(R.anim.in_down_up, R.anim.out_down_up);
		}

	}

	@Override
	public void onBackPressed() {
		MyFavsActivity.this.finish();
		MyFavsActivity.this.overridePendingTransition(R.anim.in_down_up, R.anim.out_down_up);
	}

	/**
	 * 显示收藏列表
	 */
	final void showFavs() {
		// Each refresh leaves edit mode: the dialog is dismissed, the selections are cleared, the
		// adapter's edit mode is turned off and the right text goes back to delete.
		ScreenUtils.dismissDialog(progressDialog);
		clearSelection();
		if (favAdapter != null) {
			favAdapter.setEditMode(false);
		}
		titleBar.setRightText(textDelete);
		if (null != favs && favs.size() > 0) {
			// The same list object is reused and cleared before it is refilled, so repeated calls
			// never duplicate entries.
			if (displayedFavs == null) {
				displayedFavs = new ArrayList();
			}
			displayedFavs.clear();
			for (GameInfo info : (List<GameInfo>) favs) {
				displayedFavs.add(info);
			}
			// A new adapter is built each time, in non-edit mode, over the refreshed
			// displayedFavs.
			favAdapter = new MyFavsAdapter(MyFavsActivity.this, displayedFavs, imageLoader, false);
			favListView.setAdapter(favAdapter);

			favListView.setOnItemClickListener(new FavItemClickListener(this));
			setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
		} else {
			// A null or empty favs shows only the empty image.
			setViewVisibility(View.GONE, View.GONE, View.VISIBLE);
		}
		ImageUtils.hideLoading(loadingImage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.more_myfav, null);
		setContentView(v);
		titleBar = new TitleBar(v);
		// 设置标题
		titleBar.setTitle(R.string.sys_myfav_str);
		titleBar.setRightIcon(R.drawable.title_back_btn);
		titleBar.setRightText(textDelete);
		titleBar.setLeftIcon(R.drawable.back_btn);
		titleBar.setOnLeftClickListener(new TitleBarListener(this));

		imageLoader = ImageLoader.getInstance();

		// 初始化view对象
		favListView = (CompatiblePinnedHeaderListView) findViewById(R.id.expandablelist);
		emptyImage = (ImageView) findViewById(R.id.bottom);
		loadingLayout = (RelativeLayout) findViewById(R.id.my_fav_loading);// 进度加载
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		ImageUtils.showLoading(loadingImage);
		// 如果没有登录就跳登录界面
		if (!UserSession.getInstance().isLoggedIn()) {
			// The login screen is opened for a result; onActivityResult then decides whether this
			// screen stays open.
			Intent i = new Intent(MyFavsActivity.this, Login.class);
			startActivityForResult(i, REQUEST_LOGIN);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的收藏");
		MobclickAgent.onResume(this);
		// A new thread is started on each resume, so coming back to the screen, including after
		// Login, reloads the favourites.
		new Thread(loadTask).start();
	}

}
