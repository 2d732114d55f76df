/*
 * Fills each row of the downloaded list with an icon, name, version, size and download button,
 * plus an operations panel holding zone, gift, guide and uninstall controls. getView inflates a
 * row once, caches its views in a DoneViewHolder kept as the tag, records the row position in the
 * holder and calls bindView. The holder listens to all four controls and looks up the task by its
 * stored position. It opens game detail, gifts or articles, or removes the task. bindView then
 * installs its own uninstall listener that also collapses the panel. After a removal the list
 * reloads through the activity's static doneFragment field.
 */
package com.privara.activity.more.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.gift.GameGiftsActivity;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.StringUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.Analytics;
import com.privara.tools.download.DownloadButtonLayoutV0;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

class DoneDownloadAdapter extends Adapter<DownloadTask> {

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = null;

    public DoneDownloadAdapter(Context context) {
        super(context);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_game_default, 20);
    }

    private void bindView(DoneViewHolder holder, final DownloadTask task) {

        imageLoader.displayImage(task.getIconUrl(), holder.icon, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
        holder.title.setText(task.getAppName());
        // The label "版本" (version) is placed in front of the task's version name.
        holder.version.setText(String.format("版本:%s", task.getVersionName()));

        String sizeText = task.getSizeText();
        // A size text that is non-empty and not the literal text "null" is shown instead of the
        // formatted total size.
        String szStr = TextUtils.isEmpty(sizeText) || sizeText.equals("null") ? StringUtils.getSize(task.getTotalSize()) : sizeText;
        holder.size.setText(szStr);
        // No progress holder is passed, because finished rows have no progress views to update.
        holder.button.bind(task, null, ViewUtils.dp2px(75.0F), false, false);
        // A focusable child in a ListView row blocks the list's item click, so the button is kept
        // non-focusable and row taps still reach onItemClick.
        holder.button.setFocusable(false);
        // Replaces the holder's listener on the uninstall control, set in bindClickListeners. A
        // tap handled here first restores the panel's negative bottom margin and requests layout,
        // then removes the task and reloads the list.
        holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.operationsLayout.getLayoutParams();
                param.bottomMargin = -param.height;
                // The new margin only takes effect once layout runs again.
                holder.operationsLayout.requestLayout();
                DownloadManager2.getInstance().removeTask(task);
                if (DownloadManagerActivity.doneFragment != null) {
                    DownloadManagerActivity.doneFragment.refreshData();
                }
            }
        });
    }

    /**
     * One instance per inflated row, reused when the row is recycled; it is the click listener for
     * the four operations controls.
     */
    class DoneViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        TextView version;
        TextView size;
        DownloadButtonLayoutV0 button;

        LinearLayout operationsLayout;
        TextView zoneButton;
        TextView giftButton;
        TextView guideButton;
        TextView uninstallButton;

        /**
         * Updated on every getView, so a recycled row's clicks act on the task it now shows and
         * not the one it was inflated for.
         */
        int position = 0;

        /**
         * Must run after the four controls have been found; getView calls it once for each
         * inflated row.
         */
        public void bindClickListeners() {
            guideButton.setOnClickListener(this);
            zoneButton.setOnClickListener(this);
            giftButton.setOnClickListener(this);
            uninstallButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getItem is the outer adapter's method, resolved with the stored position at the
            // moment of the click.
            DownloadTask task = getItem(position);
            switch (view.getId()) {
                case R.id.download_done_list_item_ope_zone:
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity; DoneDownloadFragment passes getActivity().
                    GameDetailActivity.startGameDetail((Activity) getContext(), task.getAppId());
                    // The analytics event is tagged "已下载" (downloaded), so this path into game
                    // detail can be told apart from others.
                    Analytics.trackEventWithAttribute(getContext(), "goGameDetailEvent", "goGameDetailEvent", "已下载");
                    break;
                case R.id.download_done_list_item_ope_gift:
                    GameGiftsActivity.start((Activity) getContext(), task.getAppId(), task.getAppName());
                    break;
                case R.id.download_done_list_item_ope_guide:
                    Intent intent = new Intent(getContext(), GameArticleActivity.class);
                    // The article screen receives the app id as "gid" and the app name as "gname".
                    intent.putExtra("gid", task.getAppId());
                    intent.putExtra("gname", task.getAppName());
                    getContext().startActivity(intent);
                    break;
                case R.id.download_done_list_item_ope_uninstall:
                    DownloadManager2.getInstance().removeTask(task);
                    if (DownloadManagerActivity.doneFragment != null) {
                        DownloadManagerActivity.doneFragment.refreshData();
                    }
                    break;
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        DownloadTask item = getItem(position);
        DoneViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.it_download_done, null);
            holder = new DoneViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.download_done_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.download_done_list_item_title);
            holder.version = (TextView) convertView.findViewById(R.id.download_done_list_item_version);
            holder.size = (TextView) convertView.findViewById(R.id.download_done_list_item_size);

            holder.button = (DownloadButtonLayoutV0) convertView.findViewById(R.id.download_done_list_item_btn);

            holder.operationsLayout = (LinearLayout) convertView.findViewById(R.id.download_done_list_item_operations);
            holder.zoneButton = (TextView) convertView.findViewById(R.id.download_done_list_item_ope_zone);
            holder.giftButton = (TextView) convertView.findViewById(R.id.download_done_list_item_ope_gift);
            holder.guideButton = (TextView) convertView.findViewById(R.id.download_done_list_item_ope_guide);
            holder.uninstallButton = (TextView) convertView.findViewById(R.id.download_done_list_item_ope_uninstall);

            holder.bindClickListeners();
            convertView.setTag(holder);
        } else {
            holder = (DoneViewHolder) convertView.getTag();
        }

        // Every bind starts the panel hidden, with its bottom margin at minus its height, for
        // example -120 for a 120 px panel. A recycled row therefore opens collapsed.
        holder.operationsLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.operationsLayout.getLayoutParams();
        param.bottomMargin = -param.height;
        // Stored before the null check, so even a hidden row's holder points at its current slot.
        holder.position = position;
        // A null item keeps its slot, but the row is hidden instead of bound.
        if (item == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            bindView(holder, item);
        }
        return convertView;
    }
}
