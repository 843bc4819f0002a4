/*
 * A ContentProvider over one SQLite table at schema version 1. Query, update and delete pass
 * through where and whereArgs. These leave a collection uri as it is and, for an item uri, add an
 * _id=? test bound to the uri's last segment. getInstance returns this process's provider object
 * so callers can use it directly.
 */
package com.ss.android.download;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ss.android.download.util.Downloads;

/**
 * The download table (a SQLite database): CONTENT_URI for all rows, CONTENT_URI/id for one.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DB_NAME = "downloads.db";
    private static final String TABLE = "downloads";

    private SQLiteOpenHelper mOpenHelper;

    /**
     * The provider the manifest declares, as this process runs it.
     */
    public static DownloadProvider getInstance(Context context) {
        // getLocalContentProvider gives the object only when the provider runs in this process,
        // and null otherwise. The client is released once the reference is taken.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Downloads.Impl.AUTHORITY);
        try {
            return (DownloadProvider) client.getLocalContentProvider();
        } finally {
            client.release();
        }
    }

    @Override
    public boolean onCreate() {
        // The database file is opened or created on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        mOpenHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // total_bytes defaults to -1, an unknown size, and current_bytes to 0, so a row
                // inserted without them shows no progress.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Downloads.Impl.COLUMN_URI + " TEXT, "
                        + Downloads.Impl.COLUMN_TITLE + " TEXT, "
                        + Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, "
                        + Downloads.Impl._DATA + " TEXT, "
                        + Downloads.Impl.COLUMN_HEADERS + " TEXT, "
                        + Downloads.Impl.COLUMN_STATUS + " INTEGER, "
                        + Downloads.Impl.COLUMN_VISIBILITY + " INTEGER, "
                        + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                        + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite's insert answers -1 on failure, which is returned here as null. The new uri is
        // built from CONTENT_URI whatever uri came in.
        return id < 0 ? null : ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    private static boolean isItem(Uri uri) {
        // downloads has one path segment and downloads/7 has two, so more than one segment marks a
        // single row.
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        // Parentheses keep an OR in the caller's selection from escaping the id test: status=? OR
        // status=? becomes (status=? OR status=?) AND _id=?.
        return selection == null ? Downloads.Impl._ID + "=?" : "(" + selection + ") AND " + Downloads.Impl._ID + "=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        // The id goes last to match the trailing ?, so downloads/7 with args {"192"} gives {"192",
        // "7"}.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }
}
