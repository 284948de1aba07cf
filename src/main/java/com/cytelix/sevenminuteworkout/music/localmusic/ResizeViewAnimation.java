/*
 * Animates a view's layout height, starting from startHeight and calling requestLayout on every
 * frame. isDescendant decides whether targetHeight is read as the final height or as an amount to
 * add.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeViewAnimation extends Animation {

    private final int targetHeight;
    private int startHeight;
    private View view;
    private boolean isDescendant;

    public ResizeViewAnimation(View view, int targetHeight, int startHeight, boolean isDescendant) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        this.isDescendant = isDescendant;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (isDescendant) {
            // With isDescendant, targetHeight is the final height: start 100, target 50, halfway
            // gives 100 + (50 - 100) * 0.5 = 75. Otherwise it is added to the start, so the same
            // numbers give 125 halfway and 150 at the end.
            view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        } else {
            view.getLayoutParams().height = (int) (startHeight + targetHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
