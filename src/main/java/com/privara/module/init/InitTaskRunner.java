/*
 * Starts either the tools init chain or the app init chain, each on a new single-thread executor
 * that is stored in the shared field.
 */
package com.privara.module.init;

import com.privara.App;
import com.privara.libs.utils.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 初始化任务管理
 * 
 */
public class InitTaskRunner {

    private ExecutorService executor = null;

    public void startToolsInit() {
        // Throws before any executor is created when SystemUtils reports a monitor environment.
        if (SystemUtils.isRunOnMonitor(App.getInstance())) {
            throw new IllegalStateException("Can not running on monitor!" + SystemUtils.showBuild());
        }
        executor = Executors.newSingleThreadExecutor();
        ToolInitTask toolTask = new ToolInitTask(executor);
        executor.submit(toolTask);
    }

    public void startAppInit() {
        executor = Executors.newSingleThreadExecutor();
        
        AppInitTask appTask = new AppInitTask(executor);
        executor.submit(appTask);
    }

}
