/*
 * Copies text to the system clipboard as a plain-text clip with the given label, replacing the
 * current clip; with no context or clipboard service nothing is copied.
 */
package com.bytedance.common.utility.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardCompat {
    public static void setText(Context context, CharSequence label, CharSequence text) {
        if (context == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}
