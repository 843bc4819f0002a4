/*
 * Slides a view down into place from above its top edge while fading it in, and back up while
 * fading it out, both over 360 ms with one shared decelerate interpolator.
 */
package com.ss.android.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimatorUtil {

    private static final Interpolator sInterpolator = new DecelerateInterpolator();

    private AnimatorUtil() {
    }

    public static void animateTopSlideIn(View view) {
        if (view == null) {
            return;
        }
        // Only a hidden view whose alpha is not already 0 is reset to transparent and lifted by
        // its own height; otherwise the animation runs from its current alpha and offset.
        if (view.getVisibility() != View.VISIBLE && view.getAlpha() != 0) {
            view.setAlpha(0f);
            view.setTranslationY(-view.getHeight());
        }
        final View view_ = view;
        view.animate().alpha(1f).translationY(0f).setDuration(360).setInterpolator(sInterpolator).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is set when the animation starts, so the view shows as soon
                        // as the fade begins.
                        view_.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    public static void animateTopSlideOut(final View view) {
        // The view must not be null here; there is no guard.
        view.animate().alpha(0f).translationY(-view.getHeight()).setDuration(360).setInterpolator(sInterpolator).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // INVISIBLE rather than GONE keeps the view's layout space after the
                        // slide-out.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }
}
