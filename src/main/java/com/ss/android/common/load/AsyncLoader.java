package com.ss.android.common.load;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads data by key on background threads and hands each result to the proxy on the main thread.
 * The newest request runs first; when more than maxPending wait, the oldest is dropped and handed
 * to the proxy with a null result, as a failed load is. A key already waiting or loading is not
 * queued twice.
 *
 * @param <K> key of a request
 * @param <T> data the load needs
 * @param <E> extra the load needs
 * @param <P> a value handed back with the result
 * @param <R> the result
 */
public class AsyncLoader<K, T, E, P, R> {
    private static final String TAG = "AsyncLoader";

    public interface LoaderProxy<K, T, E, P, R> {
        /** Runs on a background thread. */
        R doInBackground(K key, T data, E extra);

        /** Runs on the main thread. */
        void onLoaded(K key, T data, E extra, P param, R result);
    }

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncLoader-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int mMaxPending;
    private final int mMaxWorkers;
    private final LoaderProxy<K, T, E, P, R> mProxy;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Task> mPending = new LinkedList<>();
    private final Set<K> mRunning = new HashSet<>();
    private int mWorkers;
    private int mGeneration;
    private boolean mPaused;

    private final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            while (true) {
                Task task;
                int generation;
                synchronized (AsyncLoader.this) {
                    if (mPaused || mPending.isEmpty()) {
                        mWorkers--;
                        return;
                    }
                    task = mPending.removeFirst();
                    mRunning.add(task.mKey);
                    generation = mGeneration;
                }
                R result = null;
                try {
                    result = mProxy.doInBackground(task.mKey, task.mData, task.mExtra);
                } catch (Throwable t) {
                    Logger.w(TAG, "load of " + task.mKey + " failed: " + t);
                }
                deliver(task, result, generation);
            }
        }
    };

    public AsyncLoader(int maxPending, int maxWorkers, LoaderProxy<K, T, E, P, R> proxy) {
        mMaxPending = Math.max(maxPending, 1);
        mMaxWorkers = Math.max(maxWorkers, 1);
        mProxy = proxy;
    }

    public synchronized void loadData(K key, T data, E extra, P param) {
        if (key == null || mRunning.contains(key)) {
            return;
        }
        removePending(key);
        mPending.addFirst(new Task(key, data, extra, param));
        while (mPending.size() > mMaxPending) {
            deliver(mPending.removeLast(), null, mGeneration);
        }
        startWorkers();
    }

    /**
     * Drops the request for the key if it has not started yet.
     */
    public synchronized void cancelTask(K key) {
        removePending(key);
    }

    /**
     * Waiting requests stay queued until resume; loads already running finish.
     */
    public synchronized void pause() {
        mPaused = true;
    }

    public synchronized void resume() {
        mPaused = false;
        startWorkers();
    }

    /**
     * Forgets the waiting requests and the results of the running ones.
     */
    public synchronized void invalidate() {
        mGeneration++;
        mPending.clear();
        mRunning.clear();
    }

    /**
     * Forgets all work and pauses until resume.
     */
    public synchronized void stop() {
        invalidate();
        mPaused = true;
    }

    private void removePending(K key) {
        Iterator<Task> it = mPending.iterator();
        while (it.hasNext()) {
            if (it.next().mKey.equals(key)) {
                it.remove();
            }
        }
    }

    private void startWorkers() {
        while (!mPaused && mWorkers < mMaxWorkers && mWorkers < mPending.size()) {
            mWorkers++;
            sExecutor.execute(mWorker);
        }
    }

    private void deliver(final Task task, final R result, final int generation) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncLoader.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                    mRunning.remove(task.mKey);
                }
                mProxy.onLoaded(task.mKey, task.mData, task.mExtra, task.mParam, result);
            }
        });
    }

    private class Task {
        final K mKey;
        final T mData;
        final E mExtra;
        final P mParam;

        Task(K key, T data, E extra, P param) {
            mKey = key;
            mData = data;
            mExtra = extra;
            mParam = param;
        }
    }
}
