/*
 * Adds a one-cell desktop shortcut by inserting a row straight into a launcher's favorites content
 * provider instead of broadcasting an install request. The row names the shortcut, stores its
 * launch Intent as a URI string and points the icon at a resource of this app. The insert goes
 * through RePlugin's PluginProviderClient with the plugin context.
 */
package com.ss.android.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

/**
 * The Baidu launcher takes no install broadcast: a shortcut is a row written into its favorites
 * provider, the one LauncherUtil reads back to tell whether a shortcut exists.
 */
public class BaiduShortcutUtils {
    private static final String TAG = BaiduShortcutUtils.class.getSimpleName();

    public static final Uri BAIDU_SHORT_CUT_URI = Uri.parse("content://com.baidu.home2.settings/favorites?notify=true");

    public static void createOnetapShortcut(Context context, String shortcutName, int iconResId, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("title", shortcutName);
        // Stored in the form LauncherUtil matches it by.
        values.put("intent", intent.toUri(0));
        values.put("container", -100); // LauncherSettings.Favorites.CONTAINER_DESKTOP
        values.put("itemType", 1); // LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
        values.put("iconType", 0); // LauncherSettings.Favorites.ICON_TYPE_RESOURCE
        values.put("iconPackage", context.getPackageName());
        // getResourceName gives the full "package:type/entry" name, so the launcher can look the
        // icon up in this package.
        values.put("iconResource", context.getResources().getResourceName(iconResId));
        values.put("spanX", 1);
        values.put("spanY", 1);
        // A failed insert is only logged, as for the other launchers.
        try {
            PluginProviderClient.insert(RePlugin.getPluginContext(), BAIDU_SHORT_CUT_URI, values);
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }
}
