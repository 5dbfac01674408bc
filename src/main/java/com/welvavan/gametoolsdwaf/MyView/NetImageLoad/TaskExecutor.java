/*
 * Runs each task on a shared cached thread pool that starts threads as needed and reuses idle
 * ones.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(final Runnable runnable) {
        executor.execute(runnable);
    }
}
