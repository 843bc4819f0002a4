/*
 * Plain holder for one download's id, status, byte counts and file path; its fields are public and
 * unchecked, so readers see whatever was last assigned.
 */
package com.ss.android.common.download;

/**
 * What a download's listeners and the ad download bar read: its status is one of
 * DownloadManager's STATUS_ values (see translateStatus).
 */
public class DownloadShortInfo {
    public long id;
    public int status;
    public long totalBytes;
    public long currentBytes;
    /** The path of the downloaded file. */
    public String fileName;
}
