/*
 * Lists the downloadable packages of one game, each as a download session. onResume starts a
 * background GameDownloadsLoader thread while packages is null or empty, and the loader's data is
 * read by parsePackages, which needs jsonPackages, packages, iconUrl and gameId set. parsePackages
 * reuses DownloadManager sessions that already exist, creates the others, and posts a result code
 * to handler, whose callback class updates the screen.
 */
package com.privara.activity.game.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.adapter.GameDownloadAdapter;
import com.privara.base.activity.BaseActivity;
import com.privara.config.AppConstants;
import com.privara.util.ImageUtils;
import com.privara.util.download.AppSession;
import com.privara.util.download.DownloadManager;
import com.privara.libs.util.ImageOptionsFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDownloadsActivity extends BaseActivity {
	private ImageView emptyView;
	private ListView listView;
	private RelativeLayout adLayout;
	ImageView adImage;
	int gameId;
	private ImageLoader imageLoader;
	JSONArray jsonPackages;
	List packages;
	String iconUrl;
	String gameName;
	private GameDownloadAdapter adapter;
	/**
	 * Message codes 1 to 3; parsePackages posts 1 for a non-empty list and 2 for an empty or
	 * failed parse.
	 */
	private final int stateLoading = 1;

	private final int stateEmpty = 2;

	private final int stateList = 3;

	/**
	 * Argument order is list, ad layout, empty placeholder.
	 */
	private void setViewStates(int listState, int adState, int emptyState) {
		listView.setVisibility(listState);
		adLayout.setVisibility(adState);
		emptyView.setVisibility(emptyState);
	}

	/**
	 * Does nothing when from is null; -1 for either animation keeps the default transition.
	 */
	public static void start(Activity from, int gameId, int enterAnim, int exitAnim) {
		if (from != null) {
			Intent intent = new Intent(from, GameDownloadsActivity.class);
			intent.putExtra("gid", gameId);
			from.startActivity(intent);
			if (enterAnim != -1 && exitAnim != -1) {
				from.overridePendingTransition(enterAnim, exitAnim);
			}
		}
	}

	Handler handler = new Handler(new GameDownloadsHandlerCallback(this));

	private void readGameId() {
		gameId = getIntent().getIntExtra("gid", 0);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.game_downloads_listview);
		emptyView = (ImageView) findViewById(R.id.game_downloads_placehold);
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		adImage = (ImageView) findViewById(R.id.ad_image);
		ImageUtils.showLoading(adImage);
	}

	/**
	 * Each call starts a new thread; onResume calls it again on every resume while the list is
	 * still empty.
	 */
	private void loadPackages() {
		new Thread(loadRunnable).start();
	}

	Runnable loadRunnable = new GameDownloadsLoader(this);

	/**
	 * For an existing session only the label, package name and top flag change, so size, version
	 * and url are kept. Example: two entries, one already known, give two packages and message 1.
	 * Any missing JSON key stops the loop and posts stateEmpty, even if earlier entries were
	 * added.
	 */
	final void parsePackages() {
		try {
			for (int i = 0; i < jsonPackages.length(); i++) {
				JSONObject json = jsonPackages.getJSONObject(i);
				int packageId = json.getInt("pid");
				AppSession session = DownloadManager.getInstance().findSession(gameId, packageId);
				if (session != null) {
					session.setPackageLabel(json.getString("pname"));
					session.setPackageName(json.getString("packagename"));
					session.setTop(json.getInt("istop") == 1);
					packages.add(session);
				} else {
					session = DownloadManager.getInstance().createSession();
					session.setGameId(gameId);
					session.setIconUrl(iconUrl);
					session.setName(json.getString("gname"));
					session.setPackageName(json.getString("packagename"));
					session.setSize(json.getString("psize"));
					session.setVersion(json.getString("pversion"));
					session.setDownloadUrl(json.getString("downurl"));
					session.setPackageId(json.getInt("pid"));
					session.setPackageLabel(json.getString("pname"));
					session.setTop(json.getInt("istop") == 1);
					packages.add(session);
				}
			}
			handler.sendEmptyMessage(packages.size() > 0 ? 1 : 2);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(stateEmpty);
		}
	}

	/**
	 * Adds the header before refreshAdapter sets the adapter, an order that older Android ListView
	 * versions require.
	 */
	final void addHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.game_downloads_header_layout, null);
		TextView gameName = (TextView) view
				.findViewById(R.id.downloads_header_game_name);
		gameName.setText(this.gameName);
		ImageView gameIcon = (ImageView) view
				.findViewById(R.id.downloads_header_game_icon);
		imageLoader.displayImage(iconUrl, gameIcon,
				ImageOptionsFactory.create(R.drawable.default_game_icon, 150));
		listView.addHeaderView(view);
		refreshAdapter();
	}

	/**
	 * Creates the adapter on the first call and only notifies it after that, so the same packages
	 * list object must stay in use.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new GameDownloadAdapter(this, packages);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		imageLoader = ImageLoader.getInstance();
		setPageTitle(AppConstants.downloadsTitle);
		readGameId();
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏聚合下载页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏聚合下载页");
		MobclickAgent.onResume(this);
		DownloadManager.getInstance().refresh();
		// Packages already listed are redrawn to show fresh download state instead of being
		// fetched again.
		if (packages == null || packages.size() == 0) {
			loadPackages();
		} else {
			refreshAdapter();
		}
	}
}
