/*
 * Copies one row of the download table from a cursor into public fields, so the cursor can move on
 * or close after construction. Each column is looked up by name with getColumnIndexOrThrow, so a
 * cursor lacking any of them throws IllegalArgumentException.
 */
package com.ss.android.download;

import android.database.Cursor;

import com.ss.android.download.util.Downloads;

/**
 * One row of the download table, as DownloadNotifier reads it.
 */
public class DownloadInfo {
    public long mId;
    public String mUri;
    public String mTitle;
    /**
     * Not read from the cursor, so it stays null unless set elsewhere.
     */
    public String mDescription;
    public String mMimeType;
    /** The path of the downloaded file. */
    public String mFileName;
    public int mStatus;
    public int mVisibility;
    /** -1 while the size is unknown. */
    public long mTotalBytes;
    public long mCurrentBytes;
    /**
     * Also not read from the cursor; false after construction.
     */
    public boolean mDeleted;

    public DownloadInfo(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.Impl._ID));
        mUri = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_URI));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_TITLE));
        mMimeType = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_MIME_TYPE));
        mFileName = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl._DATA));
        mStatus = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS));
        mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_VISIBILITY));
        mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_TOTAL_BYTES));
        mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.Impl.COLUMN_CURRENT_BYTES));
    }
}
