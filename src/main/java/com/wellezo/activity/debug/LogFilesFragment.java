/*
 * Lists crash-log files, those whose names start with "errlog" in DebugLogger's log directory,
 * newest first, in a ListView built in code. When external storage is not mounted the fragment
 * detaches itself instead of loading. Tapping a file reads it whole and shows it in a LogFragment
 * that replaces this one; a long press reads it and hands the text to CommonUtils.sendText.
 */
package com.wellezo.activity.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellezo.base.activity.BaseFragment;
import com.privara.libs.utils.CommonUtils;
import com.privara.R;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogFilesFragment extends BaseFragment implements OnItemClickListener,
        OnItemLongClickListener {
    private LogFileAdapter adapter;
    private ListView listView;

    private final FilenameFilter logFileFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("errlog");
        }

    };
    /**
     * Orders by descending modification time: file1 at 100 and file2 at 200 give diff 100, so 1 is
     * returned and file2 sorts first. Mapping the long difference to its sign avoids truncating it
     * to int.
     */
    private final Comparator<File> newestFirst = new Comparator() {
        public int compareByLastModified(File file1, File file2) {
            long diff = file2.lastModified() - file1.lastModified();
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByLastModified((File) o1, (File) o2);
        }
    };

    /**
     * Needs installCrashHandler to have set the directory, since new File throws on a null path. A
     * missing directory leaves the adapter untouched; a null listFiles result sets an empty list.
     */
    private void loadLogFiles() {
        File logDir = new File(DebugLogger.getLogDir());
        if (logDir.exists() && logDir.isDirectory()) {
            List<File> files = new ArrayList<>();
            File[] logFiles = logDir.listFiles(logFileFilter);
            if (logFiles != null) {
                Collections.addAll(files, logFiles);
            }
            Collections.sort(files, newestFirst);
            adapter.setData(files);
        }
    }

    /**
     * Reads the whole file in 1024-character chunks using the platform default charset; any
     * failure is printed and yields an empty string, because logContent is assigned only after the
     * full read.
     */
    private String readLogFile(int pos) {
        String logContent = "";
        try {
            File f = adapter.getItem(pos);
            FileReader reader = new FileReader(f);
            char[] buffer = new char[1024];
            int len;
            StringBuilder contentBuilder = new StringBuilder();
            while (-1 != (len = reader.read(buffer))) {
                contentBuilder.append(new String(buffer, 0, len));
            }
            reader.close();
            logContent = contentBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logContent;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the container's context, so container must be non-null.
        listView = new ListView(container.getContext());
        listView.setBackgroundColor(0xFFEEEEEE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // adapter is created only when storage is mounted; otherwise the fragment detaches itself
        // and the list never gets an adapter.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Fragment self = this;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(self).commit();
        } else {
            adapter = new LogFileAdapter(getActivity());
            listView.setAdapter(adapter);
            loadLogFiles();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String logContent = readLogFile(position);
        Bundle bundle = new Bundle();
        // The "E" line makes the content start with the error letter, and shouldParse is false
        // here, unlike DebugActivity's live entries, which pass true.
        bundle.putString("log", "E\n" + logContent);
        bundle.putBoolean("shouldParse", false);
        Fragment f = Fragment.instantiate(getActivity(), LogFragment.class.getName(), bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces this list rather than adding over it; back pops the list back into place.
        ft.replace(R.id.fl_container, f).addToBackStack("errdetial").commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        String logContent = readLogFile(position);
        CommonUtils.sendText(getActivity(), logContent);
        return true;
    }

    /**
     * textView is set in createItemView and read in setItemData, so each holder binds data to the
     * view it created.
     */
    class FileItemHolder implements Holder {
        private TextView textView;

        @Override
        public View createItemView(int position) {
            textView = new TextView(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextSize(12);
            textView.setClickable(false);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(20, 10, 0, 10);
            textView.setTextColor(0xFFAA5500);
            textView.setSingleLine(false);
            textView.setClickable(false);
            return textView;
        }

        @Override
        public void setItemData(int position) {
            // Shows only the file name, not its path.
            File f = adapter.getItem(position);
            textView.setText(f.getName());
        }
    }

    class LogFileAdapter extends HolderAdapter<File> {

        public LogFileAdapter(Context context) {
            super(context);
        }

        @Override
        protected Holder createHolder() {
            return new FileItemHolder();
        }

    }
}
