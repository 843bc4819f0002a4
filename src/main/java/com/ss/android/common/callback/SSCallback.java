/*
 * A single-method callback taking any number of arguments and returning any object.
 */
package com.ss.android.common.callback;

public interface SSCallback {
    Object onCallback(Object... params);
}
