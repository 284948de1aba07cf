/*
 * An Animation that sets a PercentageCircle's start and sweep angles on each frame, interpolating
 * from oldAngle to newAngle, and then requests a layout pass so the change is redrawn.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PercentageCircleAnimation extends Animation {
    private float oldAngle;
    private float fromAngle;
    private boolean reverse;

    public PercentageCircleAnimation(PercentageCircle percentageCircle, int oldAngle, int startAngle, int endAngle, boolean isReversed) {
        this.oldAngle = oldAngle;
        this.fromAngle = startAngle;
        this.newAngle = endAngle;
        this.circle = percentageCircle;
        this.reverse = isReversed;
    }

    private float newAngle;
    private PercentageCircle circle;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend, for example oldAngle 0, newAngle 180 and interpolatedTime 0.5 give angle
        // 90.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        if (reverse) {
            // In reverse mode the start moves with the value: angle 90 sets start 90, centre start
            // 90 and sweep 360 - 180 = 180.
            circle.setStartAngle(angle);
            circle.setStartAngleCenter(180 - angle);
            circle.setAngle(360 - (angle + 90));
        } else {
            // Forward mode is the only place fromAngle is used; the start stays fixed and only the
            // sweep changes.
            circle.setStartAngle(fromAngle);
            circle.setAngle(angle);
        }

        circle.requestLayout();
    }
}
