/*
 * Damped sine easing: output is 0 at input 0, overshoots past 1, then settles near 1 at input 1.
 */
package com.ss.android.livechat.chat.like;

import android.animation.TimeInterpolator;

public class SpringInterpolator implements TimeInterpolator {

    private float factor = 0.4f;

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
