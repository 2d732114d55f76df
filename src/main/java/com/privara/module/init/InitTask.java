/*
 * Base for startup steps run as Runnables on a shared executor. run calls execute and goes to
 * onSuccess when it returns true, or to onFail when it returns false or throws. Subclasses chain
 * further steps with submit and end a chain with shutdown.
 */
package com.privara.module.init;

import java.util.concurrent.ExecutorService;

/**
 * 初始化任务抽象类
 * 
 */
abstract class InitTask implements Runnable {

    ExecutorService executor = null;
    
    private String taskName = null;

    InitTask(ExecutorService executor) {
        this.executor = executor;
    }
    
    protected abstract String getName();

    void submit(Runnable task) {
        // Drops the task silently when there is no executor or it has already been shut down.
        if (executor != null && !executor.isShutdown()) {
            executor.submit(task);
        }
    }
    
    protected abstract boolean execute(String taskName);
    
    void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
    
    protected abstract void onSuccess(String taskName);
    
    protected abstract void onFail(String taskName);
    
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void run() {
        try {
            // onSuccess runs inside the try, so if it throws, onFail also runs. taskName stays
            // null unless setTaskName was called.
            if (execute(taskName)) {
                onSuccess(taskName);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        onFail(taskName);
    }

}
