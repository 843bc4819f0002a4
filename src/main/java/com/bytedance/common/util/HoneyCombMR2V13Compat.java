/*
 * Copies a display's size into a caller-supplied Point; a null display or point leaves everything
 * unchanged.
 */
package com.bytedance.common.util;

import android.graphics.Point;
import android.view.Display;

/**
 * Display size, available from API 13.
 */
public class HoneyCombMR2V13Compat {
    public static void getDisplaySize(Display display, Point outSize) {
        if (display != null && outSize != null) {
            display.getSize(outSize);
        }
    }
}
