/*
 * Binds one task to a shared pool. start submits the task, and cancel only sets the task's flag,
 * so a task that is already running keeps going.
 */
package com.baidu.game.publish.base.net.task;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one task on the request thread pool.
 */
public class RequestExecutor implements RequestHandle {
    /**
     * Threads are made on demand, named bdp-request, and are daemon threads, so they do not keep
     * the process alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "bdp-request");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final BaseTask task;

    public RequestExecutor(Context context, BaseTask task) {
        this.task = task;
    }

    public void start() {
        POOL.execute(task);
    }

    @Override
    public void cancel() {
        task.cancel();
    }
}
