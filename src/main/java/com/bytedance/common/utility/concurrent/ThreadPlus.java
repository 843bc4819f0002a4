/*
 * Runs subclass jobs on one cached, process-wide pool of daemon threads named ThreadPlus-1,
 * ThreadPlus-2 and so on.
 */
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background job: subclasses put the work in run(), start() runs it on a pooled thread.
 */
public abstract class ThreadPlus implements Runnable {
    /**
     * Numbers threads across the whole process, used only for their names.
     */
    private static final AtomicInteger sCount = new AtomicInteger();
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a job never waits in a
     * queue.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPlus-" + sCount.incrementAndGet());
            // Pool threads must not keep the process alive
            thread.setDaemon(true);
            return thread;
        }
    });

    public ThreadPlus() {
    }

    public void start() {
        // Every call submits the job again, so calling start twice runs run() twice.
        sExecutor.execute(this);
    }
}
