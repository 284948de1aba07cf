package com.cytelix.sevenminuteworkout;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

/** What a user can reach on the screen: tests tap only views that pass this check. */
public final class Screen {

    private Screen() {}

    /** The view, after checking that a user can see and reach it: shown, not cut off by its
     * parents, and wholly inside the window. */
    public static <T extends View> T onScreen(T view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        Rect shown = new Rect();
        assertTrue(view + " is not shown", view.isShown() && view.getGlobalVisibleRect(shown));
        assertTrue(view + " shows only " + shown.height() + " of " + view.getHeight() + " px",
                shown.width() == view.getWidth() && shown.height() == view.getHeight());
        assertTrue(view + " at y " + at[1] + ".." + (at[1] + view.getHeight()) + " lies outside the window's " + window.getHeight(),
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                        && at[1] + view.getHeight() <= window.getHeight());
        return view;
    }
}
