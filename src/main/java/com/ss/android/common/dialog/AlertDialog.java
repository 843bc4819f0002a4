package com.ss.android.common.dialog;

import android.content.Context;

/**
 * The app's alert dialog, whose look follows the app's night mode.
 */
public class AlertDialog {
    private static NightMode sNightMode;

    public interface NightMode {
        boolean isToggled();
    }

    public static void setNightMode(NightMode nightMode) {
        sNightMode = nightMode;
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }
    }
}
