/*
 * Reads and copies EXIF metadata through ExifInterface. getPicExif opens a file's metadata and
 * returns null on any failure. copyExif copies date, flash, make, model, white balance and GPS
 * coordinates with their refs onto a target and saves them to the target's file. queryExif
 * converts the GPS rational strings into signed decimal degrees. Each public method logs
 * exceptions instead of throwing them.
 */
package com.ss.android.livechat.media.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.io.IOException;

public class ExifUtils {

    private static final String TAG = ExifUtils.class.getSimpleName();

    /**
     * Copy some of exif from source to target
     */
    public static void copyExif(ExifInterface source, ExifInterface target) {
        // Nothing is written unless both objects are non-null. Empty values, and values that read
        // "null" in any case after trimming, are skipped so they never overwrite the target.
        if (source == null || target == null) {
            return;
        }
        try {
            String temp = source.getAttribute(ExifInterface.TAG_DATETIME);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_DATETIME, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_FLASH);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_FLASH, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_MAKE);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_MAKE, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_MODEL);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_MODEL, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_WHITE_BALANCE, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_GPS_LATITUDE, temp);
            }
            temp = source.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp.trim())) {
                target.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, temp);
            }

            // setAttribute only changes values held in memory; saveAttributes writes them to the
            // target's file. If an exception occurs before this call, none of the copied tags
            // reach the file.
            target.saveAttributes();
        } catch (Exception e) {
            Logger.e(TAG, "catch", e);
        }
    }

    /**
     * Returns null when the file can't be opened or parsed, so callers must check the result
     * before using it.
     */
    public static ExifInterface getPicExif(String picPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(picPath);
        } catch (IOException e) {
            Logger.e(TAG, "catch", e);
        } catch (Exception ex) {
            Logger.e(TAG, "catch", ex);
        }
        return exif;
    }

    /**
     * On success, location[0] receives the latitude and location[1] the longitude, so the array
     * needs at least two slots. A null ExifInterface causes a NullPointerException on the next
     * line, which the catch turns into a false result.
     */
    public static boolean queryExif(String picPath, double[] location) {
        boolean succeed = false;
        try {
            ExifInterface picExif = getPicExif(picPath);
            String latitude = picExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRef = picExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude = picExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitudeRef = picExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // All four values are required, because each coordinate needs its ref to get its sign.
            if (exifPropertyValid(latitude)
                    && exifPropertyValid(longitude)
                    && exifPropertyValid(latitudeRef)
                    && exifPropertyValid(longitudeRef)) {
                location[0] = convertRationalLatLonToFloat(latitude, latitudeRef);
                location[1] = convertRationalLatLonToFloat(longitude, longitudeRef);
                succeed = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "catch", e);
        }
        return succeed;
    }

    private static boolean exifPropertyValid(String info) {
        // This check is case-sensitive and doesn't trim, unlike the filter in copyExif.
        return info != null && !info.equals("null");
    }

    /**
     * Expects three comma-separated rationals: degrees, minutes and seconds. For example,
     * "40/1,26/1,4614/100" with ref "N" gives 40 + 26/60 + 46.14/3600 ≈ 40.4462, and with ref "S"
     * gives about -40.4462. Malformed input such as too few parts, a missing slash or a non-number
     * returns 0.
     */
    private static double convertRationalLatLonToFloat(String rationalString, String ref) {
        try {
            String[] parts = rationalString.split(",");

            String[] pair;
            pair = parts[0].split("/");
            // Degrees, minutes and seconds all keep their fractional parts.
            double degrees = (Float.parseFloat(pair[0].trim())
                    / Float.parseFloat(pair[1].trim()));

            pair = parts[1].split("/");
            double minutes = (Float.parseFloat(pair[0].trim())
                    / Float.parseFloat(pair[1].trim()));

            pair = parts[2].split("/");
            float seconds = Float.parseFloat(pair[0].trim())
                    / Float.parseFloat(pair[1].trim());

            double result = degrees + (minutes / 60.0f) + (seconds / 3600.0f);
            // South latitudes and west longitudes are negative; any other ref leaves the value
            // positive.
            if ((ref.equals("S") || ref.equals("W"))) {
                return -result;
            }
            return result;
        } catch (RuntimeException ex) {
            return 0;
        }

    }
}
