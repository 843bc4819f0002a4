/*
 * Null-safe string checks, readable byte sizes, and removal of leftover URL macros.
 */
package com.bytedance.common.utility;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small string helpers.
 */
public class StringUtils {
    // Macros left in a tracking URL: {NAME} or __NAME__
    private static final Pattern sUrlMacro = Pattern.compile("\\{[A-Z0-9_]+\\}|__[A-Z0-9]+(_[A-Z0-9]+)*__");
    private static final String[] sByteUnits = {"B", "KB", "MB", "GB", "TB"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe equality.
     */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A byte count in the largest fitting unit with one decimal, e.g. 1536 -> "1.5KB".
     */
    public static String bytesToHuman(long size) {
        if (size < 1024) {
            // Below 1024 the count is printed as bytes, and a negative size shows as 0B.
            return Math.max(size, 0) + sByteUnits[0];
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB, e.g. 5242880 gives
        // 5.0MB, and 2 to the 50th gives 1024.0TB.
        while (value >= 1024 && unit < sByteUnits.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f%s", value, sByteUnits[unit]);
    }

    /**
     * Removes the macros an ad click track URL still holds after its known ones were filled in.
     */
    public static String handleAdClickTrackUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        // Every match is removed, e.g. "a={CID}&b=__OS__" becomes "a=&b=".
        return sUrlMacro.matcher(url).replaceAll("");
    }
}
