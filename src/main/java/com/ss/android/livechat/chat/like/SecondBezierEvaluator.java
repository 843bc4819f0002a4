/*
 * Evaluates a quadratic Bézier for PointF animations; the animator supplies the start and end, and
 * the single control point is fixed at construction.
 */
package com.ss.android.livechat.chat.like;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class SecondBezierEvaluator implements TypeEvaluator<PointF> {

    // 只有一个控制点的情况
    private PointF controlPoint;

    public SecondBezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public PointF evaluate(float t, PointF startValue,
                           PointF endValue) {
        // Weights are (1−t)², 2t(1−t) and t²; at t = 0.5 they are 0.25, 0.5 and 0.25.
        PointF p = new PointF();
        p.x = (1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controlPoint.x + t * t * endValue.x;
        p.y = (1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controlPoint.y + t * t * endValue.y;
        return p;
    }
}
