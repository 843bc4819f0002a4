/*
 * Keeps one lazily created single-thread executor that runs submitted tasks one at a time, in
 * submission order. After executorShutDown clears the executor, executorTask drops tasks and both
 * status checks return true. getInstance keeps returning the same instance, so no new executor is
 * ever created.
 */
package com.bytedance.article.common.trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TTExcutor {
    private static ExecutorService sExecutorService;
    private static volatile TTExcutor sTTExcutor;

    /**
     * Double-checked locking on the volatile field makes concurrent first callers share one
     * instance, and so one executor.
     */
    public static TTExcutor getInstance() {
        if (sTTExcutor == null) {
            synchronized (TTExcutor.class) {
                if (sTTExcutor == null) {
                    sTTExcutor = new TTExcutor();
                }
            }
        }
        return sTTExcutor;
    }

    private TTExcutor() {
        sExecutorService = Executors.newSingleThreadExecutor();
    }

    public void executorTask(Runnable runnable) {
        if (sExecutorService != null) {
            sExecutorService.submit(runnable);
        }
    }

    public void executorShutDown() {
        if (sExecutorService != null && !sExecutorService.isShutdown()) {
            sExecutorService.shutdown();
            sExecutorService = null;
        }
    }

    public boolean serviceIsShutDown() {
        if (sExecutorService != null) {
            return sExecutorService.isShutdown();
        }
        return true;
    }

    public boolean serviceIsTermited() {
        if (sExecutorService != null) {
            // Reports whether all tasks have completed following shutdown.
            return sExecutorService.isTerminated();
        }
        return true;
    }
}
