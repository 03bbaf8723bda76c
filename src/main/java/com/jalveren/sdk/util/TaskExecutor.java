/*
 * Supplies one lazily created cached thread pool shared by all callers. The getter and submit are
 * synchronized on the class, so only one pool is ever created. Idle threads are reused, and
 * nothing here shuts the pool down.
 */
package com.jalveren.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private static ExecutorService executor = null;

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static synchronized Future submit(Runnable runnable) {
        return getExecutor().submit(runnable);
    }
}
