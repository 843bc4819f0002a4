/*
 * Adds a one-tap home-screen shortcut by writing a row straight into a launcher's favorites table
 * through RePlugin's plugin provider client. getMoxiuShortCutUri picks the provider URI, and
 * createOnetapShortcut runs two queries on it: one gathers screen numbers, the other gathers every
 * item's id and cell. Occupied cells are flattened into slot numbers on a grid of four columns and
 * twenty slots per screen. The new row takes the largest id plus one and the first free slot
 * within the occupied screens. Query and insert exceptions are logged rather than thrown, and the
 * method returns without inserting when no items are read.
 */
package com.ss.android.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.app.AbsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@SuppressWarnings("deprecation")
public class MoxiuShortCutUtils {
    private static final String TAG = MoxiuShortCutUtils.class.getSimpleName();
    /**
     * Because this is a constant true, every Log.v call below always runs.
     */
    private static final boolean DEBUG = true;

    public static final String MOXIU_DEFAULT_LAUNCHER = "com.moxiu.launcher"; // 墨秀桌面的包名
    private static final int SHORTCURT_PER_ROW = 4;
    /**
     * Twenty slots at four per row gives five rows per screen, and slot numbers are computed from
     * this layout.
     */
    private static final int SHORTCUTS_PER_SCREEN = 20;
    private static final  Uri MOXIU_FAVORITES_SINGLE_URI = Uri.parse("content://com.moxiu.launcher.settings/favorites_single?notify=true");
    private static final  Uri MOXIU_FAVORITES_URI = Uri.parse("content://com.moxiu.launcher.settings/favorites?notify=true");

    /**
     * Uses the favorites_single provider if it can be queried, otherwise falls back to favorites.
     */
    public static Uri getMoxiuShortCutUri() {
        // Any exception from this probe query selects the fallback URI, while a null result still
        // returns the favorites_single URI.
        try {
            Context context = AbsApplication.getAppContext();
            context.getContentResolver();
            PluginProviderClient.query(RePlugin.getPluginContext(), MOXIU_FAVORITES_SINGLE_URI, new String[]{"_id"}, null, null, null);
            return MOXIU_FAVORITES_SINGLE_URI;
        } catch (Exception e) {
        }

        return MOXIU_FAVORITES_URI;
    }

    /**
     * Requires an intent with an explicit component and an existing icon resource id, because both
     * are read below outside any try block.
     */
    public static void createOnetapShortcut(Context context, String shortcutName, int iconResId, Intent intent) {
        Uri uri = getMoxiuShortCutUri();
        Cursor cursor = null;
        // get all screens
        HashSet<Integer> screens = new HashSet<Integer>();
        try {
            // avoid app crash if the launcher's provider can't be queried
            context.getContentResolver();
            // The screen values collected here form the set that the second query's screen column is
            // matched against.
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, new String[]{"screen"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int screen = cursor.getInt(cursor.getColumnIndex("screen"));
                    screens.add(screen);
                }
            }
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
        // The first cursor is closed here so that the variable can be reused for the second query.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        if (DEBUG)
            Log.v(TAG, "screens = " + screens.toString());

        // get all item positions
        int id = 0;
        ArrayList<Integer> positions = new ArrayList<Integer>();
        try {
            context.getContentResolver();
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, new String[]{"_id", "screen", "cellX", "cellY"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int tempId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int screen = cursor.getInt(cursor.getColumnIndex("screen"));
                    int cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
                    int cellY = cursor.getInt(cursor.getColumnIndex("cellY"));

                    if (screens.contains(screen)) {
                        // Flattens a cell to one slot number; for example, screen 2, cellY 1,
                        // cellX 3 gives 40 + 4 + 3 = 47.
                        int pos = screen * SHORTCUTS_PER_SCREEN + cellY * SHORTCURT_PER_ROW + cellX;
                        positions.add(pos);
                    }

                    // Tracks the largest _id over all rows, including rows whose screen was not in
                    // the set.
                    if (tempId > id) id = tempId;
                }
            }
        } catch (Exception e) {
            Log.wtf(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        id++;

        // find first hole
        Collections.sort(positions);
        int holeX = 0, holeY = 0, holeScreen = 0;
        if (positions.size() == 0) {
            // we may not have the permission
            if (DEBUG) {
                Log.v(TAG, "no short cut found, we may not have the permission, returning...");
            }
            return;
        }
        int startScreen = positions.get(0) / SHORTCUTS_PER_SCREEN;
        // The end screen is one past the last occupied screen, so the scan covers only screens
        // that already hold items; for example, positions [0, 1, 2] give the range 0 to 20.
        int endScreen = positions.get(positions.size() - 1) / SHORTCUTS_PER_SCREEN + 1;
        int start = startScreen * SHORTCUTS_PER_SCREEN;
        int end = endScreen * SHORTCUTS_PER_SCREEN;
        if (DEBUG) {
            Log.v(TAG, "positions = " + positions.toString() + ", will check from " + start + " to " + end);
        }
        // Stops at the lowest slot number not in the list; with [0, 1, 2] that is slot 3, giving
        // screen 0, x 3, y 0.
        for (int i = start; i < end; i++) {
            if (positions.contains(i)) continue;
            holeScreen = i / SHORTCUTS_PER_SCREEN;
            // Turns a slot back into a cell; slot 47 gives screen 2 and slot 7 within it, so x is
            // 3 and y is 1.
            int pos = i % SHORTCUTS_PER_SCREEN;
            holeX = pos % SHORTCURT_PER_ROW;
            holeY = pos / SHORTCURT_PER_ROW;
            break;
        }

        if (DEBUG)
            Log.v(TAG, "id = " + id + ", screen = " + holeScreen + ", x = " + holeX + ", y = " + holeY);

        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", shortcutName);
        // Only the component's package and class are written into the launcher's intent string, so
        // the intent's data and extras are not stored.
        String intentString = String.format("#Intent;action=android.intent.action.VIEW;component=%1$s/%2$s;end",
                intent.getComponent().getPackageName(), intent.getComponent().getClassName());
        values.put("intent", intentString);
        values.put("container", -100); // LauncherSettings.Favorites.CONTAINER_DESKTOP
        values.put("itemType", 1); // LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
        values.put("appWidgetId", -1);
        values.put("iconType", 0); // LauncherSettings.Favorites.ICON_TYPE_RESOURCE

        values.put("iconPackage", context.getPackageName());
        // Stored as the full resource name, in the form package:type/entry, which the launcher
        // uses together with iconPackage to find the icon.
        String iconResource = context.getResources().getResourceName(iconResId);
        values.put("iconResource", iconResource);

        values.put("screen", holeScreen);
        values.put("cellX", holeX);
        values.put("cellY", holeY);
        values.put("spanX", 1);
        values.put("spanY", 1);

        try {
            context.getContentResolver();
            // A failed insert is only logged, so the caller gets no sign of whether the shortcut
            // was added.
            PluginProviderClient.insert(RePlugin.getPluginContext(), uri, values);
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }
}
