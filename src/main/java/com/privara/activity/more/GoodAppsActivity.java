/*
 * Lists recommended apps, each row showing an icon, a name, a summary and a download button whose
 * label follows the state of a DownloadManager2 task. The list is kept in the static goodApps, so
 * the RecommendGameScheduler is asked for it only while that field is null, and later instances
 * reuse the stored list. Each row's DownloadViewHolder is both the view holder and the task's
 * DownloadListener. appendDownloadState looks up the row's task by the negated hash of the app
 * name and attaches the holder to it. The button click creates, resumes, pauses or installs that
 * task. Creation and lookup use the same key, so a task started here is found again when the row
 * is rebound.
 */
package com.privara.activity.more;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.App;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.GameStatus;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.game.RecommendGameScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadListener;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class GoodAppsActivity extends DataLoadActivity {

	private GoodAppsAdapter adapter;
	private RecommendGameScheduler dataLoader = null;
	/**
	 * Shared by every instance and filled on the first successful load.
	 */
	public static List<GameStatus> goodApps = null;
	/**
	 * Assigned at the end of onCreate and used by appendDownloadState for every row it binds.
	 */
	private DownloadManager2 downloadManager = null;

	private class GoodAppsAdapter extends Adapter<GameStatus> {

		public GoodAppsAdapter(Context context) {
			super(context);
			imageLoader = ImageLoader.getInstance();
			// Rounded icons with a 12dp corner radius, and a default image shown while loading.
			displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_game_default, ViewUtils.dp2px(12.0F));
		}

		private DisplayImageOptions displayOptions = null;
		private ImageLoader imageLoader = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DownloadViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.it_goodapp_list, null);

				holder = new DownloadViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.tools_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tools_name);
				holder.summaryText = (TextView) convertView.findViewById(R.id.summary_text);
				holder.downloadButton = (Button) convertView.findViewById(R.id.goods_app_item_download_btn);

				holder.bindClickListener();

				convertView.setTag(holder);

			} else {
				holder = (DownloadViewHolder) convertView.getTag();
			}
			// Updated on every bind because a recycled row can hold a holder made for another
			// position; the click handler reads it later.
			holder.position = position;

			GameStatus game = (GameStatus) getItem(position);

			// The icon URL comes from getGameDesc, the same value later stored as the task's icon
			// URL.
			imageLoader.displayImage(game.getGameDesc(), holder.icon, displayOptions,
					new ImageLoaderHelper.FirstLoadFadeListener());
			holder.nameText.setText(game.getGameName());
			holder.summaryText.setText(game.getExtraData());

			appendDownloadState(holder, game);

			return convertView;
		}

		/**
		 * Because the holder is also the listener, the download callbacks update whichever button
		 * the holder owns at that moment.
		 */
		private class DownloadViewHolder implements DownloadListener {
			ImageView icon;
			TextView nameText;
			TextView summaryText;
			Button downloadButton;
			DownloadTask task;
			int position;

			public DownloadTask getTask() {
				return task;
			}

			@Override
			public void onProgress(int downloadedSize, int totalSize, String speed) {
				try {
					if (task != null && DownloadState.DOWNLOADING == task.getStatus()) {
						downloadButton.setText(String.format("%s%%", task.getProgressPercent()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void setTask(DownloadTask task) {
				this.task = task;
			}

			@Override
			public void onFinished() {
				try {
					if (task != null && DownloadState.DOWNLOADED == task.getStatus()) {
						downloadButton.setText(R.string.install);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode) {
				// Only the label is reset; the task stays on the holder, so the next click goes
				// through the status switch.
				downloadButton.setText(R.string.download);
			}

			public void bindClickListener() {
				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Reads the position at click time, so a recycled row acts on the item it
						// currently shows.
						GameStatus g = (GameStatus) getItem(position);
						DownloadTask task = getTask();

						// The first click on a row without a task creates one. A null name is
						// skipped because the task id is derived from the name's hash.
						if (task == null && g.getGameName() != null) {

							Analytics.trackEventWithAttribute(GoodAppsActivity.this.getApplicationContext(),
									"goodAppDownload", "应用名", g.getGameName());

							DownloadTask newTask = DownloadManager2.getInstance().createTask();
							// The id is the negated name hash; for the name "ab" the hash is
							// 97*31+98 = 3105, giving -3105. It must match the key used in
							// appendDownloadState. A hash of Integer.MIN_VALUE stays the same
							// after negation.
							newTask.setAppId(g.getGameName().hashCode() * -1);
							newTask.setIconUrl(g.getGameDesc());
							newTask.setAppName(g.getGameName());
							newTask.setExtraTag("yxd.recomand.app");
							// The download URL is taken from getTip.
							newTask.setDownloadUrl(g.getTip());
							newTask.setVersionName("V2.0");
							newTask.setVersionCode(0);

							setTask(newTask);
							DownloadManager2.startTask(newTask, DownloadViewHolder.this);
						} else if (task != null) {
							switch (task.getStatus()) {
							// ONLINE records the analytics event and then falls through to PAUSE,
							// so both cases restart the task and show its percentage.
							case ONLINE:
								Analytics.trackEventWithAttribute(GoodAppsActivity.this.getApplicationContext(),
										"goodAppDownload", "应用名", g.getGameName());
							case PAUSE:

								DownloadManager2.startTask(task, DownloadViewHolder.this);
								downloadButton.setText(String.format("%s%%", task.getProgressPercent()));
								break;

							case DOWNLOADING:
								// Pausing only sets the status on the task; the continue label
								// then matches what appendDownloadState shows for PAUSE.
								task.setStatus(DownloadState.PAUSE);
								downloadButton.setText(R.string.goon);
								break;
							case DOWNLOADED:
								DownloadManager2.getInstance().installTask(task);
								Analytics.trackEventWithAttribute(App.getInstance(), "downloadClickCountEvent", "开始安装",
										task.getAppName());
								break;
							default:
								break;
							}
						}

					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fg_single_list);

		ListView listview = (ListView) this.findViewById(R.id.listview);
		listview.setBackgroundColor(Color.WHITE);

		this.setTitle(R.string.goods_app_title_name);

		adapter = new GoodAppsAdapter(this);
		listview.setAdapter(adapter);

		adapter.setData(goodApps);
		// Every instance gets the stored list first, possibly null, and only a null list triggers
		// a network load under the loading view.
		if (goodApps == null) {
			initDataLoader();
			showLoading();
			dataLoader.requestRecommendGames("g");
		}

		downloadManager = DownloadManager2.getInstance();
		Analytics.trackModuleClick("推荐游戏");
	}

	private void appendDownloadState(GoodAppsAdapter.DownloadViewHolder holder, GameStatus game) {
		// The key matches the one used when the task was created: the negated name hash with
		// version code 0.
		DownloadTask task = downloadManager.findTask(game.getGameName().hashCode() * -1, 0);

		if (task == null) {
			holder.setTask(null);
			holder.downloadButton.setText(R.string.download);
		} else {
			// Attaches the listener again on each bind, because the holder may have been listening
			// to another row's task before it was recycled.
			task.setListener(holder);
			holder.setTask(task);

			switch (task.getStatus()) {
			case ONLINE:
				holder.downloadButton.setText(R.string.download);
				break;
			case PAUSE:
				holder.downloadButton.setText(R.string.goon);
				break;
			case DOWNLOADING:
				holder.downloadButton.setText(String.format("%s%%", task.getProgressPercent()));
				break;
			case DOWNLOADED:
				holder.downloadButton.setText(R.string.install);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * onSuccess stores the list in the static field whatever fromCache and success are, so later
	 * instances skip the request.
	 */
	private void initDataLoader() {
		dataLoader = new RecommendGameScheduler() {

			@Override
			protected void onFailed(int errorCode, String message) {
				GoodAppsActivity.this.hideLoading();
				GoodAppsActivity.this.showError();
				ToastUtils.showShort(message);
			}

			@Override
			protected void onSuccess(List<GameStatus> games, boolean fromCache, boolean success) {
				GoodAppsActivity.this.hideLoading();
				goodApps = games;
				adapter.setData(goodApps);
			}
		};
	}
}
