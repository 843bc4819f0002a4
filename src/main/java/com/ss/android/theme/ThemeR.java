/*
 * Resolves colors, color state lists and drawables through getId, which returns the default id
 * unchanged whatever darkModel says. Each getter is therefore a plain ContextCompat lookup of
 * defaultRes.
 */
package com.ss.android.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * There is no extra adaption for night mode.
 */
public class ThemeR {

    /**
     * The darkModel flag is ignored; callers get defaultRes back as given.
     */
    public static int getId(int defaultRes, boolean darkModel) {
        return defaultRes;
    }


    @SuppressWarnings("unused")
    public static int getColor(Context context, int defaultRes, boolean darkModel) {
        return ContextCompat.getColor(context, getId(defaultRes, darkModel));
    }

    public static ColorStateList getColorStateList(Context context, int defaultRes, boolean darkModel) {
        return ContextCompat.getColorStateList(context, getId(defaultRes, darkModel));
    }


    @SuppressWarnings("unused")
    public static Drawable getDrawable(Context context, int defaultRes, boolean darkModel) {
        return ContextCompat.getDrawable(context, getId(defaultRes, darkModel));
    }
}
