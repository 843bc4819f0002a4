/*
 * Holds one process-wide DialogImpl that init sets and getDialogImpl returns. Before init runs
 * getDialogImpl returns null, and a later init replaces the earlier adapter.
 */
package com.ss.android.auto.sharedialog;

import android.content.Context;

/**
 * Entry of the share dialog module: the application hands in the adapter the share dialog works
 * through (each dialog takes its own activity as context).
 */
public class ShareDialogModule {
    private static DialogImpl sDialogImpl;

    public static void init(Context context, DialogImpl dialogImpl) {
        sDialogImpl = dialogImpl;
    }

    public static DialogImpl getDialogImpl() {
        return sDialogImpl;
    }
}
