package com.ss.android.livechat.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ScreenOrientationHelper don't control the {@link android.Manifest.permission.WRITE_SETTINGS}, we don't support root<br/>
 * ScreenOrientationHelper 不支持 横竖屏 切换，只是监听  更有利于监听接口回调的方向任务一致性
 */

public class ScreenOrientationHelper {

    /**
     * Uses the application context, so the helper does not hold the caller's activity.
     */
    private final EventHelper orientationEventListener;
    /**
     * The copy-on-write set lets listeners add or remove themselves during dispatch. Duplicate
     * listeners are stored once.
     */
    private final CopyOnWriteArraySet<OnScreenOrientationChangedListener> listeners;
    private final Context context;


    public ScreenOrientationHelper(Context context)  {
        this.listeners = new CopyOnWriteArraySet<>();
        this.context = context.getApplicationContext();
        this.orientationEventListener = new EventHelper(this.context);
    }

    /**
     * reset the status of this tracker
     */
    public void reset() {
        // After a reset, the next valid orientation is reported again even if it is unchanged.
        orientationEventListener.lastOrientation = -1;
    }

    /**
     * Gives -1 before any change has been seen and after reset; otherwise an ActivityInfo
     * orientation value.
     */
    public int peekLastOrientation() {
        return orientationEventListener.lastOrientation;
    }

    /**
     * must call <b>enable</b> before can track the screen changed <br/>
     * please match this method stopTrack with startTrack
     * @work-thread main-thread
     */
    public void startTrack() {
        orientationEventListener.enable();
    }

    /**
     * must call <b>disable</b> before can stop track the screen changed <br/>
     * please match this method stopTrack with startTrack
     * @work-thread main-thread
     */
    public void stopTrack() {
        orientationEventListener.disable();
    }


    /**
     * @param listener ignored when null
     * @work-thread main-thread
     */
    public void addOnScreenOrientationChangedListener(OnScreenOrientationChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener ignored when null
     * @thread main-thread
     */
    public void removeOnScreenOrientationChangedListener(OnScreenOrientationChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * check screen auto rotate enabled or not
     * @return return <b>true</b>: system has open screen auto rotate and vice versa
     */
    public boolean isSystemAutoRotateEnabled() {
        // Reads the system setting, where 1 means auto rotate is on. A missing value counts as 0,
        // so auto rotate is reported as off.
        return Settings.System.getInt(this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }






    private class EventHelper extends OrientationEventListener {
        private int lastOrientation = -1;

        public EventHelper(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is the value OrientationEventListener uses for an unknown orientation, such as a
            // device lying flat; it is ignored.
            if (orientation != -1) {
                int convertedOrientation = convertOrientation(orientation);
                // Listeners are notified only when the mapped orientation changes. Tilting into a
                // dead zone stores -1 without notifying anyone. Returning from it to the same side
                // notifies again.
                if (this.lastOrientation != convertedOrientation) {
                    this.lastOrientation = convertedOrientation;
                    if (convertedOrientation != -1) {
                        Iterator<OnScreenOrientationChangedListener> it = ScreenOrientationHelper.this.listeners.iterator();
                        while (it.hasNext()) {
                            OnScreenOrientationChangedListener listener = it.next();
                            listener.onScreenOrientationChanged(convertedOrientation);
                        }
                    } else {
                        return;
                    }
                }
            }
        }

        /**
         * Maps degrees to orientations with dead zones between them to avoid flicker. For example,
         * 0–22 and 338–359 map to portrait, and 90 maps to reverse landscape. Values such as 30 or
         * 130 map to -1.
         */
        private int convertOrientation(int orientation) {
            if (orientation >= 0 && orientation < 23 || orientation >= 338) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (orientation >= 68 && orientation < 112) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (orientation >= 158 && orientation < 202) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (orientation >= 248 && orientation < 298) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return -1;
            }
        }
    }


    public interface OnScreenOrientationChangedListener {
        /**
         * refer to {@link android.content.pm.ActivityInfo}
         * @param orientation landescape , reverseLandscape, reversePortrait, portrait see constant describe
         */
        void onScreenOrientationChanged(int orientation);
    }
}
