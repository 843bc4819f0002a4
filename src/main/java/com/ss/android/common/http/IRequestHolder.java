/*
 * A one-method handle for cancelling a request that is already running.
 */
package com.ss.android.common.http;

/**
 * Handle on a request in flight; abort() stops it from another thread.
 */
public interface IRequestHolder {

    void abort();
}
