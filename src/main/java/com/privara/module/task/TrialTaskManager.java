/*
 * Keeps trial sessions in memory, indexed both by title (used as the task id) and by description
 * (used as the package name), and mirrors them to a per-user TrialTaskDatabase table. loadTasks
 * fills both maps from a user's table, and addTask and the removal methods keep the maps and the
 * table in step. The TaskEventListener callbacks decide when a session is reported as finished to
 * the server through TaskActionScheduler: a successful or code-1 submission drops the session, and
 * other failures mark it for a later retry. A single outside listener receives each event after
 * this class has acted on it.
 */
package com.privara.module.task;

import com.privara.App;
import com.privara.game.order.TrialSession;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;
import com.privara.tools.ToastUtils;
import com.wellezo.activity.debug.DebugLogger;

import java.util.HashMap;
import java.util.List;

public class TrialTaskManager implements TaskEventListener {

    private static TrialTaskManager instance = null;

    /**
     * Keyed by session title, which serves as the task id throughout this class.
     */
    private HashMap<String, TrialSession> tasksById = null;
    /**
     * Keyed by description, which lookups treat as the package name; two sessions with the same
     * description leave only the last one here.
     */
    private HashMap<String, TrialSession> tasksByPackage = null;

    private TrialTaskDatabase database = null;
    private TaskEventListener listener = null;

    private TrialTaskManager() {
        this.tasksById = new HashMap<>();
        this.tasksByPackage = new HashMap<>();
        // Uses its own TrialTaskDatabase rather than TrialTaskDatabase.getInstance, so its cached
        // insert statement is separate.
        this.database = new TrialTaskDatabase(App.getContext());
    }

    /**
     * Created lazily without locking on the first call.
     */
    public static TrialTaskManager getInstance() {
        if (instance == null) {
            instance = new TrialTaskManager();
        }
        return instance;
    }

    private void submitTrial(final TrialSession session) {
        if (session == null) {
            return;
        }

        // The retry count is reset before each submit attempt; a failed reply may then raise it to
        // 1.
        session.setRetryCount(0);

        new TaskActionScheduler() {
            @Override
            protected void onSuccess(Object data, boolean fromCache) {
                onSubmitSuccess((Boolean) data, fromCache);
            }

            protected void onSubmitSuccess(Boolean data, boolean fromCache) {
                ToastUtils.showLong("任务提交成功");
                ChatMessageFactory.sendMessage(session.getTip() + "的试玩任务提交成功", true);
                // State 1000 is set on success and on a code-1 failure, the two paths that also
                // remove the session.
                session.setState(1000);
                removeFromDatabase(UserCenter.getCurrentUid(), session);
                // The listener's packageName parameter receives the title and its taskId parameter
                // receives the description.
                TrialTaskManager.this.onTaskCancelled(session.getTitle(), session.getDescription());
            }

            @Override
            protected void onFailed(int code, String desc) {
                // Code 1 is treated like success for storage: the session is removed and the
                // server's message is shown. Any other code enters the retry branch only while the
                // count is below 1, which holds right after submitTrial reset it.
                if (1 == code) {
                    DebugLogger.logErrorTagged("MyTaskUpdate", desc);
                    session.setState(1000);
                    removeFromDatabase(UserCenter.getCurrentUid(), session);
                    ToastUtils.showLong(desc);
                } else if (session.getRetryCountValue() < 1) {
                    session.incrementRetryCount();
                    // A retry count above 0 makes getActiveTask skip this session until the next
                    // submit resets the count.
                    session.setState(100);
                    NotificationHelper.getInstance().showLinkNotification(session.getTip() + "的试玩任务提交失败，稍后点击参加再试！", "试玩任务", 24, session.getTitle() + "");
                    ToastUtils.showLong("试玩任务完成无法提交，请确保网络连接稍后再试");
                }
            }
        }.finishTask(UserCenter.getCurrentUid(), session.getTitle());
    }

    public TrialSession getTaskById(String taskId) {
        return tasksById.get(taskId);
    }

    /**
     * The user's table is created first so the query cannot fail on a missing table. Existing map
     * entries are not cleared, so a previous user's sessions remain unless clearCache or
     * clearTasks ran first.
     */
    public void loadTasks(int uid) {
        database.createTables(uid);

        List<TrialSession> sessions = database.queryTasks(uid);
        if (sessions.size() > 0) {
            for (TrialSession session : sessions) {
                tasksById.put(session.getTitle(), session);
                tasksByPackage.put(session.getDescription(), session);
            }
        }
    }

