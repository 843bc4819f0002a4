package com.qihoo360.replugin.loader.p;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for RePlugin's plug-in side ContentProvider client. A plug-in reaches providers through
 * the host; here the calls go straight to the context's ContentResolver.
 */
public class PluginProviderClient {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        // The uri reaches the resolver unchanged. RePlugin's own client first rewrites a plug-in
        // provider's uri to one served through the host's proxy provider; the same holds for
        // insert and delete.
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }
}
