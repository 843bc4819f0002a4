/*
 * Maps a transition type to an enter and exit animation pair and applies it through
 * overridePendingTransition, so the call must come right after startActivity or finish.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;

import com.ss.android.common.R;
import com.ss.android.newmedia.activity.SSActivity;

/**
 * Enter and exit transitions of a screen by type: 0 slides in from the right and out to it, 1
 * fades, any other type shows no animation.
 */
public class ActivityTransUtils {
    public static final int TYPE_SLIDE_RIGHT = 0;
    public static final int TYPE_FADE = 1;

    public static void startActivityAnim(Activity activity, int type) {
        if (type == TYPE_SLIDE_RIGHT) {
            // The new screen slides in while the one it covers stays still; an id of 0 means no
            // animation.
            override(activity, R.anim.slide_in_right, 0);
        } else if (type == TYPE_FADE) {
            override(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Any other type, such as 2, clears both animations.
            override(activity, 0, 0);
        }
    }

    /**
     * Call right after finish(), so the animation replaces that finish's default one.
     */
    public static void finishActivityAnim(Activity activity, int type) {
        if (type == TYPE_SLIDE_RIGHT) {
            // Mirrors the entry: this screen slides out to the right and the screen beneath does
            // not move.
            override(activity, 0, R.anim.slide_out_right);
        } else if (type == TYPE_FADE) {
            override(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            override(activity, 0, 0);
        }
    }

    /**
     * A null activity is ignored.
     */
    private static void override(Activity activity, int enterAnim, int exitAnim) {
        if (activity == null) {
            return;
        }
        // SSActivity ignores overridePendingTransition, so it is reached through its own door.
        if (activity instanceof SSActivity) {
            ((SSActivity) activity).superOverridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
