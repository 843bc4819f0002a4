package com.ss.android.auto.sharedialog;

import android.content.Context;

/**
 * Entry of the share dialog module: the application hands in its context and the adapter the
 * share dialog works through.
 */
public class ShareDialogModule {
    private static Context sContext;
    private static DialogImpl sDialogImpl;

    public static void init(Context context, DialogImpl dialogImpl) {
        sContext = context.getApplicationContext();
        sDialogImpl = dialogImpl;
    }

    public static DialogImpl getDialogImpl() {
        return sDialogImpl;
    }
}
