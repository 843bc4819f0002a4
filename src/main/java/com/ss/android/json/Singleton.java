/*
 * Lazy holder using double-checked locking on a volatile field, so create runs at most once per
 * holder even when get is called concurrently.
 */
package com.ss.android.json;

/**
 * Makes its instance on the first get(), once, and hands the same one out after.
 */
public abstract class Singleton<T> {
    private volatile T mInstance;

    protected abstract T create();

    public final T get() {
        // Reading into a local means the volatile field is read only once on the fast path.
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = create();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
