/*
 * Starts an AsyncTask on AsyncTask's shared thread pool so several tasks can run at once; a null
 * task is ignored.
 */
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool rather than the serial executor.
 */
public class AsyncTaskUtils {
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
