/*
 * Fills each row of the downloading list from a DownloadTask: icon, name, a progress bar with its
 * percent text, a state line and a download button. getView inflates a row once and caches its
 * views in a DoingViewHolder stored as the view's tag. It then resets the row's operations panel
 * and calls bindView for the item. bindView hands the button a DownloadProgressHolder built over
 * the same row views. The row's delete control pauses the task and reloads the list through the
 * activity's static doingFragment field.
 */
package com.privara.activity.more.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.download.DownloadButtonLayoutV0;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

class DoingDownloadAdapter extends Adapter<DownloadTask> {

    /**
     * Taken once from the library singleton, which DownloadManagerActivity initialises in onCreate
     * when it is not yet initialised.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = null;

    public DoingDownloadAdapter(Context context) {
        super(context);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_game_default, 20);
    }

    private void bindView(DoingViewHolder holder, final DownloadTask task) {
        imageLoader.displayImage(task.getIconUrl(), holder.icon, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
        holder.title.setText(task.getAppName());
        float percent = task.getProgressPercent();
        // The cast truncates, so 42.9 percent fills the bar to 42 while the percent text shows
        // "42.9%".
        holder.progressBar.setProgress((int) percent);
        // Only a DOWNLOADING task shows its title in the state line; every other status shows
        // "已暂停" (paused).
        if (DownloadState.DOWNLOADING == task.getStatus())
            holder.stateText.setText(task.getTitle());
        else
            holder.stateText.setText("已暂停");

        // %s prints the float the way Java renders it, so 42.0f becomes "42.0%" rather than "42%".
        holder.percentText.setText(String.format("%s%%", percent));
        holder.button.bind(task, new DownloadProgressHolder(holder.progressBar, holder.stateText, holder.percentText), ViewUtils.dp2px(75.0F), false, false);
        // A focusable child in a ListView row takes focus and stops the list's item click from
        // firing, so the button is made non-focusable to keep row taps reaching onItemClick.
        holder.button.setFocusable(false);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The delete control pauses the task rather than removing it. The list is then
                // reloaded through the static doingFragment, and the reload is skipped when that
                // field is null.
                DownloadManager2.getInstance().pauseTask(task);
                if (DownloadManagerActivity.doingFragment != null) {
                    DownloadManagerActivity.doingFragment.refreshData();
                }
            }
        });
    }

    /**
     * Views looked up once per inflated row and reused each time the row is recycled for another
     * position.
     */
    class DoingViewHolder {
        ImageView icon;
        TextView title;
        ProgressBar progressBar;
        TextView stateText;
        TextView percentText;
        DownloadButtonLayoutV0 button;

        LinearLayout operationsLayout;
        TextView deleteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        DownloadTask item = getItem(position);
        DoingViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are found and cached in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.it_download_doing, null);
            holder = new DoingViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.download_doing_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.download_doing_list_item_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_doing_list_item_progress);
            holder.stateText = (TextView) convertView.findViewById(R.id.download_doing_list_item_state);
            holder.percentText = (TextView) convertView.findViewById(R.id.download_doing_list_item_precentage);
            holder.button = (DownloadButtonLayoutV0) convertView.findViewById(R.id.download_doing_list_item_btn);

            holder.operationsLayout = (LinearLayout) convertView.findViewById(R.id.download_doing_list_item_operations);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.download_doing_list_item_ope_delete);

            convertView.setTag(holder);
        } else {
            holder = (DoingViewHolder) convertView.getTag();
        }

        // Each bind hides the operations panel and sets its bottom margin to minus its height, for
        // example -120 for a 120 px panel, so a recycled row does not keep a panel opened for the
        // item it showed before.
        holder.operationsLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.operationsLayout.getLayoutParams();
        param.bottomMargin = -param.height;

        // A null item keeps its slot in the list, but the row is hidden instead of bound.
        if (item == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            bindView(holder, item);
        }
        return convertView;
    }
}
