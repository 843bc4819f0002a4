/*
 * Static helpers that ask a context whether it is active or destroyed. IComponent is checked
 * before Activity, so AbsActivity's own resume flag wins over the finishing flag.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.content.Context;

/**
 * Life state checks for any context: an IComponent answers itself, a plain activity by its
 * finishing and destroyed flags; a context that is no activity is never active nor destroyed.
 */
public class ComponentUtil {

    public static boolean isActive(Context context) {
        if (context instanceof IComponent) {
            return ((IComponent) context).isActive();
        }
        if (context instanceof Activity) {
            // A plain activity counts as active as long as it is not finishing, even while paused.
            return !((Activity) context).isFinishing();
        }
        return false;
    }

    public static boolean isDestroyed(Context context) {
        if (context instanceof IComponent) {
            return ((IComponent) context).isDestroyed();
        }
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }
}
