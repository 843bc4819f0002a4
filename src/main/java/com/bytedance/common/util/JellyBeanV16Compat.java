/*
 * Null-safe setter of a view's background drawable; a null view is skipped, and a null drawable
 * clears the background.
 */
package com.bytedance.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View.setBackground, available from API 16.
 */
public class JellyBeanV16Compat {
    public static void setViewBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
