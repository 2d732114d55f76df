package com.privara.activity.games.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.Game;
import com.privara.libs.base.adapter.Adapter;
import com.privara.tools.download.DownloadButtonLayoutV2;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadTask;

/**
 * Renders each Game as a row with icon, title, version text and a download button. Row views are
 * recycled through a ViewHolder kept in the view tag. The button is bound to the Game's attached
 * download task, or to a new task built from the Game's fields.
 */
class ToolsAdapter extends Adapter<Game> {

	private ImageLoader imageLoader = null;

	public ToolsAdapter(Context context) {
		super(context);
		this.imageLoader = ImageLoader.getInstance();
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView introduce;
		DownloadButtonLayoutV2 downloadButton;
	}

	/**
	 * If the Game has no task, a new one is created from the manager but not stored back on the
	 * Game. Every getView for that row therefore creates another task. Version code 0 matches the
	 * findTask(id, 0) lookup in GameToolsActivity.
	 */
	private DownloadTask buildDownloadTask(Game game) {
		DownloadTask downloadTask = game.getDownloadTask();
		
		if (downloadTask == null) {
			downloadTask = DownloadManager2.getInstance().createTask();
			downloadTask.setAppId(game.getGameId());
			downloadTask.setIconUrl(game.getIconUrl());
			downloadTask.setAppName(game.getTitle());
			downloadTask.setExtraTag(game.getThumbnailUrl());
			downloadTask.setDownloadUrl(game.getCategory());
			downloadTask.setVersionName(game.getSize());
			downloadTask.setVersionCode(0);
		}
		
		return downloadTask;
	}

	@Override
	public View getView(int posi, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and looks up child views only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = View
					.inflate(getContext(), R.layout.it_game_tools, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tools_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tools_name);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.tools_introduce);
			holder.downloadButton = (DownloadButtonLayoutV2) convertView
					.findViewById(R.id.tools_download_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Game tool = getItem(posi);

		imageLoader.displayImage(tool.getIconUrl(), holder.icon);
		holder.name.setText(tool.getTitle());
		holder.introduce.setText(tool.getVersion());

		DownloadTask downloadTask = buildDownloadTask(tool);

		// Rebinding on every getView makes a recycled row's button follow the task of its current
		// Game.
		holder.downloadButton.bind(downloadTask);

		return convertView;
	}
}
