/*
 * Debug screen with two views in one activity: a panel of switches that flip DebugLogger's level
 * bits, and a live list of the logger's buffered lines. Launching with int extra "mode" set to 1
 * opens straight into the log view. In log view the activity registers itself as DebugLogger's
 * listener, and onLog may run on whichever thread logged, so it posts message 0 (append) or 1
 * (clear) to handler, which updates logAdapter on the activity's thread. Item clicks, the ERROR
 * button and back presses push and pop fragments in fl_container, and the right-side title buttons
 * are rebuilt to match the current mode each time.
 */
package com.wellezo.activity.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger.LogListener;
import com.wellezo.base.activity.BaseActivity;
import com.privara.libs.utils.CommonUtils;
import com.privara.tools.ToastUtils;
import com.wellezo.UiApplication;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.SystemUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        OnItemLongClickListener, LogListener {

    /**
     * Renders each buffered log string as one TextView, coloured by the level letter DebugLogger
     * writes as its first character.
     */
    class LogAdapter extends Adapter<String> {
        public LogAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            // Rows are built once and then recycled through convertView; only the single-line
            // setting, colour and text are applied on every call.
            if (convertView == null) {
                item = new TextView(getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(params);
                item.setTextSize(12);
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setClickable(false);
                item.setGravity(Gravity.START);
                item.setPadding(0, 8, 0, 8);
                convertView = item;
            } else {
                item = (TextView) convertView;
            }
            // Re-applied on each bind, so toggling singleLineMode and calling notifyDataSetChanged
            // restyles recycled rows too.
            if (singleLineMode) {
                item.setSingleLine(true);
            } else {
                item.setSingleLine(false);
            }
            String s = getItem(position);
            // N, E, W and D select levelColors[0] to [3]; any other first letter leaves whatever
            // colour a recycled row already had.
            if (s.startsWith("N")) {
                item.setTextColor(levelColors[0]);
            } else if (s.startsWith("E")) {
                item.setTextColor(levelColors[1]);
            } else if (s.startsWith("W")) {
                item.setTextColor(levelColors[2]);
            } else if (s.startsWith("D")) {
                item.setTextColor(levelColors[3]);
            }
            // Long entries are cut for display only: a 250-character entry shows as its first 180
            // characters plus "...", 183 in all, while entries of 200 or fewer pass unchanged; the
            // adapter keeps the full text for copying and detail views.
            if (!TextUtils.isEmpty(s) && s.length() > 200) {
                s = s.substring(0, 180) + "...";
            }
            item.setText(s);
            return convertView;
        }
    }

    /**
     * Text colours indexed in the order N, E, W, D used by getView.
     */
    private final int[] levelColors = {
            0xFF11EE00,
            0xFFFF2200,
            0xFFAA5500,
            0xFF0055FF
    };

    private ImageView netSwitchIcon, errSwitchIcon, warnSwitchIcon, debugSwitchIcon, logcatSwitchIcon, setTestIcon;
    private LinearLayout switchesContainer;
    private RelativeLayout logContainer;
    private TextView netStatsView;
    private ListView logList;
    private LogAdapter logAdapter = null;
    /**
     * Value of the "mode" intent extra; 1 starts in log view, and onBackPressed returns to the
     * switch panel only when this is 0.
     */
    private int launchMode = 0;
    private boolean singleLineMode = true;
    /**
     * True while the log list is shown; onLog drops updates when false, so the listener registered
     * by enterLogMode can stay set after leaving log view.
     */
    private boolean logMode = false;
    /**
     * No-arg Handler bound to the looper of the thread creating the activity, so handleMessage
     * runs where the list views may be touched.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    logAdapter.addData(data);
                    break;
                case 1:
                    logAdapter.clear();
                    break;
            }
        }
    };

    /**
     * Must run after setContentView, since every view is looked up by id; the mode extra is
     * checked last because enterLogMode needs logAdapter to exist.
     */
    private void initViews() {
        setTitle("DEBUG");
        addRightText("LOG");
        addRightText("ERROR");

        netSwitchIcon = (ImageView) findViewById(R.id.iv_net_switch);
        errSwitchIcon = (ImageView) findViewById(R.id.iv_err_switch);
        warnSwitchIcon = (ImageView) findViewById(R.id.iv_warn_switch);
        debugSwitchIcon = (ImageView) findViewById(R.id.iv_debug_switch);
        logcatSwitchIcon = (ImageView) findViewById(R.id.iv_logcat_switch);
        setTestIcon = (ImageView) findViewById(R.id.iv_set_test);
        logContainer = (RelativeLayout) findViewById(R.id.rl_logs);
        switchesContainer = (LinearLayout) findViewById(R.id.ll_switchs);
        logList = (ListView) findViewById(R.id.lv_logs);
        netStatsView = (TextView) findViewById(R.id.tv_netstatics);
        logList.setOnItemLongClickListener(this);
        logList.setOnItemClickListener(this);

        netStatsView.setOnClickListener(this);

        findViewById(R.id.rl_net_switch).setOnClickListener(this);
        findViewById(R.id.rl_err_switch).setOnClickListener(this);
        findViewById(R.id.rl_warn_switch).setOnClickListener(this);
        findViewById(R.id.rl_debug_switch).setOnClickListener(this);
        findViewById(R.id.rl_logcat_switch).setOnClickListener(this);

        findViewById(R.id.rl_set_test).setOnClickListener(this);

        findViewById(R.id.tv_btn1).setOnClickListener(this);
        findViewById(R.id.tv_btn2).setOnClickListener(this);

        // Each icon mirrors one DebugLogger bit at open time; logcatSwitchIcon follows the
        // stack-trace bit and setTestIcon the logcat bit, matching the toggles onClick calls for
        // their rows.
        if (DebugLogger.isNetEnabled()) {
            netSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            netSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }
        if (DebugLogger.isErrorEnabled()) {
            errSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            errSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }
        if (DebugLogger.isWarnEnabled()) {
            warnSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            warnSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }
        if (DebugLogger.isDebugEnabled()) {
            debugSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            debugSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }
        if (DebugLogger.isStackTraceEnabled()) {
            logcatSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            logcatSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }
        if (DebugLogger.isLogcatEnabled()) {
            setTestIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
        } else {
            setTestIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
        }

        logAdapter = new LogAdapter(this);
        logList.setAdapter(logAdapter);
        netStatsView.setText(DebugLogger.getDebugInfo());

        launchMode = getIntent().getIntExtra("mode", 0);
        if (1 == launchMode) {
            enterLogMode();
        }
    }

    /**
     * Swaps the switch panel for the log list, loads the logger's current buffer, scrolls to the
     * newest entry and subscribes for later lines.
     */
    private void enterLogMode() {
        logMode = true;
        clearRight();
        addRightText("SWITCH");
        addRightText("ERROR");
        switchesContainer.setVisibility(View.GONE);
        logContainer.setVisibility(View.VISIBLE);
        // getLogs hands back the logger's own buffer object.
        Vector<String> logs = DebugLogger.getLogs();
        logAdapter.setData(logs);
        // Selects the last row, which is the newest entry because the logger appends in order.
        logList.setSelection(logList.getCount() - 1);
        // Registered only here; onDestroy clears it.
        DebugLogger.setListener(this);
    }

    /**
     * Copies the full, untruncated entry; an empty entry is skipped without a toast.
     */
    private void copyItem(int position) {
        String item = logAdapter.getItem(position);
        if (!TextUtils.isEmpty(item)) {
            ToastUtils.showShort("复制成功！");
            SystemUtils.copyStrToClipboard(UiApplication.getContext(), item);
        }
    }

    /**
     * For net entries only, extracts the first "[url:http...]" value up to the closing bracket: an
     * entry containing "[url:httpABC] 200" yields "httpABC", which is copied and returned. For
     * other entries, or when nothing matches, the whole entry is returned without copying.
     */
    private String copyUrlFromItem(int position) {
        String item = logAdapter.getItem(position);
        if (!TextUtils.isEmpty(item) && item.startsWith("N")) {
            Pattern pattern = Pattern.compile("\\[url:(http[^\\]]+)\\]");
            Matcher m = pattern.matcher(item);
            if (m.find()) {
                item = m.group(1);
                ToastUtils.showShort("复制成功！");
                SystemUtils.copyStrToClipboard(this, item);
            }
        }
        return item;
    }

    /**
     * Long-press path: whatever copyUrlFromItem returns, the URL or the entry itself, is passed to
     * CommonUtils.sendText.
     */
    private void showItemDialog(int position) {
        String url = copyUrlFromItem(position);
        if (url != null) {
            CommonUtils.sendText(this, url);
        }
    }

    @Override
    public void onLog(String log) {
        // handed to the UI thread through the handler; null means the logs were cleared
        if (logMode) {
            if (log != null) {
                handler.obtainMessage(0, log).sendToTarget();
            } else {
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    /**
     * Index 0 toggles between log view and switch panel; any other index opens LogFilesFragment in
     * fl_container under back-stack name "errlist" and removes the title buttons until
     * onBackPressed restores them.
     */
    @Override
    public void onRightItemClick(int item) {
        if (item == 0) { // LOG或 SWITCH
            if (!logMode) {
                enterLogMode();
            } else {
                // Leaving log view does not unregister the listener; the logMode flag is what
                // stops further updates.
                logMode = false;
                clearRight();
                addRightText("LOG");
                addRightText("ERROR");
                switchesContainer.setVisibility(View.VISIBLE);
                logContainer.setVisibility(View.GONE);
            }
        } else {// error list
            Fragment logFileFrag = Fragment.instantiate(this, LogFilesFragment.class.getName());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_container, logFileFrag).addToBackStack("errlist").commit();

            clearRight();
        }
    }

    /**
     * Asks a registered info provider to refresh; without one, writes the build description as a
     * debug entry, which reaches the list only if the debug bit is on.
     */
    @Override
    public void onTitleCenterClick() {
        if (DebugLogger.getInfoProvider() != null) {
            DebugLogger.getInfoProvider().refresh();
        } else {
            DebugLogger.logDebug("BUILD:\n" + SystemUtils.showBuild());
        }
    }

    /**
     * Popping a fragment takes priority. With nothing to pop, log view falls back to the switch
     * panel only when the activity was opened in mode 0; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            if (logMode && 0 == launchMode) {
                logMode = false;
                clearRight();
                addRightText("LOG");
                addRightText("ERROR");
                switchesContainer.setVisibility(View.VISIBLE);
                logContainer.setVisibility(View.GONE);
                show();
            } else {
                super.onBackPressed();
            }
        } else {
            // Once the last fragment is gone, the title buttons cleared when it was pushed are
            // rebuilt for the current mode; while fragments remain they stay cleared.
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                clearRight();
                if (logMode) {
                    addRightText("SWITCH");
                } else {
                    addRightText("LOG");
                }
                addRightText("ERROR");
            }
        }
    }

    /**
     * Each switch row flips its bit through DebugLogger, which persists the change and returns the
     * new state used to pick the icon.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean state = false;
        if (id == R.id.rl_net_switch) {
            state = DebugLogger.toggleNetDebug();
            if (state) {
                netSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                netSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.rl_err_switch) {
            state = DebugLogger.toggleErrorLog();
            if (state) {
                errSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                errSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.rl_warn_switch) {
            state = DebugLogger.toggleWarnLog();
            if (state) {
                warnSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                warnSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.rl_debug_switch) {
            state = DebugLogger.toggleDebugLog();
            if (state) {
                debugSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                debugSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.rl_logcat_switch) {
            state = DebugLogger.toggleStackTrace();
            if (state) {
                logcatSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                logcatSwitchIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.rl_set_test) {
            state = DebugLogger.toggleLogcat();
            if (state) {
                setTestIcon.setImageResource(R.drawable.wellezo_ic_switch_on);
            } else {
                setTestIcon.setImageResource(R.drawable.wellezo_ic_switch_off);
            }
        } else if (id == R.id.tv_netstatics) {
            netStatsView.setText(DebugLogger.getDebugInfo());
        } else if (id == R.id.tv_btn1) {
            // Clears the shared buffer; the logger then calls onLog(null), which in log view posts
            // message 1 so the list empties too.
            DebugLogger.clearLogs();
        } else if (id == R.id.tv_btn2) {
            // Only flips the flag; notifyDataSetChanged makes getView re-apply it to the visible
            // rows.
            singleLineMode = !singleLineMode;
            logAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wellezo_at_debugs);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference the logger holds to this activity, so no callbacks arrive
        // after destruction.
        DebugLogger.setListener(null);
    }

    /**
     * Opens the tapped entry in a LogFragment added on top of fl_container under back-stack name
     * "logDetail", with shouldParse true; title buttons stay cleared until the back stack empties.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String item = logAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("log", item);
        bundle.putBoolean("shouldParse", true);
        Fragment f = Fragment.instantiate(this, LogFragment.class.getName(), bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_container, f).addToBackStack("logDetail").commit();

        clearRight();
    }

    /**
     * Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        showItemDialog(position);
        return true;
    }
}
