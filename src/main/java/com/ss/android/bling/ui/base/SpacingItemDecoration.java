package com.ss.android.bling.ui.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts equal spacing around items. The gap between items equals the edge gaps because only
 * position 0 gets top spacing.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  private int spacing;

  public SpacingItemDecoration(int space) {
    this.spacing = space;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;
    // Add top margin only for the first item to avoid double space between items
    if (parent.getChildLayoutPosition(view) == 0) {
      outRect.top = spacing;
    } else {
      outRect.top = 0;
    }
  }
}
