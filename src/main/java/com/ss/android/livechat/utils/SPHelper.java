/*
 * Hands out one process-wide SharedPreferences for the "ss_chat_sp" file and one shared Editor
 * over it, both created on first use.
 */
package com.ss.android.livechat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
    public static final String PREF_TOUTIAO_SP = "ss_chat_sp";
    public static final String PREF_SP_KEY_AUDIO_MODE = "PREF_SP_KEY_AUDIO_MODE";

    private static SharedPreferences mSharedPreferences = null;
    private static SharedPreferences.Editor mEditor = null;

    public static SharedPreferences getSharedPreferences(Context context) {
        // The context matters only on the first call; later calls ignore it.
        if(mSharedPreferences==null) {
            mSharedPreferences = context.getSharedPreferences(PREF_TOUTIAO_SP, Context.MODE_PRIVATE);
        }

        return  mSharedPreferences;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Every caller gets the same Editor, so values put by one caller stay pending until some
        // caller commits or applies.
        if(mEditor==null) {
            mEditor = getSharedPreferences(context).edit();
        }

        return mEditor;
    }
}
