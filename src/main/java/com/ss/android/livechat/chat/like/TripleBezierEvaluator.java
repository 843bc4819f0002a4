/*
 * Evaluates a cubic Bézier for PointF animations, with both control points fixed at construction
 * and the ends supplied on each frame by the animator.
 */
package com.ss.android.livechat.chat.like;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔的就是加两个控制点，来调节更大范围的形状曲线。
 */
public class TripleBezierEvaluator implements TypeEvaluator<PointF> {

    private PointF firstControlPoint;
    private PointF secondControlPoint;

    public TripleBezierEvaluator(PointF firstControlPoint, PointF secondControlPoint) {
        this.firstControlPoint = firstControlPoint;
        this.secondControlPoint = secondControlPoint;
    }

    @Override
    public PointF evaluate(float t, PointF startValue,
                           PointF endValue) {

        // The weights (1−t)³, 3t(1−t)², 3t²(1−t) and t³ sum to 1. At t = 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125, so the midpoint leans toward the control points.
        PointF p = new PointF();
        p.x = (1 - t) * (1 - t) * (1 - t) * startValue.x + 3 * t * (1 - t) * (1 - t) * firstControlPoint.x + 3 * t * t * (1 - t) * secondControlPoint.x + t * t * t * endValue.x;
        p.y = (1 - t) * (1 - t) * (1 - t) * startValue.y + 3 * t * (1 - t) * (1 - t) * firstControlPoint.y + 3 * t * t * (1 - t) * secondControlPoint.y + t * t * t * endValue.y;
        return p;
    }
}
