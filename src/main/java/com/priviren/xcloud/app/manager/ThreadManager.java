package com.priviren.xcloud.app.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads: excuteTask for one-off jobs, addThreadPoolTask for the poster downloads
 * (a small fixed pool, so a long grid does not start a thread per cell).
 */
public class ThreadManager {

    private static ThreadManager instance;
    private final ExecutorService taskExecutor = Executors.newCachedThreadPool();
    private final ExecutorService poolExecutor = Executors.newFixedThreadPool(3);

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void excuteTask(Runnable task) {
        taskExecutor.execute(task);
    }

    public void addThreadPoolTask(Runnable task) {
        poolExecutor.execute(task);
    }
}
