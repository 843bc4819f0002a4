/*
 * Declares how an object shows and dismisses its own toast: text alone or with an icon, optionally
 * delayed and timed, or as a long toast.
 */
package com.bytedance.common.utility;

/**
 * Something that can show its own (non-system) toast.
 */
public interface ICustomToast {
    void showCustomToast(String text);

    void showCustomToast(String text, int delayMillis, int showDuration);

    void showCustomToast(int iconResId, String text);

    void showCustomToast(int iconResId, String text, int delayMillis, int showDuration);

    void showCustomLongToast(int iconResId, String text);

    void dismissCustomToast();
}
