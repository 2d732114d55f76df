/*
 * Drives keyword list refreshes: a single scheduled thread calls KeywordFilter.fetchWords
 * immediately on start, then every two hours until stop clears the running flag and shuts the
 * executor down.
 */
package com.privara.module.callback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WordsRefreshTimer implements Runnable {

    private static ScheduledExecutorService executor = null;
    private static volatile boolean running = false;

    public static void start() {
        if (!running) {
            running = true;
            new WordsRefreshTimer().schedule();
        }
    }

    public static void stop() {
        running = false;
        if (executor != null) {
            // executor is nulled only when it was still live; an already shut-down executor is
            // left in place, and schedule replaces it on the next start.
            if (!executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    private void schedule() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.scheduleWithFixedDelay(this, 0, 2 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        if (running) {
            KeywordFilter.getInstance().fetchWords();
        }
    }
}
