/*
 * Callback pair: setDownloadId names the download being followed, then downloadInfoChange reports
 * each update with total bytes, bytes done and bytes per second.
 */
package com.ss.android.common.download;

/**
 * Hears one download's changes; type is DownloadNotifier's 1 active, 2 waiting or 3 complete.
 */
public interface DownloadInfoChangeListener {

    void setDownloadId(long id);

    void downloadInfoChange(DownloadShortInfo info, int type, long totalBytes, long currentBytes, long bytesPerSecond);
}
