/*
 * A grid layout manager whose layout pass catches IndexOutOfBoundsException and prints its stack
 * trace instead of letting it reach the app.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The sticker grid's layout manager. The list is replaced while a download changes an item, so an
 * inconsistent layout pass (RecyclerView's IndexOutOfBoundsException) is dropped, not thrown.
 */
public class WrapGridLayoutManager extends GridLayoutManager {
    public WrapGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the pass still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
