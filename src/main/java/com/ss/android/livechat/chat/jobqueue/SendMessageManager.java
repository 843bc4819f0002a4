/*
 * Shared queue that hands send jobs to a pool of 20 threads. Building the singleton starts one
 * dispatcher thread, which blocks on the queue and passes each job it takes to the pool. Jobs are
 * dispatched in queue order but may run at the same time and finish in any order. Adding,
 * removing, counting and clearing go through one static lock, and an equal job already waiting is
 * not queued twice. stop shuts down the pool, interrupts the dispatcher and drops the instance, so
 * the next getInstance builds and starts a new one.
 */
package com.ss.android.livechat.chat.jobqueue;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.chat.message.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageManager {

    private static final String TAG = SendMessageManager.class.getSimpleName();
    private static final int THREAD_NUMBER = 20;
    private static SendMessageManager mInstance;
    /**
     * Static, so it is shared by every instance, including one created after stop.
     */
    private static final Object lock = new Object();
    private Context mContext;

    private boolean mIsRunning;
    private Thread mThread;

    private BlockingQueue<SendJob> mJobs;

    protected ExecutorService mSendTaskExecutor;

    private SendMessageManager(Context context) {
        this.mJobs = new LinkedBlockingQueue<>();
        this.mIsRunning = false;
        this.mThread = null;

        this.mContext = context;
        start();
    }

    /**
     * The context must be non-null, since its application context is taken on first use.
     */
    public static synchronized SendMessageManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SendMessageManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void addJob(SendJob job) {
        synchronized (lock) {
            Logger.d(TAG, "add job " + job + " count=" + count());
            // The check uses equals and covers only waiting jobs; a job the dispatcher has already
            // taken can be added again.
            if (!mJobs.contains(job)) {
                mJobs.add(job);
            }
        }
    }

    public void removeJob(SendJob job) {
        synchronized (lock) {
            if (job != null && mJobs.contains(job)) {
                mJobs.remove(job);
            }
        }
    }

    /**
     * Removes only the first waiting SendMessageJob whose message equals the given one; a job
     * already dispatched keeps running.
     */
    public void removeMessageJob(ChatMessage chatMessage) {
        synchronized (lock) {
            if (chatMessage != null) {
                if (count() > 0) {
                    List<SendJob> update = new ArrayList<>(mJobs);
                    for (SendJob sendJob: update) {
                        if (sendJob instanceof SendMessageJob
                                && chatMessage.equals(((SendMessageJob) sendJob).getMessage())) {
                            // removeJob takes the same lock again, which Java monitors allow
                            // because they are reentrant.
                            removeJob(sendJob);
                            break;
                        }
                    }
                }
            }
        }
    }

    public int count() {
        synchronized (lock) {
            return mJobs.size();
        }
    }

    public void clear() {
        synchronized (lock) {
            mJobs.clear();
        }
    }

    public void stop() {
        mIsRunning = false;
        if (mSendTaskExecutor != null) {
            mSendTaskExecutor.shutdown();
            mSendTaskExecutor = null;
        }
        if (mThread != null) {
            // The interrupt breaks the dispatcher out of a blocking take, ending its loop through
            // the catch below.
            mThread.interrupt();
            mThread = null;
        }
        mInstance = null;
        Logger.d(TAG, "stop");
    }

    private void start() {
        Logger.d(TAG, "start");
        mIsRunning = true;
        mSendTaskExecutor = Executors.newFixedThreadPool(THREAD_NUMBER);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mIsRunning) {
                        // Blocks while the queue is empty, outside the lock; the blocking queue is
                        // thread-safe on its own.
                        SendJob task  = mJobs.take();
                        Logger.d(TAG, "execute " + task);
                        mSendTaskExecutor.execute(task);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "catch", e);
                } finally {
                    mIsRunning = false;
                }
            }
        }, "SendMessage-Thread");
        mThread.start();
    }

}