    /**
     * The row is written before the maps are updated, so an insert exception leaves the maps
     * untouched.
     */
    public synchronized void addTask(int uid, TrialSession session) {
        database.insertTask(uid, session);
        tasksById.put(session.getTitle(), session);
        tasksByPackage.put(session.getDescription(), session);
    }

    /**
     * Looks the session up by id so its package-map entry can be removed by description too; an
     * unknown id does nothing.
     */
    public synchronized void removeTask(int uid, String taskId) {
        TrialSession session = getTaskById(taskId);
        if (session != null) {
            tasksById.remove(session.getTitle());
            tasksByPackage.remove(session.getDescription());
            database.deleteTask(uid, session);
        }
    }

    public void setListener(TaskEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskSubmitted(String packageName, String taskId) {
        TrialSession session = getTaskById(taskId);

        // Only sessions that have not ended act here: status code 11 triggers a server submit, 13
        // only sets state 98, and any other code changes nothing.
        if (session != null && !session.isEnded()) {
            if (session.getStatusCode() == 11) {
                submitTrial(session);
            } else if (session.getStatusCode() == 13) {
                session.setState(98);
            }
        }

        // The listener is told whenever the session exists, even if it has ended, and it receives
        // the title as packageName.
        if (session != null && listener != null) {
            listener.onTaskSubmitted(session.getTitle(), taskId);
        }
    }

    public TrialSession getTaskByPackage(String packageName) {
        return tasksByPackage.get(packageName);
    }

    /**
     * Clears memory only; clearTasks also deletes the table's rows and closes the database.
     */
    public void clearCache() {
        tasksById.clear();
        tasksByPackage.clear();
    }

    public void clearTasks(int uid) {
        tasksById.clear();
        tasksByPackage.clear();
        database.clearTable(uid);
    }

    public void deleteTask(int uid, String taskId) {
        // Local removal happens first, and the timeout reply and any failure are ignored, so a
        // failed call leaves no local record to retry from.
        removeTask(uid, taskId);

        new TaskActionScheduler() {
            @Override
            protected void onSuccess(Object data, boolean fromCache) {
                onSubmitSuccess((Boolean) data, fromCache);
            }

            protected void onSubmitSuccess(Boolean data, boolean fromCache) {
            }

            @Override
            protected void onFailed(int code, String desc) {
            }
        }.timeoutTask(UserCenter.getCurrentUid(), taskId);
    }

    public synchronized void updateTask(int uid, TrialSession session) {
        // Persists only the elapsed-time column; other changed fields reach the table only through
        // addTask or updateStatus.
        database.updateTrialSec(uid, session);
    }

    /**
     * Returns the session only when it passes every check below. For example, a stored session
     * with retry count 1 or total time 0 yields null.
     */
    public TrialSession getActiveTask(String packageName) {
        TrialSession session = tasksByPackage.get(packageName);

        if (session != null) {
            if (session.isUnlimited()) return null;
            if (session.isFailedState()) return null;
            if (session.isPaused()) return null;
            if (session.getRetryCountValue() > 0) return null;
            if (session.getTotalTime() <= 0) return null;
            return session;
        }

        return null;
    }

    public synchronized void updateStatus(int uid, TrialSession session) {
        database.updateStatus(uid, session);
    }

    @Override
    public void onTaskCancelled(String packageName, String taskId) {
        if (listener != null) {
            listener.onTaskCancelled(packageName, taskId);
        }
    }

    @Override
    public void onTaskTimeout(String taskId, String packageName) {
        // Because the lookup goes through getActiveTask, paused, failed, retried, unlimited or
        // zero-time sessions are not submitted.
        TrialSession session = getActiveTask(packageName);
        if (session != null && !session.isUnlimited()) {
            // State 105 is set before submitTrial, whose reply may overwrite it with 1000 or 100.
            session.setState(105);
            submitTrial(session);
        }

        // The listener is notified even when no active session was found.
        if (listener != null) {
            listener.onTaskTimeout(taskId, packageName);
        }
    }

    /**
     * Same effect as removeTask but takes the session directly, so it also works for a session
     * whose id is not in the map.
     */
    public synchronized void removeFromDatabase(int uid, TrialSession session) {
        if (session != null) {
            tasksById.remove(session.getTitle());
            tasksByPackage.remove(session.getDescription());
            database.deleteTask(uid, session);
        }
    }
}
