/*
 * Second startup step, run on the executor after AppInitTask. It loads the uid, refreshes games,
 * asks for recommendations when few games are visible and broadcasts. It then shuts the executor
 * down whether or not it succeeded.
 */
package com.privara.module.init;

import com.privara.module.game2.GameManager;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.wellezo.activity.debug.DebugLogger;

import java.util.concurrent.ExecutorService;

public class DataInitTask extends InitTask {

    public DataInitTask(ExecutorService executor) {
        super(executor);
    }
    
    @Override
    protected String getName() {
        return "InitDatas";
    }

    @Override
    protected boolean execute(String taskName) {
        UserCenter userCenter = UserCenter.getInstance();
        userCenter.loadUid();
        
        GameManager gameManager = GameManager.getInstance();
        gameManager.refreshAndCheckMore();
        
        // Three visible games trigger the recommendation request; four or more do not.
        if (gameManager.getVisibleGames().size() < 4) {
            gameManager.getRecommendedGames();
        }
        
        BroadcastManager.sendBroadcast("com.privara.mygameinited");
        return true;
    }

    @Override
    protected void onSuccess(String taskName) {
        DebugLogger.logDebugTagged(taskName, "init data onSuccess");
        // This is the last task of the app chain. Shutdown lets any queued work finish and then
        // ends the executor's thread.
        shutdown();
    }

    @Override
    protected void onFail(String taskName) {
        DebugLogger.logErrorTagged(taskName, "init data onFail");
        shutdown();
    }

}
