/*
 * Wraps an AsyncLoader whose param is unused and keeps, under the mTargets monitor, the targets
 * waiting for each key in the order they were added. loadData records the target and then forwards
 * the key, and AsyncLoader ignores keys already loading. On delivery the inner proxy takes the
 * key's whole target set out of the map and passes a copy to onLoaded. cancelTask removes one
 * target and cancels the waiting load once no targets remain.
 */
package com.ss.android.common.load;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An AsyncLoader whose requests come with a target, such as the view to show the result in. A key
 * asked for by several targets loads once, and the result goes to all targets still waiting.
 *
 * @param <K> key of a request
 * @param <T> data the load needs
 * @param <E> extra the load needs
 * @param <V> a target waiting for the result
 * @param <R> the result
 */
public class MultiAsyncLoader<K, T, E, V, R> {

    public interface LoaderProxy<K, T, E, V, R> {
        /** Runs on a background thread. */
        R doInBackground(K key, T data, E extra);

        /** Runs on the main thread with the targets still waiting for the key. */
        void onLoaded(K key, T data, E extra, Collection<V> targets, R result);
    }

    /**
     * A key is present from its request until its result is delivered or it is cancelled or
     * cleared; its set can be empty when the request had no target.
     */
    private final Map<K, Set<V>> mTargets = new HashMap<>();
    private final AsyncLoader<K, T, E, Void, R> mLoader;

    public MultiAsyncLoader(int maxPending, int maxWorkers, final LoaderProxy<K, T, E, V, R> proxy) {
        mLoader = new AsyncLoader<>(maxPending, maxWorkers, new AsyncLoader.LoaderProxy<K, T, E, Void, R>() {
            @Override
            public R doInBackground(K key, T data, E extra) {
                return proxy.doInBackground(key, data, extra);
            }

            @Override
            public void onLoaded(K key, T data, E extra, Void param, R result) {
                Set<V> targets;
                synchronized (mTargets) {
                    // Removing the entry means a later loadData for the key starts a fresh set.
                    targets = mTargets.remove(key);
                }
                // onLoaded gets a detached list and runs even when every target was cancelled or
                // cleared; the list is then empty.
                proxy.onLoaded(key, data, extra,
                        targets != null ? new ArrayList<>(targets) : new ArrayList<V>(), result);
            }
        });
    }

    public void loadData(K key, T data, E extra, V target) {
        if (key == null) {
            return;
        }
        synchronized (mTargets) {
            Set<V> targets = mTargets.get(key);
            if (targets == null) {
                targets = new LinkedHashSet<>();
                mTargets.put(key, targets);
            }
            // A null target still registers the key so the load runs, but adds no one; the set
            // ignores a target already waiting.
            if (target != null) {
                targets.add(target);
            }
        }
        // Called outside the mTargets lock. If the key is already loading, AsyncLoader ignores
        // this call and the target just joins the set for the result already on its way.
        mLoader.loadData(key, data, extra, null);
    }

    /**
     * The target stops waiting for the key; a request nobody waits for is dropped if it has not
     * started yet.
     */
    public void cancelTask(K key, V target) {
        if (key == null) {
            return;
        }
        boolean unwanted;
        synchronized (mTargets) {
            Set<V> targets = mTargets.get(key);
            if (targets != null) {
                targets.remove(target);
            }
            // Also true when the key had no entry. A load that has already started is not stopped
            // by cancelTask; it is delivered with an empty target list.
            unwanted = targets == null || targets.isEmpty();
            if (unwanted) {
                mTargets.remove(key);
            }
        }
        if (unwanted) {
            mLoader.cancelTask(key);
        }
    }

    public void pause() {
        mLoader.pause();
    }

    public void resume() {
        mLoader.resume();
    }

    /**
     * Results in flight are dropped by the generation change, so their targets are discarded as
     * well.
     */
    public void invalidate() {
        mLoader.invalidate();
        synchronized (mTargets) {
            mTargets.clear();
        }
    }

    public void stop() {
        mLoader.stop();
        synchronized (mTargets) {
            mTargets.clear();
        }
    }
}
