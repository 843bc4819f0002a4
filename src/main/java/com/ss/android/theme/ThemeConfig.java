/*
 * Holds the callback types for theme and night-mode change events and builds dialogs. Night mode
 * is fixed off: the setter does nothing and the getter returns false. The builders return a plain
 * AlertDialog.Builder and ProgressDialog whatever the mode flag says.
 */
package com.ss.android.theme;

import android.app.ProgressDialog;
import android.content.Context;

import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;

public class ThemeConfig {
    public static final CallbackCenter.TYPE TYPE_THEME_CHANGED = new CallbackCenter.TYPE("TYPE_THEME_CHANGED");
    public static final CallbackCenter.TYPE TYPE_NIGHT_MODE_CHANGED = new CallbackCenter.TYPE("TYPE_NIGHT_MODE_CHANGED");

    @SuppressWarnings("unused")
    public static void setNightModeToggled(boolean toggled) {
        // do nothing
    }

    /**
     * Because this returns false, ThemeUtils.adjustTheme hands back the theme it is given.
     */
    public static boolean isNightModeToggled() {
        return false;
    }

    public static AlertDialog.Builder getThemedAlertDlgBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    @SuppressWarnings("SameParameterValue")
    public static ProgressDialog getThemedProgressDialog(Context context, boolean nightModeToogled) {
        return new ProgressDialog(context);
    }

    public static ProgressDialog getThemedProgressDialog(Context context) {
        // force to draw dialog with light theme
        return getThemedProgressDialog(context, false);
    }

}
