package com.cytelix.sevenminuteworkout.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size from its size when the animation is created to the target. When
 * expanding, the width goes to targetWidth and the height to targetHeight, so the view can grow
 * to fill the screen; otherwise only the height changes and the width is left as it is.
 */
public class ExpandCollapseViewAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int startHeight;
    private final int targetWidth;
    private final int targetHeight;
    private final boolean expand;

    public ExpandCollapseViewAnimation(View view, int targetWidth, int targetHeight, boolean expand) {
        this.view = view;
        this.startWidth = getCurrentSize(view.getLayoutParams().width, view.getWidth());
        this.startHeight = getCurrentSize(view.getLayoutParams().height, view.getHeight());
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.expand = expand;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Height 100 to 300 at t=0.5 gives 200.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        if (expand) {
            view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        }
        view.requestLayout();
    }

    /**
     * A positive layout size is the size the view is heading to even before the next layout
     * pass. MATCH_PARENT, WRAP_CONTENT and 0 (match constraints) fall back to the laid-out size.
     */
    private static int getCurrentSize(int layoutSize, int laidOutSize) {
        return layoutSize > 0 ? layoutSize : laidOutSize;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
