/*
 * Thin Toast wrappers that do nothing when the context, or the text, is null, so callers running
 * after a screen is gone need no checks of their own.
 */
package com.ss.android.livechat.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts for the chat screens (a different class from the utility library's UIUtils).
 */
public class UiUtils {

    public static void showToast(Context context, int resId) {
        // Short duration is the default.
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    public static void showToast(Context context, String text, int duration) {
        if (context != null && text != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToastInCenter(Context context, int resId, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resId, duration);
            // Zero offsets put the toast exactly in the middle of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
