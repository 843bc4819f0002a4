/*
 * Stores the application context of whatever context init receives, so calling init with an
 * activity still keeps the app-wide context.
 */
package com.ss.android.basicapi.ui;

import android.content.Context;

/**
 * Configuration of the basic UI library: it keeps the application context its views work with.
 */
public class BasicConfig {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
