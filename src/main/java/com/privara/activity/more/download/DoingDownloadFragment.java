/*
 * Shows the tasks that DownloadManager2 reports as downloading, latest start first, in a ListView
 * backed by DoingDownloadAdapter. Tapping a row starts an ExpandAnimation on that row's operations
 * panel, with this fragment as its listener. refreshData reloads the list once the activity is
 * created and again whenever the activity or the adapter calls it.
 */
package com.privara.activity.more.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.fragment.LoadingFragment;
import com.privara.base.widget.anims.ExpandAnimation;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载中列表Fragment
 */
public class DoingDownloadFragment extends LoadingFragment implements ExpandAnimation.Listener {

    private DoingDownloadAdapter adapter;
    private ListView listView;

    /**
     * The last list fetched by refreshData, kept after the call returns.
     */
    private List<DownloadTask> tasks = null;

    /**
     * Orders by start time, latest first. Start times 200 and 100 compare as -1, so the task
     * started at 200 is listed first; equal times give 0 and keep their order.
     */
    private final Comparator<DownloadTask> comparator = new Comparator<DownloadTask>() {
        private int compareByStartTime(DownloadTask lhs, DownloadTask rhs) {
            return lhs.getStartTime() < rhs.getStartTime() ? 1 : (lhs.getStartTime() > rhs.getStartTime() ? -1 : 0);
        }

        @Override
        public int compare(DownloadTask lhs, DownloadTask rhs) {
            return compareByStartTime(lhs, rhs);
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
                final View v = view.findViewById(R.id.download_doing_list_item_operations);
                v.startAnimation(new ExpandAnimation(v, 150, DoingDownloadFragment.this, position));
            }
        });

        adapter = new DoingDownloadAdapter(getActivity());
        listView.setAdapter(adapter);
        return view;
    }

    public void refreshData() {
        tasks = DownloadManager2.getInstance().getDownloadingTasks();
        // Sorting and setting data need the adapter made in createContentView; before that exists,
        // a call only stores the fetched list in tasks.
        if (tasks != null && tasks.size() > 0) {
            if (adapter != null) {
                Collections.sort(tasks, comparator);
                adapter.setData(tasks);
                showNetworkError();
            }
        } else if (adapter != null) {
            // An empty or null list is still handed to the adapter in place of the previous data.
            adapter.setData(tasks);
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
