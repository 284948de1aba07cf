/*
 * Adds the same bottom and right gap, in pixels as passed in, after every item of a RecyclerView,
 * including the last one, while the top and left offsets stay 0.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private int bottomSeparatorHeight;
    private int rightSeparatorHeight = 0;

    public CustomItemDecoration(int bottomSeparatorHeight, int rightSeparatorHeight) {
        this.bottomSeparatorHeight = bottomSeparatorHeight;
        this.rightSeparatorHeight = rightSeparatorHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottomSeparatorHeight;
        outRect.right = rightSeparatorHeight;
    }
}
