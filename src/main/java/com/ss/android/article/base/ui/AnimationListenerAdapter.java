/*
 * Lets a caller pass an anonymous subclass that overrides only onAnimationEnd, for example,
 * instead of writing all three callbacks.
 */
package com.ss.android.article.base.ui;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; subclasses override the callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
