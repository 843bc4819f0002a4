/*
 * Interpolates a PointF linearly between two points for an Android animator, so the animated point
 * moves in a straight line.
 */
package com.ss.android.livechat.chat.like;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Moves a point along the straight line from the start point to the end point.
 */
public class LinearEvaluater implements TypeEvaluator<PointF> {

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // Each axis is start plus fraction of the gap: fraction 0.5 from (0,0) to (10,20) gives
        // (5,10).
        return new PointF(startValue.x + (endValue.x - startValue.x) * fraction,
                startValue.y + (endValue.y - startValue.y) * fraction);
    }
}
