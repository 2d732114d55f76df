/*
 * Shows downloaded tasks, latest finish first, in a ListView backed by DoneDownloadAdapter. A row
 * tap starts an ExpandAnimation on that row's operations panel, with this fragment as the
 * listener, and onExpandAnimation scrolls when the last row opens. When debug logging is on, a
 * long press replaces the row's version and size text with the package name read from the
 * downloaded APK and the task's extra tag. refreshData fetches the list from DownloadManager2 and
 * sorts it. It runs after the activity is created and again whenever the activity or the adapter
 * calls it.
 */
package com.privara.activity.more.download;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.fragment.LoadingFragment;
import com.privara.base.widget.anims.ExpandAnimation;
import com.privara.libs.utils.CommonUtils;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadStorage;
import com.privara.tools.download.DownloadTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DoneDownloadFragment extends LoadingFragment implements ExpandAnimation.Listener {

    private ListView listView;
    private DoneDownloadAdapter adapter = null;
    /**
     * Orders by end time, latest first. For end times 500 and 300, rhs 300 is less than lhs 500,
     * which gives -1, so the task that ended at 500 is listed first; equal times give 0.
     */
    private final Comparator<DownloadTask> comparator = new Comparator<DownloadTask>() {
        private int compareByEndTime(DownloadTask lhs, DownloadTask rhs) {
            return rhs.getEndTime() < lhs.getEndTime() ? -1 : (rhs.getEndTime() == lhs.getEndTime() ? 0 : 1);
        }

        @Override
        public int compare(DownloadTask lhs, DownloadTask rhs) {
            return compareByEndTime(lhs, rhs);
        }
    };

    // ---------------------------------------------------------
    @Override
    public View createContentView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.at_public_listview, null);
        listView = (ListView) view.findViewById(R.id.public_activity_listview);
        listView.setDivider(null);

        // 列表项点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final View v = view.findViewById(R.id.download_done_list_item_operations);
                v.startAnimation(new ExpandAnimation(v, 150, DoneDownloadFragment.this, position));
            }
        });
        // Registered only when DebugLogger reports debug enabled; otherwise a long press does
        // nothing extra.
        if (DebugLogger.isDebugEnabled()) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> view, View v, int position, long id) {
                    TextView ver = (TextView) v.findViewById(R.id.download_done_list_item_version);
                    TextView pack = (TextView) v.findViewById(R.id.download_done_list_item_size);

                    // The adapter field is read when the press happens, and by then it has been
                    // set below in this method.
                    DownloadTask downloadTask = (DownloadTask) adapter.getItem(position);
                    // The task's file name is resolved inside the "Privara/files" download
                    // storage.
                    DownloadStorage stroge = DownloadStorage.getInstance(getActivity(), "Privara/files");
                    File file = stroge.getFile(downloadTask.getFileName());
                    PackageInfo packageInfo = CommonUtils.getApkInfo(file.getAbsolutePath());
                    // When no package info comes back for the file, the row's texts stay as they
                    // were.
                    if (packageInfo != null) {
                        ver.setText(packageInfo.applicationInfo.packageName);
                        pack.setText(downloadTask.getExtraTag());
                    }
                    // Returning true consumes the long press, so it is not also handled as a
                    // click.
                    return true;
                }
            });
        }

        adapter = new DoneDownloadAdapter(getActivity());
        listView.setAdapter(adapter);
        return view;
    }

    public void refreshData() {

        List<DownloadTask> allTdownloadTasks = DownloadManager2.getInstance().getDownloadedTasks();
        // 按完成时间倒序排列
        if (allTdownloadTasks != null && allTdownloadTasks.size() > 0) {
            // Until createContentView has made the adapter, the fetched list is neither sorted nor
            // shown.
            if (adapter != null) {
                Collections.sort(allTdownloadTasks, comparator);
                adapter.setData(allTdownloadTasks);
            }

            // 显示数据 + 结束
            showNetworkError();
        } else if (adapter != null) {
            adapter.setData(allTdownloadTasks);
            showLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view and adapter exist by now, so this first load fills the list.
        refreshData();
    }

    // 展开的是最后一项时滚动到该项
    @Override
    public void onExpandAnimation(int position) {
        // Scrolls only when the list has more than two rows and the last one was expanded. With 5
        // rows, expanding position 4 selects it; with 2 rows nothing moves.
        if (adapter.getCount() > 2 && position == adapter.getCount() - 1 && this.listView != null)
            this.listView.setSelection(position);
    }

}
