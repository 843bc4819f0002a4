/*
 * Detects the ROM from a version-name system property and sets its dark status-bar mode, both
 * through reflection on classes the public SDK does not expose. The property is read once, trimmed
 * and cached for the process. isMiui and isMiuiV8 both test that cached string.
 */
package com.ss.android.common.util;

import android.view.Window;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Checks for the MIUI system and its own status bar switch.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static String sMiuiVersionName;

    public static boolean isMiui() {
        return getMiuiVersionName().length() > 0;
    }

    public static boolean isMiuiV8() {
        return "V8".equals(getMiuiVersionName());
    }

    /**
     * Dark status bar icons on MIUI, through the window's MIUI-only extra flags.
     */
    public static void setMiuiStatusBarDarkMode(boolean darkMode, Window window) {
        if (window == null) {
            return;
        }
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so getInt ignores its argument and returns the flag's value.
            int flag = field.getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and then a mask. With the mask set to this flag alone,
            // true sets that bit and false clears it, leaving the other extra flags untouched.
            setExtraFlags.invoke(window, darkMode ? flag : 0, flag);
        } catch (Exception e) {
            Logger.d(TAG, "no MIUI status bar mode: " + e);
        }
    }

    private static synchronized String getMiuiVersionName() {
        // A failed lookup also caches "", so after a failure isMiui stays false for the process
        // with no retry.
        if (sMiuiVersionName == null) {
            String name = null;
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                Method get = properties.getMethod("get", String.class);
                name = (String) get.invoke(null, KEY_MIUI_VERSION_NAME);
            } catch (Exception e) {
                Logger.d(TAG, "system properties unreadable: " + e);
            }
            sMiuiVersionName = name != null ? name.trim() : "";
        }
        return sMiuiVersionName;
    }
}
