/*
 * Callback for the percent progress of a download named by a key.
 */
package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Receives download progress, in percent, for the download identified by key.
 */
public interface IDownloadPublisher<T> {

    void publishProgress(int percent, T key);
}
