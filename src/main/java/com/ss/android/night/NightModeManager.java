/*
 * Static night-mode entry points for applying configuration, setting the mode, registering or
 * unregistering a Listener and refreshing a view; every method body is empty, so calls change no
 * state.
 */
package com.ss.android.night;

import android.content.Context;
import android.view.View;

public class NightModeManager {
    public interface Listener {
        void onNightModeChanged(boolean nightMode);
    }

    public static void updateConfiguration(Context context) {

    }

    public static void registerListener(Listener listener) {

    }

    public static void unregisterListener(Listener listener) {

    }

    public static void setNightMode(Context context, boolean nightMode) {

    }

    public static void updateView(View view) {

    }
}
