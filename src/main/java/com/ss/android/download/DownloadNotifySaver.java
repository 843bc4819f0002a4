/*
 * Opens the private "misc_config" preferences and hands them to a callback. For saving, the
 * callback fills an editor whose changes are then applied asynchronously; for loading, it reads
 * the preferences directly.
 */
package com.ss.android.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small download state (the posted notification tags) in the "misc_config" preferences.
 */
public class DownloadNotifySaver {
    private static final String SP_NAME = "misc_config";

    public interface DoSave {
        void save(SharedPreferences.Editor editor);
    }

    public interface DoLoad {
        void load(SharedPreferences sp);
    }

    public static void saveToMiscConfig(Context context, DoSave doSave) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        doSave.save(editor);
        editor.apply();
    }

    public static void loadFromMiscConfig(Context context, DoLoad doLoad) {
        doLoad.load(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE));
    }
}
