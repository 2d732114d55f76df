/*
 * Callbacks for a task being submitted, cancelled or timing out.
 */
package com.privara.module.task;

interface TaskEventListener {
    void onTaskSubmitted(String packageName, String taskId);
    void onTaskCancelled(String packageName, String taskId);
    /**
     * Unlike the other two callbacks, taskId comes before packageName here.
     */
    void onTaskTimeout(String taskId, String packageName);
}
